/*
 * Plays the game through key presses and frames run by Phone, with helpers that turn a node's key
 * into a level x in pixels, place the hero, find a node by type and fight. The tests cover
 * walking, jumps, crouching and strikes, walls and a spring, soldiers, pickups, the order of a
 * NodeList, hazards, lives, the end of a level with its bonuses and save, the pause, the opening
 * dialogue and the last fight.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.FIRE;
import static unnamed.Phone.frames;
import static unnamed.Phone.hold;
import static unnamed.Phone.press;
import static unnamed.Phone.waitFor;

import java.lang.reflect.Method;

import org.junit.Test;

public class PlayTest {

	/**
	 * Key codes of the 4, 6, 2, 8, 7 and * keys.
	 */
	private static final int WALK_LEFT = 52, WALK_RIGHT = 54, JUMP = 50, CROUCH = 56, PUNCH = 55, KICK = 42;

	private GameCanvas game;

	/** A new game from the menu, at a level (0..5) and difficulty (1..3). */
	private GameCanvas play(int level, int difficulty) throws Exception {
		game = Phone.start();
		// Lets the level screen offer levels 0 to 5.
		game.highestLevel = 5;
		Phone.newGame(difficulty, level);
		return game;
	}

	/** Where a node is drawn in the level, in pixels. */
	private static int x(ListNode node) {
		// key holds twice the position: key 1032 with offsetX 0 gives 516 + 104 = 620.
		return (node.key >> 1) + 104 + node.stats.offsetX;
	}

	/** Puts the hero at a level x, as if he had walked there. */
	private void moveTo(int x) throws Exception {
		// The inverse of x(): for x 620 and offsetX 0 the key becomes 2 * 516 = 1032.
		game.player.key = 2 * (x - 104 - game.player.stats.offsetX);
		// A few frames let the game catch up with the new position.
		frames(3);
	}

	/** The first node of a type in the level's lists. */
	private static ListNode find(int type) {
		// Searches lists 4 to 14; the type is the low 7 bits of a node's flags.
		for (int list = 4; list < 15; list++) {
			for (ListNode n = GameCanvas.sprites[list].head; n != null; n = n.next) {
				if ((n.flags & 127) == type) {
					return n;
				}
			}
		}
		return null;
	}

	/** Walks toward the target, or strikes it when close: true when the strike took one of its hits. */
	private boolean fightStep(ListNode target) throws Exception {
		int dx = x(target) - x(game.player);
		// Farther than 40 pixels away the hero walks toward the target for 700 ms instead of
		// striking.
		if (dx > 40) {
			hold(WALK_RIGHT, 700);
			return false;
		}
		if (dx < -40) {
			hold(WALK_LEFT, 700);
			return false;
		}
		int hits = target.stats.hits;
		// A plain punch when the target lies on the side the hero faces, with bit 128 of his flags
		// clear taken as facing right; otherwise the turning punch on 9.
		int key = dx >= 0 == ((game.player.stats.flags & 128) == 0) ? PUNCH : 57; // '9' turns and punches
		game.keyPressed(key);
		// Waits up to 8 frames for the hit count to drop.
		for (int i = 0; i < 8 && target.stats.hits == hits; i++) {
			frames(1);
		}
		game.keyReleased(key);
		frames(2);
		return target.stats.hits < hits;
	}

	@Test
	public void heroWalksJumpsCrouchesAndStrikes() throws Exception {
		play(1, 1);
		int start = x(game.player);
		hold(WALK_RIGHT, 1500);
		// Each walk must cover more than 40 pixels in 1.5 seconds.
		assertTrue(x(game.player) > start + 40);
		int right = x(game.player);
		hold(WALK_LEFT, 1500);
		assertTrue(x(game.player) < right - 40);
		game.keyPressed(JUMP);
		// A negative vertical speed means the hero is rising.
		assertTrue(waitFor(() -> game.gameState.velocityY < 0, 1000));
		game.keyReleased(JUMP);
		// Back on the ground: no vertical speed and bit 8 of the ground flags set.
		assertTrue(waitFor(() -> game.gameState.velocityY == 0 && (game.playerProbe.groundFlags & 8) != 0, 3000));
		int before = x(game.player);
		hold(51, 900); // '3' jumps to the right
		assertTrue(waitFor(() -> game.gameState.velocityY == 0, 3000));
		assertTrue(x(game.player) > before + 20);
		game.keyPressed(CROUCH);
		assertTrue(waitFor(() -> game.player.stats.animation == 22 || game.player.stats.animation == 9, 1000));
		game.keyReleased(CROUCH);
		frames(10);
		// Pairs of key and the animation it must start: 7 gives 15, * 17, 9 16 and # 18.
		int[][] strikes = { { PUNCH, 15 }, { KICK, 17 }, { 57, 16 }, { 35, 18 } };
		for (int[] strike : strikes) {
			game.keyPressed(strike[0]);
			assertTrue(waitFor(() -> game.player.stats.animation == strike[1], 1000));
			game.keyReleased(strike[0]);
			// Animation 0 is the hero at rest after each strike.
			assertTrue(waitFor(() -> game.player.stats.animation == 0, 2000));
		}
	}

	@Test
	public void wallsStopHimAndLedgesCarryHim() throws Exception {
		play(1, 1);
		for (ListNode n = GameCanvas.sprites[11].head; n != null; n = n.next) {
			n.flags = 0; // no soldier in the way
		}
		moveTo(620); // the spring at 660 throws him onto the ledge above it (y 352)
		game.keyPressed(WALK_RIGHT);
		// The spring throws him up faster than -3000.
		assertTrue(waitFor(() -> game.gameState.velocityY < -3000, 3000));
		game.keyReleased(WALK_RIGHT);
		assertTrue(waitFor(() -> game.gameState.velocityY == 0, 3000));
		assertEquals(352, game.player.stats.top + game.scrollY + 22 + 40 - 4);
		moveTo(1440); // the wall of level 1 stands at 1500..1524, three tiles high
		hold(WALK_RIGHT, 2500);
		// Bit 8 of the wall flags marks the wall in his way.
		assertTrue((game.playerProbe.wallFlags & 8) != 0);
		int stopped = x(game.player);
		hold(WALK_RIGHT, 1000);
		// Further pushing does not move him at all.
		assertEquals(stopped, x(game.player));
	}

	@Test
	public void soldiersComeStrikeFlinchAndDieForPoints() throws Exception {
		play(1, 2);
		moveTo(800); // soldiers at 920, 1000, 1080 and 1160
		ListNode soldier = null;
		int flinched = 0;
		long end = System.currentTimeMillis() + 30000;
		while (game.gameState.levelKills == 0 && System.currentTimeMillis() < end) {
			soldier = null;
			for (ListNode n = GameCanvas.sprites[11].head; n != null; n = n.next) {
				// Picks the soldier of type 2 to 5 nearest the hero; a type cleared to 0 is never
				// picked.
				if ((n.flags & 127) >= 2 && (n.flags & 127) < 6 && (soldier == null || Math.abs(x(n) - x(game.player)) < Math.abs(x(soldier) - x(game.player)))) {
					soldier = n;
				}
			}
			if (fightStep(soldier) && soldier.stats.hits > 0) {
				// A hit that leaves him standing must show a flinch, animation 13 or 14.
				assertTrue(soldier.stats.animation == 13 || soldier.stats.animation == 14);
				flinched++;
			}
		}
		assertTrue(flinched > 0);
		assertEquals(1, game.gameState.levelKills);
		assertEquals(20 * 2, game.gameState.score);
		assertTrue(game.gameState.health < 10 || game.gameState.lives < 3); // they hit back
	}

	@Test
	public void coinsScoreHeartsHealAndCratesDropPickups() throws Exception {
		play(1, 1);
		game.gameState.health = 5;
		moveTo(360); // coin at 400 (200), heart at 440, a bottle at 470 (25)
		hold(WALK_RIGHT, 2000);
		// The coin's 200 and the bottle's 25.
		assertEquals(225, game.gameState.score);
		assertEquals(1, game.gameState.itemsCollected);
		// The heart brings health from 5 back to 10.
		assertEquals(10, game.gameState.health);
		ListNode crate = find(31);
		moveTo(522);
		game.keyPressed(CROUCH);
		// Crouching next to the crate opens it, state 1.
		assertTrue(waitFor(() -> crate.stats.state == 1, 1500));
		game.keyReleased(CROUCH);
		int drops = 0;
		for (ListNode n = GameCanvas.sprites[10].head; n != null; n = n.next) {
			// Counts the pickups of type 35 the crate dropped into list 10.
			drops += (n.flags & 127) == 35 ? 1 : 0;
		}
		assertEquals(2, drops); // type 31 drops two
	}

	@Test
	public void aNodeWithTheKeyOfTheFirstJoinsTheListBeforeIt() {
		NodeList list = new NodeList();
		// The list is kept by key; a node whose key equals the head's goes in front of it, and the
		// larger key stays the tail.
		list.createNode(10, 0, 127, null);
		ListNode last = list.createNode(20, 0, 127, null);
		ListNode second = list.createNode(10, 0, 127, null); // two score popups at one spot
		assertSame(second, list.head);
		assertEquals(10, list.head.next.key);
		assertSame(last, list.head.next.next);
		assertSame(last, list.tail);
		assertEquals(null, last.next);
	}

	@Test
	public void trapsRocksFallingThingsAndShotsHurt() throws Exception {
		play(1, 1);
		for (ListNode n = GameCanvas.sprites[11].head; n != null; n = n.next) {
			n.flags = 0; // no soldier joins in
		}
		moveTo(560); // the trap (type 38) at 600
		hold(WALK_RIGHT, 1000);
		// The trap takes 2 of his 10.
		assertEquals(8, game.gameState.health);
		assertTrue(waitFor(() -> game.gameState.blinkTimer == 0 && game.player.stats.animation == 0, 3000));
		ListNode falling = find(48);
		// Stands 12 pixels to its left so it lands on him.
		moveTo(x(falling) - 12);
		assertTrue(waitFor(() -> game.gameState.health == 7, 6000));
		assertTrue(waitFor(() -> game.gameState.velocityY == 0 && game.player.stats.animation == 0, 4000));
		moveTo(1150); // the rock at 1300 rolls at him
		// The rock takes 2 more, 7 down to 5.
		assertTrue(waitFor(() -> game.gameState.health == 5, 4000));
		assertTrue(waitFor(() -> game.player.stats.animation == 54, 1000));
		assertTrue(waitFor(() -> game.gameState.velocityY == 0 && game.player.stats.animation == 0, 4000));
		frames(30);
		// a soldier's shot, made as the soldiers make them, flying at him from the right
		ListNode shot = GameCanvas.sprites[11].addAppended(game.player.key + 2 * game.player.stats.offsetX + 160,
				game.player.value + 44, 65 | 128, 0, game.animTime, game.boss);
		// The shot starts 80 pixels to his right, as key counts double, and a negative speed sends
		// it to the left.
		shot.velX = -5060;
		assertTrue(waitFor(() -> game.gameState.health == 4, 3000));
	}

	@Test
	public void usedUpEnergyCostsALifeAndTheLastLifeEndsTheGame() throws Exception {
		play(1, 1);
		game.gameState.health = 2;
		moveTo(560);
		// With 2 left the trap's 2 use up his energy.
		hold(WALK_RIGHT, 1000); // the trap takes 2
		assertTrue(waitFor(() -> game.player.stats.animation == 54, 2000));
		assertTrue(waitFor(() -> game.player.stats.animation == 55, 3000));
		// One of three lives is gone, health is back to 10 and he blinks.
		assertEquals(2, game.gameState.lives);
		assertEquals(10, game.gameState.health);
		assertTrue(game.gameState.blinkTimer > 0);
		assertTrue(waitFor(() -> game.gameState.blinkTimer == 0, 3000));
		// No lives and no energy left end the game.
		game.gameState.lives = 0;
		game.gameState.health = 0;
		assertTrue(waitFor(() -> game.outOfLives, 1000));
		Phone.frame();
	}

	@Test
	public void theExitEndsTheLevelWithItsDialogueBonusesAndTheNextLevelWhichIsSaved() throws Exception {
		play(2, 1);
		game.highestLevel = 2;
		game.gameState.score = 300;
		game.gameState.itemsCollected = 1; // all the level's coins (1), three of its four soldiers
		game.gameState.levelKills = 3;
		moveTo(1980);
		game.keyPressed(WALK_RIGHT);
		assertTrue(waitFor(() -> game.inDialog, 5000));
		game.keyReleased(WALK_RIGHT);
		assertEquals(105, game.gameState.eventId);
		// The level number moves on while the closing dialogue is up.
		assertTrue(waitFor(() -> game.currentLevel == 3, 1000));
		String first = game.currentText;
		frames(12); // a key skips a line once it has been up for half a second
		press(FIRE);
		// Compares the string references, so any new line counts.
		assertTrue(waitFor(() -> game.currentText != first, 1000));
		assertTrue(waitFor(() -> game.levelCleared, 6000));
		// One coin out of one gives 2000; three soldiers out of four give 500.
		assertEquals(2000, game.gameState.itemBonus);
		assertEquals(500, game.gameState.targetBonus);
		game.timerStart -= 3100;
		press(FIRE);
		assertFalse(game.levelCleared);
		// 300 + 2000 + 500 = 2800.
		assertEquals(2800, game.gameState.score);
		// Clearing highestLevel and reloading the save shows that level 3 was stored.
		game.highestLevel = 0;
		Method loadGame = GameCanvas.class.getDeclaredMethod("loadGame");
		loadGame.setAccessible(true);
		loadGame.invoke(game);
		assertEquals(3, game.highestLevel);
	}

	@Test
	public void theLevelBonusesFollowTheShareOfCoinsAndSoldiers() throws Exception {
		play(1, 1);
		Method updateDialog = GameCanvas.class.getDeclaredMethod("updateDialog");
		updateDialog.setAccessible(true);
		// Each case is collected, total and the bonus both shares must give: 5 of 5 gives 2000, 4
		// of 5 gives 1000, 3 of 4 and 3 of 5 give 500, and 1 of 2 gives nothing.
		int[][] cases = { { 5, 5, 2000 }, { 4, 5, 1000 }, { 3, 4, 500 }, { 3, 5, 500 }, { 1, 2, 0 } };
		for (int[] c : cases) {
			game.gameState.itemsCollected = c[0];
			game.gameState.itemTotal = c[1];
			game.gameState.levelKills = c[0];
			game.gameState.enemyCount = c[1];
			game.gameState.itemBonus = 0;
			game.gameState.targetBonus = 0;
			game.currentLevel = 1;
			// Set before each call, as at the end of a level, together with the level number
			// above.
			game.nextLevelPending = true;
			updateDialog.invoke(game);
			assertEquals(c[2], game.gameState.itemBonus);
			assertEquals(c[2], game.gameState.targetBonus);
		}
	}

	@Test
	public void pauseResumesOrLeavesToTheMenu() throws Exception {
		play(1, 1);
		press(Phone.SOFT_RIGHT);
		// The soft key pauses the game.
		assertTrue(GameCanvas.hasExtendedSave);
		int x = x(game.player);
		hold(WALK_RIGHT, 800);
		// While paused, holding a walk key does not move him.
		assertEquals(x, x(game.player));
		Phone.frame();
		// Fire resumes the game.
		press(FIRE);
		assertFalse(GameCanvas.hasExtendedSave);
		hold(WALK_RIGHT, 800);
		assertTrue(x(game.player) > x);
	}

	@Test
	public void aNewGameOpensWithItsIntroDialogue() throws Exception {
		play(0, 1);
		// Level 0 opens frozen on the intro dialogue, event 150.
		assertTrue(game.frozen);
		assertEquals(150, game.gameState.eventId);
		assertEquals(game.dialogueTexts[0][0], game.currentText);
		frames(12);
		press(FIRE);
		// Two lines of the intro, then play starts with event 0.
		press(FIRE);
		assertTrue(waitFor(() -> !game.frozen, 3000));
		assertEquals(0, game.gameState.eventId);
	}

	@Test
	public void beatingTheirLeaderEndsWithTheClosingDialogueAndTheEndPanel() throws Exception {
		game = Phone.start();
		game.currentLevel = 6;
		game.gameState.difficulty = 1;
		game.startNewGame();
		ListNode leader = null;
		for (ListNode n = GameCanvas.sprites[11].head; n != null; n = n.next) {
			// The leader is the soldier drawn with the third soldier sprite sheet.
			if (n.actor == game.soldierSprites[2]) {
				leader = n;
			} else {
				n.flags = 0; // his guard is already down
			}
		}
		// He is the last soldier and falls to one hit.
		game.gameState.levelKills = game.gameState.enemyCount - 1;
		leader.stats.hits = 1;
		moveTo(x(leader) - 70);
		long end = System.currentTimeMillis() + 30000;
		while (leader.stats.hits > 0 && System.currentTimeMillis() < end) {
			fightStep(leader);
		}
		// Event 99 shows the closing dialogue, then event 151 follows, then the end panel.
		assertTrue(waitFor(() -> game.gameState.eventId == 99, 3000));
		assertSame(game.dialogueTexts[8][0], game.currentText);
		press(FIRE);
		assertTrue(waitFor(() -> game.gameState.eventId == 151, 15000));
		press(FIRE);
		assertTrue(waitFor(() -> game.gameEnded, 6000));
		game.timerStart -= 3100;
		press(FIRE);
		assertEquals(3, GameCanvas.screenState);
		// After the end panel the menu asks for the name to go with the score.
		assertSame(game.menu.nameEntryStage, game.menu.stage);
	}
}
