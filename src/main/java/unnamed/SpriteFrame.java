package unnamed;

/**
 * One frame rectangle of a sprite sheet.
 */
public class SpriteFrame
{
	public short x;

	public short y;

	public short width;

	public short height;

	/**
	 * Signed bytes, so each ranges over -128..127.
	 */
	public byte dx;

	public byte dy;

	public byte delay;
}
