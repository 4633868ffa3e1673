/*
 * Unchecked base of the transaction exceptions, able to wrap a cause through NestedException.
 */
package xl2.transaction;

import xl2.util.NestedException;

public class TransactionException extends NestedException
{
  public TransactionException()
  {}

  public TransactionException(String string)
  {
    super(string);
  }

  public TransactionException(Exception exception)
  {
    super(exception);
  }
}
