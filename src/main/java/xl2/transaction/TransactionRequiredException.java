/*
 * Thrown by TransactionMgr when neither a thread nor global transaction is set.
 */
package xl2.transaction;

public class TransactionRequiredException extends TransactionException
{
  public TransactionRequiredException()
  {}
}
