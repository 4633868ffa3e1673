/*
 * Presents the values of a SkipMap as a collection read through the map's entry set rather than
 * copied. Iteration runs between that entry set's floor and ceiling nodes; contains and remove
 * scan linearly with equals, while clear and size go straight to the map.
 */
package xl2.collections;

class ValueCollection
	extends java.util.AbstractCollection
	implements java.io.Externalizable
{
	public ValueCollection()
	{
		super();
	}

	/**
		view over the values of newMap
	*/
	public ValueCollection(SkipMap newMap)
	{
		super();

		TheMap=newMap;
	}

	public void clear()
	{
		TheMap.clear();
	}

	public boolean contains(Object theValue)
	{
		java.util.Iterator i=iterator();

		while (i.hasNext())
		{
			if (i.next().equals(theValue))
			{
				return true;
			}
		}

		return false;
	}

	public java.util.Iterator iterator()
	{
		// get Floor and Ceiling of TheMap & pass them both to iterator
		SubSkipSet es=(EntrySet)TheMap.entrySet();

		// Passing the backing set lets the iterator compare against that set's change count.
		return new SkipValueIterator(es.getSet(),es.floor(),es.ceiling());
	}

	/**
		externalization method
	*/
	public void readExternal(java.io.ObjectInput theObjectInput)
		throws java.lang.ClassNotFoundException, java.io.IOException
	{
		TheMap=(SkipMap)theObjectInput.readObject();
	}

	public boolean remove(Object theValue)
	{
		// Only the first equal value found in key order is removed; later duplicates stay.
		java.util.Iterator i=iterator();

		while (i.hasNext())
		{
			if (i.next().equals(theValue))
			{
				i.remove();

				return true;
			}
		}

		return false;
	}

	public int size()
	{
		return TheMap.size();
	}

	/**
		externalization method
	*/
	public void writeExternal(java.io.ObjectOutput theObjectOutput)
		throws java.io.IOException
	{
		theObjectOutput.writeObject(TheMap);
	}

	protected SkipMap TheMap=null;
}
