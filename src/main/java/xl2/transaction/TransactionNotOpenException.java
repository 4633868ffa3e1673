/*
 * Thrown by abort, commit and setAbortOnly when the status forbids them, keeping that transaction;
 * the one-argument form carries no message.
 */
package xl2.transaction;

public class TransactionNotOpenException extends TransactionException
{
  protected Transaction TheTransaction = null;

  public TransactionNotOpenException(Transaction transaction)
  {
    TheTransaction = transaction;
  }

  public TransactionNotOpenException(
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
