package unnamed;

public class NodeStats 
{
	public int left;

	public int top;

	public int right;

	public int bottom;

	public int centerX;

	public int centerY;

	public int offsetX;

	public int offsetY;

	public short angle;

	public byte state;

	public byte frame;

	public byte layer;

	public byte group;

	public byte kind;
	
	public byte mode;
}
