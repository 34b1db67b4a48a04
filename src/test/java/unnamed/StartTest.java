/*
 * Opens the game through Phone and walks its first menu: no tune plays until fire on the sound
 * stage enables music, and a second fire reaches the main stage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void opensOnItsTitleWithTheMenuAndAsksForTheMenuMusic() throws Exception {
		GameCanvas game = Phone.open();
		assertEquals(3, GameCanvas.screenState);
		assertNotNull(game.background);
		assertSame(game.menu.soundStage, game.menu.stage);
		assertEquals(null, Phone.tune());
		Phone.press(Phone.FIRE);
		assertTrue(Main.instance.music.enabled);
		assertNotNull(Phone.tune());
		Phone.press(Phone.FIRE);
		assertSame(game.menu.mainStage, game.menu.stage);
		// A frame drawn on the main stage must not throw.
		Phone.frame();
	}
}
