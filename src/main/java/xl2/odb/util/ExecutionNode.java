package xl2.odb.util;

//
// Node in a Queue linked list.
//
class ExecutionNode
{
  /**
   * Link to the node queued after this one; null at the tail.
   */
  public ExecutionNode NextNode = null;

  /**
   * Set by dequeue, under this node's lock, when the thread waiting on this node may run; a
   * notify that comes before that thread waits is not lost.
   */
  public boolean NotifiedBoolean = false;

  public ExecutionNode()
  {}
}
