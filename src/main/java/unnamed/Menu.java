/*
 * Runs the menu as a graph of linked Stage screens. The constructor builds them once and opens
 * either the sound question or the main menu. handleKey turns each key into a cursor move, a
 * choice or a step back, choose acts on the item of the current stage, and open switches screens
 * and refills the items that depend on settings or progress. A game start is deferred: start sets
 * step and the loading flag, and update performs it two frames later. The high-score table is kept
 * in its own record store and edited by enterName, and paint draws whichever stage is current.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * Меню: вопрос о звуке и приветствие при первом запуске, главное меню и его экраны
 * (новая игра, рекорды, настройки, управление, авторы) и ввод имени для рекорда.
 */
public final class Menu {

	/**
	 * Fills every row of the name table until loadScores finds a saved table.
	 */
	public static final String DEFAULT_NAME = "PLAYER";

	// One screen: its title lines, its items, and the screen the back key leads to.
	public static final class Stage {
		public int firstItem;   // first item shown: the main menu hides "continue" with 1
		public String[] title;
		public String[] items;
		/**
		 * Null only for mainStage, where back() quits instead of following it.
		 */
		public Stage back;

		/**
		 * firstItem starts at 0, so every item is shown until something raises it.
		 */
		Stage(String[] title, String[] items, Stage back) {
			this.title = title;
			this.items = items;
			this.back = back;
		}
	}

	/**
	 * stage is the screen on show; handleKey, choose, open and paint tell the screens apart by
	 * identity with these fields, not by contents.
	 */
	public Stage mainStage, stage, nameEntryStage;
	/**
	 * The items of settingsStage and controlsStage are empty slots that open fills each time the
	 * screen is entered, so their labels always show the current sound setting and keys.
	 */
	public Stage soundStage, helpStage, confirmStage, difficultyStage, levelStage, scoreStage, settingsStage, controlsStage, authorsStage;
	public int soundQuestionPending;          // 1 while the sound question is up: the menu music waits for the answer
	/**
	 * Index into stage.items counted from 0, including hidden items, so "new game" on the main
	 * menu is always item 1 whether or not "continue" shows.
	 */
	public int selectedItem;
	/**
	 * Must hold at least one character while nameEntryStage is up, since enterName moves the
	 * cursor modulo its length and reads the character under it.
	 */
	public StringBuffer enteredName = new StringBuffer();
	/**
	 * Number of rows in the table; the saved record holds exactly this many name and score pairs,
	 * so changing it changes the record format.
	 */
	public int highScoreCount = 5;
	/**
	 * A single row of scores; enterName keeps it in table order by shifting the rows below newRank
	 * down one and dropping the last.
	 */
	public int[][] highScores;
	public String[] names;
	/**
	 * newRank is the row the new score takes, nameCursor the edited letter, and frameCounter the
	 * update calls since setStep.
	 */
	public int newRank, nameCursor, frameCounter;
	/**
	 * Set by open; paint measures the credits scroll from it.
	 */
	public long startTime;
	public int step;           // the game to start once "загрузка..." is shown: 1 continue, 2 new game, 3 tutorial
	public int score;          // the score being entered into the table
	public int remapItem = -1; // the action that waits for its new key

	private Main midlet;
	/**
	 * Taken from midlet.game in the constructor, so the midlet's canvas must exist before the Menu
	 * is built.
	 */
	private GameCanvas game;

