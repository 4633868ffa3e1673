/*
 * Walks a skip set's nodes like SkipNodeIterator, with the same stop node, fail-fast check and
 * removal by key, but hands back each node's key instead of the node.
 */
package xl2.collections;

import xl2.collections.node.SkipNode;

 /*
*************************************************************************
** SkipKeyIterator
**  An iterator over the keys of a skip set's nodes.
*************************************************************************
*/
class SkipKeyIterator
    extends SkipNodeIterator
{
  public SkipKeyIterator () {
    super();
  }
  
  public SkipKeyIterator (SkipSet the_set,
                 SkipNode the_next_node,
                 SkipNode the_stop_node) {
    super(the_set,the_next_node,the_stop_node);
  }

  public Object next() {
    if (NextNode == FirstExcludedNode) {
      throw (new java.util.NoSuchElementException());
    }
    // Compares against the set's modification count taken at construction.
    if ((MySet.ModInt != ModInt) && (FailFastBoolean)) {
      throw (new java.util.ConcurrentModificationException());
    }
    LastNode=NextNode;
    // The level-0 link joins every node in order.
    NextNode=NextNode.Next[0];
    return(LastNode.getKey());
  }
}
