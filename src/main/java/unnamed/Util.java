/*
 * Static helpers: an image loader that tries each listed extension until one succeeds, and a
 * shared Random seeded from the clock.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

public final class Util {

	static private String[] imageExtensions = { ".png" };

	static public Random random = new Random(System.currentTimeMillis());

	static public Image loadImage(String filename) {

		Image img = null;
		for (int i = 0; i < imageExtensions.length; i++) {
			
			try {

				img = Image.createImage(filename + imageExtensions[i]);
				// Pushing i to the end stops the loop after the first success; if every attempt
				// fails, null is returned.
				i = imageExtensions.length;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return img;
	}

	static public int randomInt(int min, int max) {
		int x;
		if (min != max) {

			// With max above min the result lies in min to max-1, e.g. 3 and 7 give 3 to 6.
			x = (min + Math.abs(random.nextInt() % (max - min)));
			
		} else {
			x = min;
		}

		return x;
	}
}
