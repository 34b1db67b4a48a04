package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A sprite sheet shared by all nodes of one kind: the image, its frame
 * rectangles and its animation table (both null for a plain image).
 */
public class Actor
{
	public Image image;

	public short frameCount;

	/**
	 * Frame rectangles, picked by the frame byte of each keyframe in table.
	 */
	public SpriteFrame[] frames;

	public AnimationTable table;

	public short width;

	public short height;

	// width of the sprite box, used to mirror and centre the frames
	public short mirrorWidth;
}
