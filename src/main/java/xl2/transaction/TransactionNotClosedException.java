/*
 * Thrown by begin when the transaction is open or mid-transition, keeping that transaction for the
 * handler; the one-argument form carries no message.
 */
package xl2.transaction;

public class TransactionNotClosedException extends TransactionException
{
  protected Transaction TheTransaction = null;

  public TransactionNotClosedException(Transaction transaction)
  {
    TheTransaction = transaction;
  }

  public TransactionNotClosedException(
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
