package xl2.odb.util;

//
// Thread safe Queue with a linked list.
//
public class ExecutionQueue
{
  protected Thread CurrentThread = null;
  protected int DepthInt = 0;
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
    // it; each is counted, so that only the outermost dequeue releases the queue.
    if (Thread.currentThread() == CurrentThread)
    {
      DepthInt++;
      return;
    }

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
    // node. An interrupt does not end the wait; it is kept for the caller once the queue is held.
    boolean interrupted = false;

    synchronized (nodeCurrent)
    {
      while (!nodeCurrent.NotifiedBoolean)
      {
        try
        {
          nodeCurrent.wait();
        }
        catch (InterruptedException e)
        {
          interrupted = true;
        }
      }

      CurrentThread = Thread.currentThread();
    }

    if (interrupted)
    {
      Thread.currentThread().interrupt();
    }
  }

public void dequeue()
{
  // Only the current holder releases, and only from its outermost enqueue; a call from any other
  // thread does nothing.
  if (Thread.currentThread() == CurrentThread)
  {
    if (DepthInt > 0)
    {
      DepthInt--;

      return;
    }

    CurrentThread = null;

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
