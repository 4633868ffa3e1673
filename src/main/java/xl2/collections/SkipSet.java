package xl2.collections;

import xl2.collections.node.SkipMapNode;
import xl2.collections.node.SkipNode;

/**
	SkipSet class
*/
public class SkipSet
	extends java.util.AbstractSet
	implements java.io.Externalizable, java.util.SortedSet
{
	public SkipSet()
	{
		this(null,null);
	}

	public SkipSet(java.util.Collection theCollection)
	{
		this(theCollection,null);
	}

	public SkipSet(java.util.Collection theCollection,java.util.Comparator theComparator)
	{
		super();

		// add() below orders keys through compare(), which reads TheComparator, so it has to be
		// set before any element is added.
		TheComparator=theComparator; // must be first

		// never define a level of zero entries
		addLevel();
		addLevel();
		addLevel();
		addLevel();

		if (theCollection!=null)
		{
			java.util.Iterator i=theCollection.iterator();

			while (i.hasNext())
			{
				add(i.next());
			}
		}
	}

	public SkipSet(java.util.Comparator theComparator)
	{
		this(null,theComparator);
	}

	public SkipSet(java.util.SortedSet theSortedSet)
	{
		this(theSortedSet,theSortedSet.comparator());
	}

	/**
		adds theKey unless it is null or already present
	*/
	public boolean add(Object theKey)
	{
		if (theKey==null)
		{
			return false;
		}

		SkipNode[] predecessors=predecessors(theKey);
		SkipNode next=nextNode(predecessors);

		// A node is appended only if no equal key follows the level-0 predecessor. A null
		// predecessors[0] means no stored key sorts below theKey, so the first node may be equal.
		if ((next==null) || (compare(next.Key,theKey)!=0))
		{
			append(predecessors,new SkipNode(levels(),theKey));

			return true;
		}

		return false;
	}

	/**
		returns the key following theKey, or null
	*/
	public Object after(Object theKey)
	{
		SkipNode n=successor(theKey);

		if (n==null)
		{
			return null;
		}

		return n.Key;
	}

	/**
		returns the key preceding theKey, or null
	*/
	public Object before(Object theKey)
	{
		SkipNode n=predecessor(theKey);

		if (n==null)
		{
			return null;
		}

		return n.Key;
	}

	public void clear()
	{
		// Rebuilds the same five-level start as the constructor. The ModInt bump makes open
		// iterators fail fast and makes sub-sets recount.
		Levels=new SkipNode[1];
		Levels[0]=null;

		addLevel();
		addLevel();
		addLevel();
		addLevel();

		SizeLong=0L;
		ModInt++;
	}

	public java.util.Comparator comparator()
	{
		return TheComparator;
	}

	public boolean contains(Object theKey)
	{
		if (theKey==null)
		{
			return false;
		}

		return (nodeOf(theKey)!=null);
	}

	/**
		returns the first value, or null when empty
	*/
	public Object first()
	{
		if (Levels[0]==null)
		{
			return null;
		}

		return Levels[0].getValue();
	}

	public java.util.Iterator iterator()
	{
		return new SkipValueIterator(this,Levels[0],null);
	}

	public java.util.SortedSet headSet(Object theKey)
	{
		return new SubSkipSet(this,null,theKey);
	}

	/**
		returns the last value, or null when empty
	*/
	public Object last()
	{
		SkipNode theNode=lastNode();

		if (theNode!=null)
		{
			return theNode.getValue();
		}

		return null;
	}

	public long longSize()
	{
		return SizeLong;
	}

	/**
		prints the level count and key of each node
	*/
	public void print()
	{
		SkipNode n=Levels[0];

		System.out.println("[level] key.toString()");

		while (n!=null)
		{
			System.out.print('[');
			System.out.print(n.Next.length);
			System.out.print(']');
			System.out.print(' ');

			System.out.println(n.Key.toString());

			n=n.Next[0];
		}
	}

	/**
		externalization method
	*/
	public void readExternal(java.io.ObjectInput theObjectInput)
		throws java.lang.ClassNotFoundException, java.io.IOException
	{
		// The comparator is restored before any add so keys are ordered as they were written.
		// Elements are added to whatever levels already exist.
		TheComparator=(java.util.Comparator)theObjectInput.readObject();

		long l=theObjectInput.readLong();

		// Runs exactly l times; a count of zero or less adds nothing. A map's node comes back
		// with its value.
		while (--l>=0)
		{
			if (theObjectInput.readBoolean())
			{
				put(theObjectInput.readObject(),theObjectInput.readObject());
			}
			else
			{
				add(theObjectInput.readObject());
			}
		}
	}

	public boolean remove(Object theKey)
	{
		return (removeKey(theKey)!=null);
	}

	/**
		populates a set with n integers and prints the timing and level distribution
	*/
	public static void test(int n)
	{
		SkipSet set=new SkipSet();

		long start=System.currentTimeMillis();

		while (--n>=0)
		{
			set.add(new Integer(n));
		}

		System.out.println("Time to populate set: "+(System.currentTimeMillis()-start));

		SkipNode skipNode=set.Levels[0];

		int[] theLevelCounts=new int[set.Levels.length];

		n=theLevelCounts.length;

		while (--n>=0)
		{
			theLevelCounts[n]=0;
		}

		while (skipNode!=null)
		{
			theLevelCounts[skipNode.Next.length-1]++;

			skipNode=skipNode.Next[0];
		}

		n=theLevelCounts.length;

		while (--n>=0)
		{
			System.out.println("Level "+n+" entries = "+theLevelCounts[n]);
		}
	}

	public int size()
	{
		// Clamped so huge sets still answer; longSize() gives the exact count.
		if (SizeLong>Integer.MAX_VALUE)
		{
			return Integer.MAX_VALUE;
		}

		return (int)SizeLong;
	}

	public java.util.SortedSet subSet(Object theFromKey,Object theToKey)
	{
		return new SubSkipSet(this,theFromKey,theToKey);
	}

	public java.util.SortedSet tailSet(Object theKey)
	{
		return new SubSkipSet(this,theKey,null);
	}

	/**
		externalization method
	*/
	public void writeExternal(java.io.ObjectOutput theObjectOutput)
		throws java.io.IOException
	{
		theObjectOutput.writeObject(TheComparator);

		java.util.Iterator i=new SkipNodeIterator(this,Levels[0],null);

		// Format is comparator, long count, then for each node in order whether it is a map's,
		// its key and a map's value; readExternal reads them back in that order.
		theObjectOutput.writeLong(SizeLong);

		while (i.hasNext())
		{
			SkipNode n=(SkipNode)i.next();

			theObjectOutput.writeBoolean(n instanceof SkipMapNode);
			theObjectOutput.writeObject(n.getKey());

			if (n instanceof SkipMapNode)
			{
				theObjectOutput.writeObject(n.getValue());
			}
		}
	}


	// not intended to be called when theKey already exists
	protected void append(SkipNode[] predecessors,SkipNode theNewNode)
	{
		int n=0,z=theNewNode.Next.length;

		// predecessors() leaves nulls only in the top levels, so once one is null every higher one
		// is too. Lower levels splice after their predecessor, higher ones at the level head.
		while ((n<z) && (predecessors[n]!=null))
		{
			// insert into middle of levels
			theNewNode.Next[n]=predecessors[n].Next[n];
			predecessors[n].Next[n]=theNewNode;

			n++;
		}

		while (n<z)
		{
			// insert at head of levels
			theNewNode.Next[n]=Levels[n];
			Levels[n]=theNewNode;

			n++;
		}

		// Levels are added but never removed. With five levels the 33rd node adds a sixth and
		// raises the threshold to 64.
		if (++SizeLong>MaxNodesForLevel)
		{
			addLevel();
		}

		ModInt++;
	}

	// add an empty top level and recompute the probability increment
	// and the node count that triggers the next level
	protected void addLevel()
	{
		SkipNode[] theNewLevels=new SkipNode[Levels.length+1];
		System.arraycopy(Levels,0,theNewLevels,0,Levels.length);

		theNewLevels[Levels.length]=null;

		Levels=theNewLevels;

		// Spreads 0.7 over the levels, e.g. 0.14 at five levels, so a larger Levels array makes
		// each extra step up only slightly likelier.
		ProbabilityInc=0.7/Levels.length;
		MaxNodesForLevel=(long)java.lang.Math.pow(2.0,Levels.length);
	}

	/**
		returns node which key greater than or equal to theKey
	*/
	protected SkipNode ceiling(Object theKey)
	{
		if (theKey==null)
		{
			return null;
		}

		SkipNode s=predecessor(theKey);

		// No smaller key exists, so the smallest node already satisfies the bound.
		if (s==null)
		{
			return Levels[0];
		}

		return s.Next[0]; // may be null
	}

	// orders by hash code when no comparator is set
	protected int compare(Object o1,Object o2)
	{
		// With no comparator, keys with equal hash codes count as the same key, so only one of
		// them is kept.
		if (TheComparator==null)
		{
			return Integer.compare(o1.hashCode(),o2.hashCode());
		}

		return TheComparator.compare(o1,o2);
	}

	/**
		returns first node which key is greater than or equal to theKey,
		or the first node when theKey is null
	*/
	protected SkipNode floor(Object theKey)
	{
		// A null key means no lower bound, so the view starts at the first node.
		if (theKey==null)
		{
			return Levels[0];
		}

		SkipNode s=predecessor(theKey);

		if (s==null)
		{
			return Levels[0];
		}

		return s.Next[0]; // may be null
	}

	/**
		Returns this set.  Allows objects that encapsulate a set to
		retrieve the backing set without being aware of the actual class.
	*/
	protected SkipSet getSet()
	{
		return this;
	}

	protected SkipNode lastNode()
	{
		int n=Levels.length;

		// Starts from the highest level that has a head; null is returned only when every level is
		// empty.
		SkipNode s=Levels[--n];

		while ((s==null) && (--n>=0))
		{
			s=Levels[n];
		}

		if (s==null)
		{
			return null;
		}

		// walk forward and down to the last node of the lowest level

		while (n>=0)
		{
			if (s.Next[n]==null)
			{
				n--;
			}
			else
			{
				s=s.Next[n];
			}
		}

		return s;
	}

	protected int levels()
	{
		// Height is at least 1 and never above Levels.length. With five levels the chance of each
		// further step is 0.3, 0.44, 0.58, 0.72.
		int l=1;
		double p=0.3;

		while ((l<Levels.length) && (java.lang.Math.random()<p))
		{
			l++;
			p+=ProbabilityInc;
		}

		return l;
	}

	/**
		returns node which key is equal to theKey
	*/
	protected SkipNode nodeOf(Object theKey)
	{
		SkipNode s=predecessor(theKey);

		if (s==null)
		{
			// With no smaller key, only the first node can be equal to theKey.
			if ((Levels[0]!=null) && (compare(Levels[0].Key,theKey)==0))
 			{
				return Levels[0];
			}

			return null;
		}

		if ((s.Next[0]!=null) && (compare(s.Next[0].Key,theKey)==0))
		{
			return s.Next[0];
		}

		return null;
	}

	/**
		returns node with key less than passed key
	*/
	protected SkipNode predecessor(Object theKey)
	{
		if (theKey==null)
		{
			return lastNode();
		}

		int n=Levels.length;
		SkipNode p=null;

		// Finds the highest level whose head is below theKey. Null means nothing is smaller.
		while ((p==null) && (--n>=0))
		{
			if ((Levels[n]!=null) && (compare(Levels[n].Key,theKey)<0))
			{
				p=Levels[n];
			}
		}

		if (p==null)
		{
			return null;
		}

		do
		{
			while ((p.Next[n]!=null) && (compare(p.Next[n].Key,theKey)<0))
			{
				p=p.Next[n];
			}
		}
		while (--n>=0);

		return p; // never null
	}

	/**
		returns array of nodes with keys less than key
	*/
	protected SkipNode[] predecessors(Object theKey)
	{
		int n=Levels.length;

		SkipNode[] predecessors=new SkipNode[n];
		SkipNode p=null;

		// Levels whose head is not below theKey keep a null entry, which append() and removeKey()
		// read as "update the level head". n stays at the level where p was found.
		while ((p==null) && (--n>=0))
		{
			if ((Levels[n]!=null) && (compare(Levels[n].Key,theKey)<0))
			{
				p=Levels[n];
			}
			else
			{
				predecessors[n]=p;
			}
		}

		while (n>=0)
		{
			// p is non-null here, because the loop is entered only after the search above set it.
			while ((p.Next[n]!=null) && (compare(p.Next[n].Key,theKey)<0))
			{
				p=p.Next[n];
			}

			predecessors[n]=p; // never null

			n--;
		}

		return predecessors;
	}

	/**
		stores theValue under theKey, returning the old value or null
	*/
	protected Object put(Object theKey,Object theValue)
	{
		if (theKey==null)
		{
			throw new java.lang.NullPointerException();
		}

		SkipNode[] predecessors=predecessors(theKey);
		SkipNode next=nextNode(predecessors);

		if ((next==null) || (compare(next.Key,theKey)!=0))
		{
			append(predecessors,new SkipMapNode(levels(),theKey,theValue));

			return null;
		}

		// Existing key: the node stays in place and only its value changes.
		return next.setValue(theValue);
	}

	/**
		returns the node following the level-0 predecessor, the first node when there is none
	*/
	protected SkipNode nextNode(SkipNode[] predecessors)
	{
		if (predecessors[0]==null)
		{
			return Levels[0];
		}

		return predecessors[0].Next[0];
	}

	/**
		return the old value
	*/
	protected Object removeKey(Object theKey)
	{
		if (theKey==null)
		{
			return null;
		}

		SkipNode[] predecessors=predecessors(theKey);

		SkipNode n=predecessors[0];

		if (n==null)
		{
			n=Levels[0];
		}
		else
		{
			n=n.Next[0];
		}

		if ((n==null) || (compare(n.Key,theKey)!=0))
		{
			return null;
		}

		// remove at each level if entry is found
		int l=0,z=n.Next.length;

		// Unlinks at the same levels append() linked. A null predecessor means the node is that
		// level's head.
		while ((l<z) && (predecessors[l]!=null))
		{
			predecessors[l].Next[l]=n.Next[l];

			l++;
		}

		while (l<z)
		{
			Levels[l]=n.Next[l];

			l++;
		}

		SizeLong--;
		ModInt++;

		return n.getValue();
	}

	/**
		returns node with key greater than passed key
	*/
	protected SkipNode successor(Object theKey)
	{
		if (theKey==null)
		{
			return Levels[0];
		}

		int n=Levels.length;
		SkipNode s=null;

		while ((s==null) && (--n>=0))
		{
			// Uses <= so nodes equal to theKey are stepped over and the result is strictly
			// greater.
			if ((Levels[n]!=null) && (compare(Levels[n].Key,theKey)<=0))
			{
				s=Levels[n];
			}
		}

		if (s==null)
		{
			// No head at or below theKey, so the first node, if any, is already greater.
			if ((Levels[0]!=null) && (compare(Levels[0].Key,theKey)>0))
 			{
				return Levels[0];
			}

			return null;
		}

		while (true)
		{
			while ((s.Next[n]!=null) && (compare(s.Next[n].Key,theKey)<=0))
			{
				s=s.Next[n];
			}

			// Level 0 has been walked, so s.Next[0] is the first key above theKey.
			if (n<=0)
			{
				return s.Next[0]; // may be null
			}

			n--;
		}
	}

	/**
		head node of each level
	*/
	protected SkipNode[] Levels={null};

	/**
		node count above which a new level is added
	*/
	protected transient long MaxNodesForLevel=0L;

	/**
		number of changes for detecting concurrent modifications any some internal uses
	*/
	protected transient int ModInt=0;

	/**
		increment for probability of a new level at each level
	*/
	protected transient double ProbabilityInc=0.0;

	/**
		total number of values stored
	*/
	protected long SizeLong=0;

	/**
		comparator used for ordering
	*/
	protected java.util.Comparator TheComparator=null;
}
