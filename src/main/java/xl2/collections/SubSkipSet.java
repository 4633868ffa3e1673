package xl2.collections;

import xl2.collections.node.SkipNode;

/**
	SubSkipSet class
*/
class SubSkipSet
	extends java.util.AbstractSet
	implements java.io.Externalizable, java.util.SortedSet
{
	public SubSkipSet()
	{
		super();
	}

	/**
		view over the whole of theSet
	*/
	public SubSkipSet(SkipSet theSet)
	{
		this(theSet,null,null);
	}

	public SubSkipSet(SkipSet theSet,Object theFromKey,Object theToKey)
	{
		super();

		if (theSet==null)
		{
			throw new java.lang.NullPointerException("Null skip structure.");
		}

		// getSet() returns the set itself for a SkipSet, so this view always points at the backing
		// structure.
		TheSet=theSet.getSet();

		FromObject=theFromKey;
		ToObject=theToKey;
	}

	public boolean add(Object theKey)
	{
		if (inRange(theKey))
		{
			return TheSet.add(theKey);
		}

		return false;
	}

	public void clear()
	{
		java.util.Iterator theIterator=iterator();

		while (theIterator.hasNext())
		{
			theIterator.next();
			theIterator.remove();
		}

		// Removes through the iterator so the backing set's size and ModInt change too. Syncing
		// ModInt marks the zero count as current for size().
		ModInt=TheSet.ModInt;
		SizeLong=0;
	}

	public java.util.Comparator comparator()
	{
		return TheSet.comparator();
	}

	public boolean contains(Object theKey)
	{
		if (inRange(theKey))
		{
			return TheSet.contains(theKey);
		}

		return false;
	}

	public Object first()
	{
		SkipNode n=TheSet.floor(FromObject);

		// Null when no node lies in the view, as SkipSet answers when empty.
		if ((n==null) || !inRange(n.getKey()))
		{
			return null;
		}

		return n.getKey();
	}

	public java.util.SortedSet headSet(Object theToKey)
	{
		if (!inBounds(theToKey))
		{
			throw new IllegalArgumentException("Element out of range.");
		}

		return new SubSkipSet(TheSet,FromObject,theToKey);
	}

	public java.util.Iterator iterator()
	{
		// ISSUE what if add to head and tail after calling iterator
		// solution is always use ceiling and floor in SubMap since can't
		// save copies of node when testing against changes
		return new SkipValueIterator(getSet(),floor(),ceiling());
	}

	public Object last()
	{
		// A null ToObject makes predecessor() return the last node of the whole set.
		SkipNode n=TheSet.predecessor(ToObject);

		if ((n==null) || !inRange(n.getKey()))
		{
			return null;
		}

		return n.getKey();
	}

	public long longSize()
	{
		return SizeLong;
	}

	/**
		externalization method
	*/
	public void readExternal(java.io.ObjectInput theObjectInput)
		throws java.lang.ClassNotFoundException, java.io.IOException
	{
		TheSet=(SkipSet)theObjectInput.readObject();

		FromObject=theObjectInput.readObject();
		ToObject=theObjectInput.readObject();

		ModInt=theObjectInput.readInt();
		SizeLong=theObjectInput.readLong();
	}

	public boolean remove(Object theKey)
	{
		if (inRange(theKey))
		{
			// Only a current count is kept valid without a recount; a stale one is left to size().
			boolean current=(ModInt==TheSet.ModInt);

			if (TheSet.remove(theKey))
			{
				if (current)
				{
					SizeLong--;
					ModInt=TheSet.ModInt;
				}

				return true;
			}
		}

		return false;
	}

	public int size()
	{
		// An unbounded view delegates. A bounded one recounts only when the count is unset
		// (negative) or the backing set changed.
		if ((FromObject!=null) || (ToObject!=null))
		{
			// retraverse if needed
			if ((SizeLong<0) || (ModInt!=TheSet.ModInt))
			{
				SizeLong=0;
				ModInt=TheSet.ModInt;

				SkipNode n=TheSet.floor(FromObject);

				if (n==null)
				{
					return 0;
				}

				if (!inRange(n.getKey()))
				{
					return 0;
				}

				SkipNode l=TheSet.ceiling(ToObject);

				// Counts the nodes from n up to, but not including, the first node not below
				// ToObject.
				while (n!=l)
				{
					n=n.Next[0];

					SizeLong++;
				}
			}
		}
		else
		{
			// full view can use the backing set's size
			return TheSet.size();
		}

		if (SizeLong>Integer.MAX_VALUE)
		{
			return Integer.MAX_VALUE;
		}

		return (int)SizeLong;
	}

	public java.util.SortedSet subSet(Object theFromKey,Object theToKey)
	{
		if (!inBounds(theFromKey))
		{
			throw new IllegalArgumentException("From out of range.");
		}

		if (!inBounds(theToKey))
		{
			throw new IllegalArgumentException("To out of range.");
		}

		// Null bounds are open, so only two given keys can be out of order.
		if ((theFromKey!=null) && (theToKey!=null) && (TheSet.compare(theFromKey,theToKey)>0))
		{
			throw new IllegalArgumentException("From is greater than To.");
		}

		return new SubSkipSet(TheSet,theFromKey,theToKey);
	}

	public java.util.SortedSet tailSet(Object theFromKey)
	{
		if (!inBounds(theFromKey))
		{
			throw new IllegalArgumentException("Element out of range.");
		}

		return new SubSkipSet(TheSet,theFromKey,ToObject);
	}

	/**
		externalization method
	*/
	public void writeExternal(java.io.ObjectOutput theObjectOutput)
		throws java.io.IOException
	{
		theObjectOutput.writeObject(TheSet);

		theObjectOutput.writeObject(FromObject);
		theObjectOutput.writeObject(ToObject);

		theObjectOutput.writeInt(ModInt);
		theObjectOutput.writeLong(SizeLong);
	}

	/**
		returns node which key greater than or equal to ToObject
	*/
	protected SkipNode ceiling()
	{
		return TheSet.ceiling(ToObject);
	}

	/**
		returns node which key greater than or equal to theKey
	*/
	protected SkipNode ceiling(Object theKey)
	{
		return TheSet.ceiling(theKey);
	}

	/**
		returns first node which key is greater than or equal to FromObject
	*/
	protected SkipNode floor()
	{
		return TheSet.floor(FromObject);
	}

	/**
		returns first node which key is greater than or equal to theKey
	*/
	protected SkipNode floor(Object theKey)
	{
		return TheSet.floor(theKey);
	}

	/**
		Returns the backing set.  Allows objects that encapsulate a set to
		retrieve the backing set without being aware of the actual class.
	*/
	protected SkipSet getSet()
	{
		return TheSet;
	}

	/**
		true when theKey can bound a view inside this one: within the range or equal to the to bound
	*/
	protected boolean inBounds(Object theKey)
	{
		return inRange(theKey) || ((ToObject!=null) && (TheSet.compare(theKey,ToObject)==0));
	}

	/**
		true when theKey lies within the view: the from bound included, the to bound left out
	*/
	protected boolean inRange(Object theKey)
	{
		return (
				(
					(FromObject==null)
					||
					(TheSet.compare(theKey,FromObject)>=0)
				)
				&&
				(
					(ToObject==null)
					||
					(TheSet.compare(theKey,ToObject)<0)
				)
			);
	}

	/**
		number of changes for detecting concurrent modifications any some internal uses
	*/
	protected int ModInt=0;

	/**
		lower bounds
	*/
	protected Object FromObject;

	/**
		cached number of values in range, negative when not yet counted
	*/
	protected long SizeLong=-1L;

	/**
		backing data
	*/
	protected SkipSet TheSet=null;

	/**
		upper bounds
	*/
	protected Object ToObject;
}
