/*
 * Runs a transaction through a status state machine: begin, commit and abort each set a
 * transitional status, call a subclass hook, then set the final status or wrap the failure. Closed
 * means instantiated, committed or aborted; open means in progress or marked for abort.
 */
package xl2.transaction;

public class AbstractTransaction implements Transaction
{
  protected int StatusInt = STATUS_INSTANTIATED;

  public AbstractTransaction()
  {}

  public synchronized void abort()
    throws AbortFailedException,
           TransactionNotOpenException
  {
    // ABORT_FAILED, ABORTING, BEGINNING and COMMITTING are neither closed nor open, so abort is
    // allowed from them, for example a second abort after a failed one.
    if (isClosed())
    {
      throw new TransactionNotOpenException(this);
    }

    try
    {
      StatusInt = STATUS_ABORTING;

      doAbort();

      StatusInt = STATUS_ABORTED;

      return;
    }

    catch (Exception e)
    {
      StatusInt = STATUS_ABORT_FAILED;

      throw new AbortFailedException(this, e);
    }
  }

  public synchronized void begin()
    throws TransactionNotClosedException
  {
    // A committed or aborted transaction counts as closed, so it can begin again.
    if (!isClosed())
    {
      throw new TransactionNotClosedException(this);
    }

    try
    {
      StatusInt = STATUS_BEGINNING;

      doBegin();

      StatusInt = STATUS_IN_PROGRESS;

      return;
    }

    catch (TransactionAbortedException e)
    {
      // An abort exception raised by the hook passes through without a second wrap.
      throw e;
    }

    catch (Exception e)
    {
      // If the hook left the status at BEGINNING, the transaction is aborted before the failure is
      // wrapped; if that abort fails, its AbortFailedException escapes instead.
      if (StatusInt == STATUS_BEGINNING)
      {
        abort();
      }

      throw new TransactionAbortedException(this, e);
    }
  }

  public synchronized void commit()
    throws TransactionAbortedException,
           TransactionNotOpenException
  {
    if (!isOpen())
    {
      throw new TransactionNotOpenException(this);
    }

    // A transaction marked with setAbortOnly is never committed: it is aborted and the caller gets
    // TransactionAbortedException.
    if (StatusInt == STATUS_MARKED_ABORT)
    {
      abort();

      throw new TransactionAbortedException(this, "Transaction.setAbortOnly() was called.");
    }

    try
    {
      StatusInt = STATUS_COMMITTING;

      doCommit();

      StatusInt = STATUS_COMMITTED;

      return;
    }

    catch (TransactionAbortedException e)
    {
      throw e;
    }

    catch (Exception e)
    {
      if (StatusInt == STATUS_COMMITTING)
      {
        abort();
      }

      throw new TransactionAbortedException(this, e);
    }
  }

  public int getStatus()
  {
    return StatusInt;
  }

  public boolean isClosed()
  {
    return (StatusInt == STATUS_ABORTED || StatusInt == STATUS_COMMITTED || StatusInt == STATUS_INSTANTIATED);
  }

  public boolean isOpen()
  {
    return (StatusInt == STATUS_IN_PROGRESS || StatusInt == STATUS_MARKED_ABORT);
  }

  public void join()
  {
    TransactionMgr.join(this);
  }

  public void leave()
  {
    TransactionMgr.leave(this);
  }

  public void setAbortOnly()
    throws TransactionNotOpenException
  {
    if (!isOpen())
    {
      throw new TransactionNotOpenException(this);
    }

    // Allowed from IN_PROGRESS or again from MARKED_ABORT; commit then takes the abort path.
    StatusInt = STATUS_MARKED_ABORT;
  }

  protected void doAbort()
  {}

  protected void doBegin()
  {}

  protected void doCommit()
  {}
}
