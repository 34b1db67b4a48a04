package unnamed;

/**
 * Animations of a sprite sheet: 6-byte keyframes (frame, duration, x move,
 * y move, draw x, draw y), and the offset of each animation's first keyframe.
 */
public class AnimationTable
{
	public short count;

	/**
	 * Keyframe k of animation i starts at data[offsets[i] + 6 * k].
	 */
	public int[] offsets;

	public byte[] data;
}
