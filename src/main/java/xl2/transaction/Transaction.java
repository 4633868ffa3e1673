/*
 * Contract for a transaction whose lifecycle is read through integer status codes, numbered 0 to 8
 * with distinct values.
 */
package xl2.transaction;

public interface Transaction
{
  int STATUS_ABORTED =          0;
  int STATUS_ABORT_FAILED =     1;
  int STATUS_ABORTING =         2;
  int STATUS_BEGINNING =        3;
  int STATUS_COMMITTED =        4;
  int STATUS_COMMITTING =       5;
  int STATUS_IN_PROGRESS =      6;
  int STATUS_INSTANTIATED =     7;
  int STATUS_MARKED_ABORT =     8;

  public void abort()
    throws AbortFailedException,TransactionNotOpenException;

  public void begin()
    throws TransactionNotClosedException;

  public void commit()
    throws TransactionAbortedException,
           TransactionNotOpenException;

  public int getStatus();

  public boolean isClosed();

  public boolean isOpen();

  /**
   * In AbstractTransaction, join and leave bind and unbind the calling thread through
   * TransactionMgr.
   */
  public void join();

  public void leave();

  public void setAbortOnly()
    throws TransactionNotOpenException;
}
