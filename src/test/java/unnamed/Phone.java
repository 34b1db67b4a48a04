package unnamed;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

/** Starts the MIDlet in MicroEmulator, headless and in this JVM, and presses the phone's keys. */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static GameCanvas game;

	/** Starts the MIDlet once, answers the first start's sound question and welcome, and waits on the main menu. */
	static GameCanvas start() throws Exception {
		if (game == null) {
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "unnamed.Main" });
			game = Main.instance.game;
			waitFor(() -> GameCanvas.gameState2 == 3, 3000);
			press(FIRE);
			press(FIRE);
		}
		return game;
	}

	static void press(int key) {
		game.keyPressed(key);
		sleep(60);
		game.keyReleased(key);
		sleep(90);
	}

	static void hold(int key, int ms) {
		game.keyPressed(key);
		sleep(ms);
		game.keyReleased(key);
		sleep(60);
	}

	/** Waits until the condition holds, at most the given time. */
	static boolean waitFor(Callable<Boolean> condition, int ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(20);
		}
		return true;
	}

	/** Paints one frame as the display would, and returns it. */
	static Image frame() {
		Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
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
