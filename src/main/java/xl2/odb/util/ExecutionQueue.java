package xl2.odb.util;

//
// Thread safe Queue with a linked list.
//
public class ExecutionQueue
{
  protected Thread CurrentThread = null;
  protected ExecutionNode HeadNode = null;
  protected int SizeInt = 0;
  protected ExecutionNode TailNode = null;

  public ExecutionQueue()
  {}

//
// Block until top of the queue.
//
  public void enqueue()
  {
    // A thread that already holds the queue returns at once, so nested enqueue calls do not block
    // it.
    if (Thread.currentThread() == CurrentThread)
    {
      return;
    }

    Object oLock = null;
    ExecutionNode nodeCurrent = null;

    synchronized (this)
    {
      SizeInt++;

      // The first caller into an empty queue runs at once; each later caller parks on its own
      // node.
      if (SizeInt == 1)
      {
        CurrentThread = Thread.currentThread();

        return;
      }

      nodeCurrent = new ExecutionNode();

      if (TailNode == null)
      {
        TailNode = nodeCurrent;
        HeadNode = nodeCurrent;
      }
      else
      {
        TailNode.NextNode = nodeCurrent;
        TailNode = nodeCurrent;
      }
    }

    // Waits on the node outside the queue lock, so dequeue can take that lock and notify this
    // node.
    synchronized (nodeCurrent)
    {
      try
      {
        while (!nodeCurrent.NotifiedBoolean)
        {
          nodeCurrent.wait();
        }

        CurrentThread = Thread.currentThread();
      }
      catch (Exception e)
      {}
    }
  }

public void dequeue()
{
  // Only the current holder releases; a call from any other thread does nothing.
  if (Thread.currentThread() == CurrentThread)
  {
    CurrentThread = null;

    Object oLock = null;
    ExecutionNode nodeNext = null;

    synchronized (this)
    {
      SizeInt--;

      if ((nodeNext = HeadNode) == null)
      {
        return;
      }

      HeadNode = nodeNext.NextNode;

      if (HeadNode == null)
      {
        TailNode = null;
      }
    }

    synchronized (nodeNext)
    {
      nodeNext.NotifiedBoolean = true;
      nodeNext.notify();
    }
  }
}

public synchronized int size()
{
  return SizeInt;
}
}
