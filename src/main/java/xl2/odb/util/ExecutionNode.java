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

  public ExecutionNode()
  {}
}
