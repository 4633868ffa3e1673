/*
 * Thrown by abort when doAbort fails, after STATUS_ABORT_FAILED is set.
 */
package xl2.transaction;

public class AbortFailedException extends TransactionAbortedException
{
  public AbortFailedException(
    Transaction   transaction,
    Exception     exception
  )
  {
    super(transaction, exception);
  }
}
