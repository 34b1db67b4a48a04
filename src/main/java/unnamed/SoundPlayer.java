/*
 * Wraps Nokia Sound objects in a fixed array of slots. loadSound reads a .ott resource fully into
 * memory and builds a tone Sound for its slot. playSound starts a slot and remembers it as
 * current, so that stopSound can stop it.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class SoundPlayer {

	public boolean enabled;

	public int volume;
	
	private Sound[] sounds;

	private Sound current;

	public SoundPlayer(int maxSounds) {

		enabled = true;
		volume = 10;
		this.current = null;
		sounds = new Sound[maxSounds];
	}

	public final void loadSound(int slot, String fileName) {

		InputStream is = null;
		try {
			is = getClass().getResourceAsStream("/" + fileName + ".ott");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int b = is.read();
			while (b >= 0) {
				bos.write(b);
				b = is.read();
			}
			byte[] music = bos.toByteArray();
			sounds[slot] = new Sound(music, Sound.FORMAT_TONE);  
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while reading or building the sound leaves the slot null.
			if (sounds[slot] != null) 
				sounds[slot] = null;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
		}
	}

	public final void playSound(int slot, int times) 
	{
		if (!enabled)
		{
			return;
		}
		// Only slots 0, 1, 2, 15 and 16 ever play; any other slot returns silently even if loaded.
		switch( slot ) 
		{
			case 0:
			case 1:
			case 2:
			case 15:
			case 16: 
				break;
			default: 
				return;
		}
		
		current = sounds[slot];
		// A count of -1 is passed to Sound.play as 0.
		current.play( times == -1 ? 0 : times );
	}

	public final void stopSound() {
		if (current == null) {
			return;
		}
		current.stop();
		current = null;
	}
}