	public Menu(Main midlet) {
		this.midlet = midlet;
		this.game = midlet.game;
		GameCanvas g = game;
		// The item order here is the one choose relies on: 0 continue, 1 new game, 2 tutorial, 3
		// scores, 4 settings, 5 authors, 6 exit.
		mainStage = new Stage(new String[0], new String[] { g.continueLabel, g.newGameLabel, g.tutorialLabel,
				g.scoreLabel, g.settingsLabel, g.authorsLabel, g.exitLabel }, null);
		// Help and credits have no items, so select on them reaches the last branch of choose and
		// goes back to the main menu.
		helpStage = new Stage(split(g.helpText), new String[0], mainStage);
		// The back link is not used: back() on this screen answers "no" through choose(1), which
		// opens helpStage.
		soundStage = new Stage(new String[] { g.soundQuestionLabel }, new String[] { g.yesLabel, g.noLabel }, helpStage);
		confirmStage = new Stage(new String[] { g.newStartLabel, g.sessionsLabel, g.existingLabel },
				new String[] { g.yesLabel, g.noLabel }, mainStage);
		difficultyStage = new Stage(new String[] { g.levelLabel }, new String[] { g.easyLabel, g.normalLabel, g.hardLabel }, mainStage);
		// Starts with no items; open builds one per level reached.
		levelStage = new Stage(new String[] { g.startWithLabel }, new String[0], difficultyStage);
		scoreStage = new Stage(new String[] { g.scoreLabel }, new String[0], mainStage);
		settingsStage = new Stage(new String[] { g.settingsLabel }, new String[2], mainStage);
		controlsStage = new Stage(new String[] { g.controlsLabel }, new String[10], settingsStage);
		authorsStage = new Stage(split(g.creditsText), new String[0], mainStage);
		nameEntryStage = new Stage(new String[] { g.scoreLabel }, new String[0], scoreStage);
		// Every score starts at 0, so on a fresh phone any positive score makes the table.
		highScores = new int[1][highScoreCount];
		names = new String[highScoreCount];
		for (int i = 0; i < highScoreCount; i++) {
			names[i] = DEFAULT_NAME;
		}
		// Opens the store with create set to false, so it cannot create a store and the check
		// below still sees a phone with no stores on the first start.
		loadScores();
		// the sound question and the welcome come only on the first start, which stores the default settings
		if (RecordStore.listRecordStores() == null) {
			soundQuestionPending = 1;
			stage = soundStage;
			game.saveGame();
		} else {
			stage = mainStage;
		}
	}

	/**
	 * Cuts the text at each '^': the first loop counts the lines, the second takes each piece. For
	 * "a^b^" the count is 3 and the lines are "a", "b" and "", since the last cut starts past the
	 * final '^' with no '^' after it.
	 */
	private static String[] split(String text) {
		int count = 1;
		for (int i = text.indexOf('^'); i >= 0; i = text.indexOf('^', i + 1)) {
			count++;
		}
		String[] lines = new String[count];
		int start = 0;
		for (int i = 0; i < count; i++) {
			int end = text.indexOf('^', start);
			lines[i] = text.substring(start, end < 0 ? text.length() : end);
			start = end + 1;
		}
		return lines;
	}

	/**
	 * Clears frameCounter, so a non-zero step waits in update for two frames; score is the value
	 * nameEntryStage shows and enterName stores.
	 */
	public void setStep(int step, int score, int item) {
		this.step = step;
		this.score = score;
		selectedItem = item;
		frameCounter = 0;
	}

	// Every frame of the menu: the cursor stays on a shown item; the deferred start, one frame after "загрузка..." went up.
	public void update() {
		// firstItem can rise to 1 while the cursor is still on 0, for example after the tutorial
		// starts or a name is entered.
		if (selectedItem < stage.firstItem) {
			selectedItem = stage.firstItem;
		}
		frameCounter++;
		// setStep leaves frameCounter at 0: the first update brings it to 1 and returns, and the
		// second brings it to 2 and starts the game, so at least one frame with the loading screen
		// is painted first.
		if (step == 0 || frameCounter < 2) {
			return;
		}
		int start = step;
		// Cleared before the start, so the start runs once and handleKey takes keys again
		// afterwards.
		step = 0;
		if (start == 1) {
			game.continueGame();
		} else if (start == 2) {
			game.startNewGame();
		} else {
			game.startTutorial();
		}
	}

