package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI tone player (com.nokia.mid.sound.Sound), which no
 * registry serves and the emulator does not have. It keeps the tune it is
 * given and whether it is playing; it makes no sound.
 */
public class Sound {

	public static final int FORMAT_TONE = 1;

	private byte[] data;

	private boolean playing;

	public Sound(byte[] data, int type) {
		this.data = data;
	}

	/**
	 * Ignores loop, where Nokia's play repeats the tune.
	 */
	public void play(int loop) {
		playing = data != null;
	}

	public void stop() {
		playing = false;
	}
}
