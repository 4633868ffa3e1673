/*
 * Signals that a transaction ended in abort, keeping the transaction so a handler can query its
 * status; it carries either a wrapped cause or a message.
 */
package xl2.transaction;

public class TransactionAbortedException extends TransactionException
{
  protected Transaction TheTransaction = null;

  public TransactionAbortedException(
    Transaction transaction,
    Exception   exception
  )
  {
    super(exception);
    TheTransaction = transaction;
  }

  public TransactionAbortedException(
    Transaction   transaction,
    String        string
  )
  {
    super(string);
    TheTransaction = transaction;
  }

  public Transaction getTransaction()
  {
    return TheTransaction;
  }
}
