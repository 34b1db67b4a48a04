/*
 * Node of NodeList's singly linked chain, ordered by key.
 */
package unnamed;

public class ListNode 
{
	public int key;

	public short value;

	public short velX;

	public short velY;

	public byte flags;

	public Actor actor;

	public NodeStats stats;

	public ListNode next;
}
