/*
 * Drives the tutorial through Phone as a player would. One test answers each dialog with fire and
 * each hint with the keys it names, then checks the order of event ids it reached and the return
 * to the main stage. The other quits from the pause and checks that nothing of the tutorial
 * survives a relaunch.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.frames;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TutorialTest {

	private GameCanvas game;

	/** The key the hint on the screen names for the tutorial's step (tutorialStep), or 0 where it moves by itself. */
	private int[] keysOfTheHint(int step) {
		switch (step) {
		case 1: case 48: return new int[] { game.keyRight };
		case 2: case 49: return new int[] { game.keyLeft };
		case 3: return new int[] { game.keyUp };
		case 4: return new int[] { game.keyUpRight };
		case 5: return new int[] { game.keyUpLeft };
		case 6: return new int[] { game.keyDown };
		case 12: return new int[] { game.keyPunch };
		case 13: return new int[] { game.keyKick };
		case 16: return new int[] { game.keyUp, game.keyPunch };
		case 18: return new int[] { game.keyUp, game.keyKick };
		case 22: case 26: return new int[] { game.keyTurnPunch };
		case 23: case 27: return new int[] { game.keyTurnKick };
		default: return new int[0];
		}
	}

	@Test
	public void theTutorialRunsFromItsFirstLessonToItsEndWithTheKeysItsHintsName() throws Exception {
		game = Phone.start();
		game.keyUp = 48; // jump on '0': the hints follow the mapping
		Phone.choose(2);
		Phone.playing();
		List<Integer> lessons = new ArrayList<Integer>();
		// A 150-second wall-clock cap ends a stalled run, so it fails on the asserts below instead
		// of hanging.
		long end = System.currentTimeMillis() + 150000;
		while (GameCanvas.screenState == 4 && System.currentTimeMillis() < end) {
			int lesson = game.gameState.lastEventId;
			// Only a change of lastEventId is recorded, so an event lasting many iterations
			// appears once: ids 1, 1, 2 give [1, 2].
			if (lessons.isEmpty() || lessons.get(lessons.size() - 1) != lesson) {
				lessons.add(lesson);
			}
			if (game.inDialog) {
				// Twelve frames pass before fire answers the dialog.
				frames(12);
				Phone.press(Phone.FIRE);
			} else if (game.tutorialStep == 51) {
				Phone.frame();
				Phone.press(53); // "нажми любую клавишу"
			} else {
				int[] keys = keysOfTheHint(game.tutorialStep);
				for (int i = 0; i < keys.length; i++) {
					game.keyPressed(keys[i]);
					// A pair such as keyUp then keyPunch is held 7 frames each, so the second key
					// follows soon after the first; a single key is held 12.
					frames(keys.length > 1 ? 7 : 12);
					game.keyReleased(keys[i]);
				}
				// For steps with no key this wait is all the loop does.
				frames(2);
			}
		}
		assertEquals(3, GameCanvas.screenState);
		assertSame(game.menu.mainStage, game.menu.stage);
		assertEquals(Arrays.asList(1, 2, 3, 31, 4, 5, 6, 7, 71, 72, 73, 79, 74, 75, 710, 76, 77, 711, 78, 8, 9), lessons);
		assertTrue(game.gameState.difficulty == 0);
	}

	@Test
	public void leavingTheTutorialFromThePauseDropsIt() throws Exception {
		game = Phone.start();
		Phone.choose(2);
		Phone.playing();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(3, GameCanvas.screenState);
		assertFalse(GameCanvas.hasExtendedSave);
		assertEquals(1, game.menu.mainStage.firstItem);
		// The main stage's firstItem must still be 1 in a freshly launched GameCanvas.
		Phone.choose(6);
		game = Phone.launch();
		assertEquals(1, game.menu.mainStage.firstItem);
	}
}