	/**
	 * Also cancels a pending key change and restarts the credits clock.
	 */
	private void open(Stage next) {
		stage = next;
		selectedItem = next.firstItem;
		remapItem = -1;
		startTime = System.currentTimeMillis();
		if (next == settingsStage) {
			// Rebuilt on each open, so reopening the screen after the toggle in choose shows the
			// new state.
			next.items[0] = game.soundLabel + (midlet.music.enabled ? game.yesLabel : game.noLabel);
			next.items[1] = game.controlsLabel;
		} else if (next == controlsStage) {
			String[] labels = { game.leftLabel, game.rightLabel, game.jumpLabel, game.sitLabel, game.jumpLeftLabel,
					game.jumpRightLabel, game.punchHandLabel, game.kickLegLabel, game.turnHandLabel, game.turnLegLabel };
			int[] keys = keys();
			// labels and keys() share one order, so entry i of the list names the key of action i.
			for (int i = 0; i < keys.length; i++) {
				next.items[i] = labels[i] + " " + GameCanvas.keyName(keys[i]);
			}
		} else if (next == levelStage) {
			// One entry per level reached: with highestLevel 2 the items are levelPrefix followed
			// by 1, 2 and 3.
			next.items = new String[game.highestLevel + 1];
			for (int i = 0; i <= game.highestLevel; i++) {
				next.items[i] = game.levelPrefix + (i + 1);
			}
		}
	}

	// the ten action keys, in the order of their labels and of the save
	private int[] keys() {
		return new int[] { game.keyLeft, game.keyRight, game.keyUp, game.keyDown, game.keyUpLeft, game.keyUpRight,
				game.keyPunch, game.keyKick, game.keyTurnPunch, game.keyTurnKick };
	}

	/**
	 * The inverse of keys(), with the same index for each action.
	 */
	private void setKeys(int[] keys) {
		game.keyLeft = keys[0];
		game.keyRight = keys[1];
		game.keyUp = keys[2];
		game.keyDown = keys[3];
		game.keyUpLeft = keys[4];
		game.keyUpRight = keys[5];
		game.keyPunch = keys[6];
		game.keyKick = keys[7];
		game.keyTurnPunch = keys[8];
		game.keyTurnKick = keys[9];
	}

	/**
	 * loadingScreen goes up at once, and update starts the game two frames later; the cursor and
	 * the score are reset to 0.
	 */
	private void start(int step) {
		this.game.loadingScreen = true;
		setStep(step, 0, 0);
	}

