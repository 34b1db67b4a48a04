/*
 * Keeps ListNode objects in a singly linked list with head and tail pointers, either appended at
 * the end or inserted in ascending key order. The create and add methods build a node with fresh
 * NodeStats, clear its velocity and link it. unlink and remove detach a node, using findPrevious
 * to locate its predecessor.
 */
package unnamed;

public final class NodeList {

	public ListNode head = null;

	public ListNode tail = null;

	public int count;

	public final void append(ListNode toAppend)
	{
	    toAppend.velX = 0;
	    toAppend.velY = 0;
	    if (head == null)
	    {
	        head = toAppend;
	        tail = head;
	        head.next = null;
	    }
	    else
	    {
	    	tail.next = toAppend;
	        toAppend.next = null;
	        tail = toAppend;
	    }
	}

	public final ListNode createNode(int x, int y, int type, Actor actor)
	{
		ListNode node;
		node = new ListNode();
		node.flags = (byte)type;
		node.key = x;
		node.value = (short)y;
	    node.actor = actor;
	    node.stats = new NodeStats();
	    node.stats.state = 0;
	   
	    insertSorted(node);
	    
	    return node;
	}

	public final ListNode addAppended( int x, int y, int type, int animation, int startTime, Actor actor )
	{
		ListNode node;
		node = new ListNode();
	    node.flags = (byte)type;
	    node.key = x;
	    node.value = (short)y;
	    node.velX = 0;
	    node.velY = 0;
	    node.actor = actor;
	    node.stats = new NodeStats();
	    node.stats.hits = 3;
	    GameCanvas.initSprite( 0, 0, animation, type, startTime, node );

	    append( node );
	    return node;
	}

	public final ListNode addSorted( int x, int y, int type, int animation, int startTime, Actor actor)
	{
		ListNode node;
		node = new ListNode();
	    node.flags = (byte)type;
	    node.key = x;
	    node.value = (short)y;
	    node.velX = 0;
	    node.velY = 0;
	    node.actor = actor;

	    node.stats = new NodeStats();
	    node.stats.hits = 3;

	    GameCanvas.initSprite( 0, 0, animation, type, startTime, node);


	    insertSorted( node );
	    return node;
	}

	/**
	 * The new node goes before the first node whose key is not smaller, so it precedes equal keys;
	 * e.g. keys 2,5,9 with 7 stop at 9 and link 5,7,9, while 12 runs past the tail and becomes the
	 * new tail.
	 */
	private void insertSorted(ListNode toInsert)
	{
		toInsert.velX = 0;
		toInsert.velY = 0;
		if (head == null)
		{
		    head = toInsert;
		    tail = toInsert;
		    head.next = null;
		    return;
		}
		if (head.key >= toInsert.key)
		{
		    toInsert.next = head;
		    head = toInsert;
		    return;
		}
		ListNode node = head;
		ListNode nodePrev = head;
		while (toInsert.key > node.key)
		{
		    if (node.next == null)
		    {
		        break;
		    }
		    node = node.next;
		    // nodePrev stays on head for the first step, so after that it trails node by exactly
		    // one.
		    if( node != head.next )
		    	nodePrev = nodePrev.next ;
		}

		if (node == tail)
		{
			if( toInsert.key  > node.key )
			{
		    	tail = toInsert;
		    	node.next = toInsert;
		    	toInsert.next = null;
			}
			else
			{
				toInsert.next = tail;
				nodePrev.next = toInsert;
			}
		}
		else
		{
		    toInsert.next = node ;
		    nodePrev.next = toInsert;
		}
	}

	/**
	 * Returns null for null input, an empty list, the head itself, or when the walk reaches the
	 * tail without finding toFind as a next node.
	 */
	public final ListNode findPrevious( ListNode toFind )
	{
	    if (toFind == null)
	    {
	        return null;
	    }
	    ListNode prev;
		if ((prev =  head) == null)
	    {
	        return null;
	    }
	    if (prev == toFind)
	    {
	        return null;
	    }
	    while (prev.next != toFind)
	    {
	        if ((prev =  prev.next) == tail)
	        {
	            return null;
	        }
	    }
	    return prev;
	}

	public final ListNode unlink( ListNode toRemove )
	{
	    ListNode prev = findPrevious(toRemove);
	    // Head and tail are matched by identity; a node matching neither, with no predecessor
	    // found, leaves the list unchanged.
	    if (toRemove == head)
	    {
	        if (toRemove == tail)
	        {
	            head = null;
	            tail = null;
	        }
	        else
	        {
	            head = toRemove.next;
	        }
	    }
	    else if (toRemove == tail)
	    {
	    	tail = prev;
	        prev.next = null;
	    }
	    else if( prev != null )
	    {
	        prev.next = toRemove.next;
	    }
	    return prev;
	}

	public final ListNode remove( ListNode toRemove )
	{
		// The removed node keeps its next pointer; only its stats reference is dropped.
		ListNode prev = unlink(toRemove);
		if (toRemove.stats!= null)
			toRemove.stats = null;
	    return prev;
	}

	public final void clear()
	{
	    // Only the ends are dropped; detached nodes keep their next links, and count is left as it
	    // was.
	    head = null;
	    tail = null;
	}
	
}
