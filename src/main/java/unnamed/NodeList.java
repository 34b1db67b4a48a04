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

	public final ListNode createNode(int X, int Y, int width, Actor Owner)
	{
		ListNode node;
		node = new ListNode();
		node.flags = (byte)width;
		node.key = X;
		node.value = (short)Y;
	    node.actor = Owner;
	    node.stats = new NodeStats();
	    node.stats.state = 0;
	   
	    insertSorted(node);
	    
	    return node;
	}

	public final ListNode addAppended( int width, int height, int X, int Y, int state, Actor Owner )
	{
		ListNode node;
		node = new ListNode();
	    node.flags = (byte)X;
	    node.key = width;
	    node.value = (short)height;
	    node.velX = 0;
	    node.velY = 0;
	    node.actor = Owner;
	    node.stats = new NodeStats();
	    node.stats.hits = 3;
	    GameCanvas.initSprite( 0, 0, Y, X, state, node );

	    append( node );
	    return node;
	}

	public final ListNode addSorted( int height, int group, int index, int X, int Y, Actor Owner)
	{
		ListNode node;
		node = new ListNode();
	    node.flags = (byte)index;
	    node.key = height;
	    node.value = (short)group;
	    node.velX = 0;
	    node.velY = 0;
	    node.actor = Owner;

	    node.stats = new NodeStats();
	    node.stats.hits = 3;

	    GameCanvas.initSprite( 0, 0, X, index, Y, node);


	    insertSorted( node );
	    return node;
	}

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
		ListNode retVal = unlink(toRemove);
		if (toRemove.stats!= null)
			toRemove.stats = null;
	    return retVal;
	}

	public final void clear()
	{
	    head = null;
	    tail = null;
	}
	
}
