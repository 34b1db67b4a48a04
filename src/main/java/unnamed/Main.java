/*
 * MIDlet entry point: the constructor publishes the static instance, builds the canvas and a
 * 17-slot sound player, then initialises the game. startApp shows the canvas, and quitApp stops
 * sound and the game thread, saves through destroyApp and then notifies destruction.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet {

	public static Main instance;

	public GameCanvas game;

	public SoundPlayer music;

	public Main() {
		instance = this;
		game = new GameCanvas(this);
		music = new SoundPlayer(17);
		game.initGame();
	}

	public void startApp() throws MIDletStateChangeException {
		Display.getDisplay(this).setCurrent(game);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		game.gameState.itemsCollected = 0;
		game.gameState.levelKills = 0;
		instance.game.saveGame();
	}

	public void quitApp() throws MIDletStateChangeException
	{
		music.stopSound();
		instance.game.stopGameThread();
		System.gc();
		instance.destroyApp(false);
		instance.notifyDestroyed();
		instance = null;
	}
}