	public void handleKey(int keyCode) {
		// abs 1 and 2 move the cursor, 5 and 6 select and 7 goes back, so negative and positive
		// codes of the same size count alike.
		int abs = Math.abs(keyCode);
		// While a start is pending every key is ignored.
		if (step != 0) {
			return;
		}
		if (remapItem >= 0) {
			// the next digit, * or # becomes the key of the action; the action that had it takes the old one
			if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
				int[] keys = keys();
				for (int i = 0; i < keys.length; i++) {
					if (keys[i] == keyCode) {
						keys[i] = keys[remapItem];
					}
				}
				keys[remapItem] = keyCode;
				setKeys(keys);
				int item = remapItem;
				// open clears remapItem and moves the cursor to the first item, so the cursor is
				// put back on the action just changed.
				open(controlsStage);
				selectedItem = item;
			}
			return;
		}
		boolean up = abs == 1 || keyCode == Canvas.KEY_NUM2;
		boolean down = abs == 2 || keyCode == Canvas.KEY_NUM8;
		boolean select = abs == 5 || abs == 6 || keyCode == Canvas.KEY_NUM5;
		// Name entry takes all keys itself, including the back key, which confirms the name.
		if (stage == nameEntryStage) {
			enterName(keyCode, abs, up, down, select);
			return;
		}
		if (abs == 7) {
			back();
		} else if (up || down) {
			// Only the shown items take part. On the main menu with firstItem 1 there are 6; up
			// from item 1 gives 1 + (0 + 5) % 6 = 6 (exit), and down from 6 gives 1 + (5 + 1) % 6
			// = 1. A screen without items ignores the arrows.
			int count = stage.items.length - stage.firstItem;
			if (count > 0) {
				selectedItem = stage.firstItem + (selectedItem - stage.firstItem + (up ? count - 1 : 1)) % count;
			}
		} else if (select) {
			choose();
		}
	}

	private void back() {
		// Leaving either screen stores the sound and key settings; leaving controls for settings
		// and then settings for the main menu saves twice.
		if (stage == settingsStage || stage == controlsStage) {
			game.saveGame();
		}
		if (stage == soundStage) {
			choose(1);
		} else if (stage == mainStage) {
			quit();
		} else {
			open(stage.back);
		}
	}

	private void choose() {
		choose(selectedItem);
	}

	private void choose(int item) {
		if (stage == soundStage) {
			// Item 0 is "yes"; the answer also ends the wait of the menu music.
			midlet.music.enabled = item == 0;
			soundQuestionPending = 0;
			open(helpStage);
			game.setState(3);
		} else if (stage == mainStage) {
			if (item == 0) {
				start(1);
			} else if (item == 1) {
				// With "continue" shown there is a game that a new one would overwrite, so the
				// confirm screen comes first.
				open(mainStage.firstItem == 0 ? confirmStage : difficultyStage);
			} else if (item == 2) {
				// the tutorial replaces the game in memory, and is not resumed
				mainStage.firstItem = 1;
				start(3);
			} else if (item == 3) {
				open(scoreStage);
			} else if (item == 4) {
				open(settingsStage);
			} else if (item == 5) {
				open(authorsStage);
			} else {
				quit();
			}
		} else if (stage == confirmStage) {
			open(item == 0 ? difficultyStage : mainStage);
		} else if (stage == difficultyStage) {
			// Items 0 to 2 give difficulty 1 to 3.
			game.gameState.difficulty = item + 1;
			// The level screen is only offered once a level past the first has been reached.
			if (game.highestLevel > 0) {
				open(levelStage);
			} else {
				startLevel(0);
			}
		} else if (stage == levelStage) {
			startLevel(item);
		} else if (stage == settingsStage) {
			if (item == 0) {
				midlet.music.enabled = !midlet.music.enabled;
				if (midlet.music.enabled) {
					// Plays sound 0 once when the sound is turned on.
					midlet.music.playSound(0, 1);
				} else {
					midlet.music.stopSound();
				}
				open(settingsStage);
			} else {
				open(controlsStage);
			}
		} else if (stage == controlsStage) {
			// The next digit, * or # that handleKey gets becomes the key of this action.
			remapItem = item;
		} else {
			// Help, scores, credits and any other screen without a branch of its own go back on
			// select.
			open(stage.back);
		}
	}

	private void startLevel(int level) {
		// Difficulty is already set by the difficulty screen before this.
		game.currentLevel = level;
		start(2);
	}

	private void quit() {
		try {
			// If the midlet refuses to quit the exception is only printed and the menu stays up.
			midlet.quitApp();
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
	}

	// New record: up and down change the letter under the cursor, left and right move it, select enters the name.
	private void enterName(int keyCode, int abs, boolean up, boolean down, boolean select) {
		if (up || down) {
			// Letters wrap within A to Z: up on 'P' gives 'Q', and up on 'Z' gives 'A'.
			char c = (char) (enteredName.charAt(nameCursor) + (up ? 1 : -1));
			if (c > 'Z') {
				c = 'A';
			} else if (c < 'A') {
				c = 'Z';
			}
			enteredName.setCharAt(nameCursor, c);
		} else if (abs == 3 || keyCode == Canvas.KEY_NUM4) {
			// Adding the length before the modulo keeps the result non-negative: with 6 letters,
			// left from 0 gives (0 + 6 - 1) % 6 = 5.
			nameCursor = (nameCursor + enteredName.length() - 1) % enteredName.length();
		} else if (abs == 4 || keyCode == Canvas.KEY_NUM6) {
			nameCursor = (nameCursor + 1) % enteredName.length();
		} else if (select || abs == 7) {
			// Works from the bottom up so each row is copied before it is overwritten; with
			// newRank 0 and 5 rows, rows 3 to 0 move to 4 to 1 and the old last row is lost.
			// newRank must lie from 0 to highScoreCount - 1.
			for (int i = highScoreCount - 1; i > newRank; i--) {
				highScores[0][i] = highScores[0][i - 1];
				names[i] = names[i - 1];
			}
			highScores[0][newRank] = score;
			names[newRank] = enteredName.toString();
			saveScores();
			// After a finished game "continue" is hidden.
			mainStage.firstItem = 1;
			open(scoreStage);
		}
	}

	private void loadScores() {
		try {
			RecordStore store = RecordStore.openRecordStore(GameCanvas.recordPrefix + "score", false);
			// Record 1 holds the whole table as highScoreCount pairs of a UTF name and an int
			// score; a read that fails part way keeps the rows read before it.
			byte[] data = store.getRecord(1);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			for (int i = 0; i < highScoreCount; i++) {
				names[i] = in.readUTF();
				highScores[0][i] = in.readInt();
			}
			in.close();
			store.closeRecordStore();
		} catch (Exception e) {
			// no table saved yet
		}
	}

	private void saveScores() {
		RecordStore store = null;
		try {
			// The record is built in memory first, so the store is only opened once the data is
			// complete.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < highScoreCount; i++) {
				out.writeUTF(names[i]);
				out.writeInt(highScores[0][i]);
			}
			byte[] data = bytes.toByteArray();
			store = RecordStore.openRecordStore(GameCanvas.recordPrefix + "score", true);
			// A new store gets its first record as ID 1, the ID loadScores reads and later saves
			// overwrite.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
			// A failed save is only printed; the table in memory still holds the new entry.
			e.printStackTrace();
		} finally {
			try {
				if (store != null)
					store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public void paint(Graphics g) {
		int y = 8;
		int shift = 0;
		if (stage == authorsStage) {
			// the credits scroll up from the bottom, and again
			y = GameCanvas.screenHeight;
			// The shift grows by one pixel every 80 ms and wraps after the screen height plus the
			// height of all title lines. With 6 lines of glyph height 10 the block is 72 pixels,
			// so the text moves from the bottom edge up past the top and starts again.
			shift = (int) ((System.currentTimeMillis() - startTime) / 80) % (y + stage.title.length * (GameCanvas.bigFont.glyphHeight + 2));
		}
		for (int i = 0; i < stage.title.length; i++) {
			GameCanvas.bigFont.drawText(g, stage.title[i], 0, GameCanvas.centerX, y - shift, Graphics.HCENTER);
			y += GameCanvas.bigFont.glyphHeight + 2;
		}
		y += 6;
		// Distance from one small-font line to the next, used for both the score rows and the
		// items.
		int pitch = GameCanvas.smallFont.glyphHeight + 3;
		if (stage == scoreStage || stage == nameEntryStage) {
			for (int i = 0; i < highScoreCount; i++) {
				boolean entering = stage == nameEntryStage && i == newRank;
				String name = entering ? enteredName.toString() : names[i];
				int value = entering ? score : highScores[0][i];
				// Font row 1 draws in the second colour of the small font, the same one the
				// selected item uses.
				int row = entering ? 1 : 0;
				// the name in two parts: the cursor stands where the first ends
				int cursor = entering ? nameCursor : name.length();
				int x = GameCanvas.smallFont.drawText(g, (i + 1) + ". " + name.substring(0, cursor), row, 10, y, Graphics.LEFT);
				GameCanvas.smallFont.drawText(g, name.substring(cursor), row, x, y, Graphics.LEFT);
				GameCanvas.smallFont.drawText(g, "" + value, row, GameCanvas.screenWidth - 10, y, Graphics.RIGHT);
				if (entering && (System.currentTimeMillis() / 300) % 2 == 0) {
					g.setColor(0xffffff);
					g.drawLine(x, y + GameCanvas.smallFont.glyphHeight, x + 5, y + GameCanvas.smallFont.glyphHeight);
				}
				y += pitch;
			}
		}
		// Starts at firstItem so hidden items take no line.
		for (int i = stage.firstItem; i < stage.items.length; i++) {
			int row = i == selectedItem ? 1 : 0;
			if (stage == controlsStage && i == remapItem) {
				// The action waiting for its new key blinks in place of the usual highlight.
				row = (System.currentTimeMillis() / 300) % 2 == 0 ? 1 : 0;
			}
			GameCanvas.smallFont.drawText(g, stage.items[i], row, GameCanvas.centerX, y, Graphics.HCENTER);
			y += pitch;
		}
		int bottom = GameCanvas.screenHeight - GameCanvas.smallFont.glyphHeight - 2;
		boolean list = stage.items.length > 0;
		// The left soft key reads "select" when the screen has items and "ok" when it has none;
		// the right one reads "exit" only on the main menu.
		GameCanvas.smallFont.drawText(g, list ? game.selectLabel : game.okLabel, 0, 2, bottom, Graphics.LEFT);
		GameCanvas.smallFont.drawText(g, stage == mainStage ? game.exitLabel : game.backLabel, 0, GameCanvas.screenWidth - 2, bottom, Graphics.RIGHT);
	}
}
