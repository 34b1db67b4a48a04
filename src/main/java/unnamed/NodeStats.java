/*
 * Per-node animation and timing record that NodeList attaches to every node it creates; the add
 * methods start hits at 3.
 */
package unnamed;

public class NodeStats 
{
	public int left;

	public int top;

	public int startTime;

	public int activeTime;

	public int frameTime;

	public int endTime;

	public int offsetX;

	public int offsetY;

	public short dataOffset;

	public byte state;

	public byte animation;

	public byte flags;

	public byte framesLeft;

	public byte baseAnimation;
	
	public byte hits;
}
