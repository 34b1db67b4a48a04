package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs the MIDlet in MicroEmulator as org.microemu.app.Headless does (--usesystemclassloader --rms memory),
 * in this JVM, and presses the phone's keys on its canvas.
 */
final class Phone {

	/**
	 * Game key codes as the canvas gets them, all negative.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static Common emulator;

	static GameCanvas game;

	/** A new phone with an empty record store: starts the MIDlet and answers the first start's sound question and welcome. */
	static GameCanvas start() throws Exception {
		open();
		// The first FIRE answers yes to the sound question. The second leaves the help screen for
		// the main menu.
		press(FIRE);
		press(FIRE);
		return game;
	}

	/** The phone with an empty record store, and the MIDlet started on it as on a new phone. */
	static GameCanvas open() throws Exception {
		if (emulator == null) {
			Headless headless = new Headless();
			// Headless keeps its emulator private, so reflection takes it.
			Field field = Headless.class.getDeclaredField("emulator");
			field.setAccessible(true);
			emulator = (Common) field.get(headless);
			emulator.initParams(new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--rms", "memory", "unnamed.Main")),
					new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		} else if (Main.instance != null) {
			Main.instance.quitApp();
		}
		// A new phone: every store from earlier tests is deleted.
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			RecordStore.deleteRecordStore(stores[i]);
		}
		// A static field outlives the MIDlet, so it is cleared by hand.
		GameCanvas.hasExtendedSave = false;
		return launch();
	}

	/**
	 * Starts the MIDlet again on the same phone, after it ended. Headless, nothing waits for the screen, so the
	 * game's own thread would hold the canvas nearly all the time: the test runs the frames instead (see frames).
	 */
	static GameCanvas launch() throws Exception {
		Main before = Main.instance;
		emulator.initMIDlet(true);
		Field field = GameCanvas.class.getDeclaredField("gameThread");
		field.setAccessible(true);
		long end = System.currentTimeMillis() + 3000;
		// Waits for the new instance and its game thread. The old instance may still be set.
		while ((Main.instance == before || Main.instance == null || field.get(Main.instance.game) == null)
				&& System.currentTimeMillis() < end) {
			sleep(10);
		}
		game = Main.instance.game;
		Thread thread = (Thread) field.get(game);
		game.stopGameThread();
		// After this, only frames() advances the game.
		thread.join();
		updateGame = GameCanvas.class.getDeclaredMethod("updateGame");
		updateGame.setAccessible(true);
		// Screen state 3 is the menu.
		waitFor(() -> GameCanvas.screenState == 3, 3000);
		return game;
	}

	private static Method updateGame;


	/** Runs frames as the game's thread does: the update, then the screen, every 50 ms. */
	static void frames(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			// The game reads its clock from this field, so it is set as its own thread would set
			// it.
			GameCanvas.currentTime = System.currentTimeMillis();
			updateGame.invoke(game);
			frame();
			sleep(50);
		}
	}

	static void press(int key) throws Exception {
		game.keyPressed(key);
		// Two frames after the press, so that a menu start, which waits two frames, takes place.
		frames(2);
		game.keyReleased(key);
		frames(2);
	}

	static void hold(int key, int ms) throws Exception {
		game.keyPressed(key);
		frames(ms / 50);
		game.keyReleased(key);
		frames(1);
	}

	/** From the main menu: a new game at a difficulty (1..3) and a level the player has reached (0..highestLevel). */
	static void newGame(int difficulty, int level) throws Exception {
		choose(1);
		choose(difficulty - 1);
		choose(level);
		playing();
	}

	/** The tune the game last asked the phone to play, or null. */
	static Object tune() throws Exception {
		Field field = SoundPlayer.class.getDeclaredField("current");
		field.setAccessible(true);
		return field.get(Main.instance.music);
	}

	/** Selects the item of the current menu screen with the arrow keys and fire. */
	static void choose(int item) throws Exception {
		// The item must be a shown one: with continue hidden, choose(0) never ends.
		while (game.menu.selectedItem != item) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** Waits until the game is in play. */
	static void playing() throws Exception {
		waitFor(() -> GameCanvas.screenState == 4 && GameCanvas.subState == 1, 5000);
		frames(4);
	}

	/** Runs frames until the condition holds, at most the given time. */
	static boolean waitFor(Callable<Boolean> condition, int ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			frames(1);
		}
		return true;
	}

	/** Paints one frame as the display would, and returns it. */
	static Image frame() {
		Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		// Forces a full repaint, so the image holds the whole screen.
		GameCanvas.needsRedraw = true;
		game.paint(image.getGraphics());
		return image;
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
