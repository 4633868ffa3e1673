/*
 * Yields node values by following level-0 links from a start node until the excluded node, which
 * may be null to mean the end of the list.
 */
package xl2.collections;

import xl2.collections.node.SkipNode;

/**
	SkipNodeIterator subclass
*/
class SkipValueIterator
	extends SkipNodeIterator
{
	public SkipValueIterator()
	{
		super();
	}

	public SkipValueIterator(SkipSet theSet,SkipNode firstNode,SkipNode firstExcludedNode)
	{
		super(theSet,firstNode,firstExcludedNode);
	}

	public Object next()
	{
		if (NextNode==FirstExcludedNode)
		{
			throw new java.util.NoSuchElementException();
		}

		// The end test comes first, so exhaustion is reported even after a change.
		if ((MySet.ModInt!=ModInt) && (FailFastBoolean))
		{
			throw new java.util.ConcurrentModificationException();
		}

		LastNode=NextNode;
		NextNode=NextNode.Next[0];

		return LastNode.getValue();
	}
}
