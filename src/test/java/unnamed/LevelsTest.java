/*
 * Starts each level from 0 to 6 at difficulty 1 with the game thread stopped, checks that list 12
 * has a head and that enemies exist, then paints one frame.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelsTest {

	@Test
	public void loadsAndDrawsEveryLevel() throws Exception {
		GameCanvas game = Phone.start();
		game.stopGameThread();
		for (int level = 0; level <= 6; level++) {
			game.currentLevel = level;
			game.gameState.difficulty = 1;
			game.startNewGame();
			game.frozen = false;
			assertNotNull(GameCanvas.sprites[12].head);
			assertTrue(game.gameState.enemyCount > 0);
			Phone.frame();
		}
	}
}
