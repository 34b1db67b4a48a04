/*
 * Drives the menu on an emulated phone by key presses, each test from an empty record store whose
 * sound question and welcome Phone.start has answered. The tests check when "continue" shows and
 * what it resumes, the confirm before a new game, the difficulty and level choice, what a restart
 * keeps, the tutorial start, entering a high score, sound and key settings, the highlight colour
 * and the credits.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.DOWN;
import static unnamed.Phone.FIRE;
import static unnamed.Phone.SOFT_RIGHT;
import static unnamed.Phone.choose;
import static unnamed.Phone.press;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuTest {

	// main menu items
	private static final int CONTINUE = 0, NEW_GAME = 1, TUTORIAL = 2, SCORES = 3, SETTINGS = 4, AUTHORS = 5, EXIT = 6;

	/** Pause, then "выход в меню". */
	private static void leaveToMenu() throws Exception {
		press(SOFT_RIGHT);
		assertTrue(GameCanvas.hasExtendedSave);
		// The second pause item leaves to the menu; screen state 3 is the one Phone.launch waits
		// for.
		press(DOWN);
		press(FIRE);
		assertEquals(3, GameCanvas.screenState);
	}

	private static void quitAndRestart(GameCanvas game) throws Exception {
		// Exit is an item of the main menu only, so the test must be there before it quits.
		assertSame(game.menu.mainStage, game.menu.stage);
		choose(EXIT);
		// A quit clears Main.instance; launch then starts a new midlet on the same record stores.
		assertNull(Main.instance);
		Phone.launch();
	}

	@Test
	public void continueIsOfferedOnlyForAGameLeftFromThePauseAndResumesItWhereItWas() throws Exception {
		GameCanvas game = Phone.start();
		// On a fresh phone "continue" is hidden.
		assertEquals(1, game.menu.mainStage.firstItem);
		choose(NEW_GAME);
		assertSame(game.menu.difficultyStage, game.menu.stage);
		// Easy; with no level past the first reached, no level screen comes up and the game starts
		// at once.
		choose(0);
		Phone.playing();
		ListNode hero = game.player;
		int x = hero.stats.offsetX;
		leaveToMenu();
		assertEquals(0, game.menu.mainStage.firstItem);
		choose(CONTINUE);
		Phone.playing();
		// The very node and position from before the pause, not a new game.
		assertSame(hero, game.player);
		assertEquals(x, hero.stats.offsetX);
		assertFalse(GameCanvas.hasExtendedSave);
	}

	@Test
	public void newGameAsksBeforeItOverwritesAndStartsAtTheChosenLevelAndDifficulty() throws Exception {
		GameCanvas game = Phone.start();
		// Raising highestLevel makes the level screen appear after the difficulty.
		game.highestLevel = 2; // levels 1 to 3 were reached before
		choose(NEW_GAME);
		choose(0);
		assertSame(game.menu.levelStage, game.menu.stage);
		choose(0);
		Phone.playing();
		leaveToMenu();
		choose(NEW_GAME);
		assertSame(game.menu.confirmStage, game.menu.stage);
		// "no" goes back to the main menu without starting anything.
		choose(1);
		assertSame(game.menu.mainStage, game.menu.stage);
		choose(NEW_GAME);
		choose(0);
		choose(2);
		// highestLevel 2 gives three level items; the last, index 2, starts level 2 on hard,
		// difficulty 3.
		assertEquals(3, game.menu.levelStage.items.length);
		choose(2);
		Phone.playing();
		assertEquals(2, game.currentLevel);
		assertEquals(3, game.gameState.difficulty);
		assertFalse(GameCanvas.hasExtendedSave);
	}

	@Test
	public void exitSavesTheGameAndContinueAfterARestartReloadsItsLevelLivesHealthAndScore() throws Exception {
		GameCanvas game = Phone.start();
		game.highestLevel = 1;
		Phone.newGame(2, 1);
		game.gameState.score = 700; // as after some play
		game.gameState.lives = 2;
		game.gameState.health = 6;
		leaveToMenu();
		quitAndRestart(game);
		// launch replaced the canvas, so the old reference is stale.
		game = Phone.game;
		assertEquals(0, game.menu.mainStage.firstItem);
		choose(CONTINUE);
		Phone.playing();
		assertEquals(1, game.currentLevel);
		assertEquals(2, game.gameState.difficulty);
		assertEquals(700, game.gameState.score);
		assertEquals(2, game.gameState.lives);
		assertEquals(6, game.gameState.health);
	}

	@Test
	public void tutorialStartsWithItsFirstLesson() throws Exception {
		GameCanvas game = Phone.start();
		choose(TUTORIAL);
		Phone.playing();
		// The tutorial runs at difficulty 0 on level 0.
		assertEquals(0, game.gameState.difficulty);
		assertEquals(0, game.currentLevel);
		assertTrue(Phone.waitFor(() -> game.inDialog && game.gameState.eventId == 1, 3000));
	}

	@Test
	public void aScoreThatMakesTheTableIsEnteredByNameAndKeptAcrossARestart() throws Exception {
		GameCanvas game = Phone.start();
		game.highestLevel = 1;
		Phone.newGame(1, 1);
		game.gameState.score = 1234;
		game.gameState.lives = 0;
		game.gameState.health = 0;
		assertTrue(Phone.waitFor(() -> Phone.game.outOfLives, 2000));
		// Moves the panel's timer back so the next fire is accepted.
		game.timerStart -= 3100; // the "конец игры" panel has been up for three seconds
		press(FIRE);
		assertSame(game.menu.nameEntryStage, game.menu.stage);
		// On the default name PLAYER: up turns P into Q, right moves to L, up makes it M, and fire
		// stores QMAYER in row 0, since every default score is 0.
		press(Phone.UP);
		press(Phone.RIGHT);
		press(Phone.UP);
		press(FIRE);
		assertSame(game.menu.scoreStage, game.menu.stage);
		Phone.frame();
		// Back from the scores to the main menu, where quitAndRestart expects to be.
		press(SOFT_RIGHT);
		quitAndRestart(game);
		game = Phone.game;
		choose(SCORES);
		assertSame(game.menu.scoreStage, game.menu.stage);
		assertEquals("QMAYER", game.menu.names[0]);
		assertEquals(1234, game.menu.highScores[0][0]);
		Phone.frame();
	}

	@Test
	public void settingsSwitchTheSoundAndGiveAnActionAnotherKeyWhichTheGameObeysAfterARestart() throws Exception {
		GameCanvas game = Phone.start();
		choose(SETTINGS);
		// The sound was on after Phone.start answered yes, so item 0 turns it off.
		choose(0);
		assertFalse(game.midlet.music.enabled);
		choose(1);
		assertSame(game.menu.controlsStage, game.menu.stage);
		choose(0);
		// 54 and 52 are the codes of the 6 and 4 keys.
		press(54); // "влево" takes the key of "вправо", which gets the old one
		assertEquals(54, game.keyLeft);
		assertEquals(52, game.keyRight);
		// Controls back to settings, then settings back to the main menu, both of which save the
		// settings.
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		quitAndRestart(game);
		game = Phone.game;
		assertFalse(game.midlet.music.enabled);
		assertNull(Phone.tune());
		assertEquals(54, game.keyLeft);
		game.highestLevel = 1;
		Phone.newGame(1, 1);
		int x = game.player.stats.offsetX;
		// The 6 key now walks the hero to the left.
		Phone.hold(54, 900);
		assertTrue(game.player.stats.offsetX < x);
		assertNull(Phone.tune());
	}

	/** The top screen row that holds a pixel of the colour, or -1. */
	private static int topRowOf(int colour) {
		Image frame = Phone.frame();
		// Reads the painted frame one row at a time from the top.
		int[] line = new int[frame.getWidth()];
		for (int y = 0; y < frame.getHeight(); y++) {
			frame.getRGB(line, 0, line.length, 0, y, line.length, 1);
			for (int x = 0; x < line.length; x++) {
				if (line[x] == colour) {
					return y;
				}
			}
		}
		return -1;
	}

	@Test
	public void theSelectedItemIsDrawnInTheSmallFontsSecondColourAndFollowsTheCursor() throws Exception {
		Phone.start();
		BitmapFont font = GameCanvas.smallFont;
		int[] rows = new int[2];
		// The pixels at x 0 of the first and second glyph rows of the font image, taken as the
		// font's two colours.
		font.image.getRGB(rows, 0, 1, 0, 0, 1, 1);
		font.image.getRGB(rows, 1, 1, 0, font.glyphHeight, 1, 1);
		assertTrue(rows[0] != rows[1]);
		// The selected main-menu item is the only text in the second colour.
		int y = topRowOf(rows[1]);
		assertTrue(y > 0);
		press(DOWN);
		// One press moves the highlight down exactly one line, glyph height plus 3.
		assertEquals(y + font.glyphHeight + 3, topRowOf(rows[1]));
	}

	@Test
	public void authorsShowTheCreditsLineByLine() throws Exception {
		GameCanvas game = Phone.start();
		choose(AUTHORS);
		assertSame(game.menu.authorsStage, game.menu.stage);
		// The credits text is split at each '^' into title lines.
		assertEquals("Все права", game.menu.stage.title[2]);
		assertEquals("защищены 2006", game.menu.stage.title[3]);
		Phone.frame();
		press(SOFT_RIGHT);
		assertSame(game.menu.mainStage, game.menu.stage);
	}
}
