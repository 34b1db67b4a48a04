/*
 * Draws strings from a glyph sheet image that holds one font per row of glyphHeight pixels. load
 * precomputes each glyph's x offset from the glyphWidths table, which must be set before load
 * runs. drawText maps each character through charIndex to a glyph, blits that region and advances
 * x, using measureWidth for centring.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

	public Image image;

	public short[] glyphX;

	public byte[] glyphWidths;

	public int glyphHeight;

	public int spaceWidth;

	public boolean secondSet;

	public final void load(String filename, int rowCount, int spaceWidth,
			boolean secondSet) {
		this.secondSet = secondSet;
		this.spaceWidth = spaceWidth;
		image = Util.loadImage(filename);
		glyphHeight = image.getHeight() / rowCount;
		// Offsets are running sums of the widths, e.g. widths 5,4,6 give x 0,5,9.
		glyphX = new short[glyphWidths.length];
		short nextX = 0;
		for (int i = 0; i < glyphWidths.length; i++) {
			glyphX[i] = nextX;
			nextX += glyphWidths[i];
		}
	}

	private int measureWidth(String text) {
		int width = 0;
		int count = text.length();
		for (int i = 0; i < count; i++) {
			char ch = text.charAt(i);
			int c;
			// 254 marks a character without a glyph, drawn as a space
			width += ((c = charIndex(ch)) != 254) ? glyphWidths[c]
					: spaceWidth;
			// Must match the extra pixel drawText adds per character for this height, or centred
			// text shifts.
			if (glyphHeight == 11)
				width++;
		}

		return width;
	}

	public final int drawText(Graphics g, String text, int row, int x,
			int startY, int alignment) {
		if (text == null) {
			return x;
		}
		

		int count;
		int direction = 1;

		count = text.length();

		if ((alignment & Graphics.HCENTER) != 0) {
			x = x - measureWidth(text) / 2;
		} else if ((alignment & Graphics.RIGHT) != 0) {

			// Right alignment walks the string backwards and steps x left before each glyph, so
			// the text ends at the given x.
			direction = -1;
		}
		int regionY = row * glyphHeight;

		for (int i = 0; i < count; i++) {
			char ch = text.charAt((direction == -1) ? (count - 1 - i) : i);
			int c;
			if ((c = charIndex(ch)) != 254) {
				if (direction == -1) {
					x -= glyphWidths[c];
				}
				g.drawRegion(image, glyphX[c], regionY, glyphWidths[c],
						glyphHeight, 0, x, startY, Graphics.TOP
								| Graphics.LEFT);
				if (direction == 1) {
					x += glyphWidths[c];
				}
			} else {
				x += (direction == 1) ? spaceWidth : -spaceWidth;
			}
			if (glyphHeight == 11) {
				x += (direction == 1) ? 1 : -1;
			}
		}
		return x;
	}

	/**
	 * Lowercase maps to 0-25, uppercase to 0-25 or 26-51 with secondSet, digits follow the
	 * letters, and other characters follow the digits; e.g. 'B' with secondSet gives 27, and 254
	 * passes through unchanged.
	 */
	private int charIndex(int ch) {
		if ((ch >= 97) && (ch < 123)) {
			ch -= 97;
		} else if ((ch >= 65) && (ch < 91)) {
			ch -= 65;
			if (secondSet) {
				ch += 26;
			}
		} else if ((ch >= 48) && (ch <= 57)) {
			ch -= 48;
			ch += 26;
			if (secondSet) {
				ch += 26;
			}
		} else if ((ch = GameCanvas.charToGlyph(ch)) != 254) {
			ch += 36;
			if (secondSet) {
				ch += 26;
			}
		}
		return ch;
	}
}
