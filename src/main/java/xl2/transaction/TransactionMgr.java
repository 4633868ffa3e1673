/*
 * Tracks which transaction each thread uses: its joined transaction if any, else one global
 * transaction. The static begin, commit and abort look up that transaction and delegate to it,
 * throwing TransactionRequiredException when there is none.
 */
package xl2.transaction;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class TransactionMgr
{
  protected static Transaction GlobalTransaction = null;
  /**
   * A Thread key that becomes unreachable drops its entry without leave; the synchronized wrapper
   * guards concurrent access.
   */
  protected static Map ThreadMap = Collections.synchronizedMap(new WeakHashMap());

  public static void abort()
  {
    Transaction transaction = currentTransaction();

    if (transaction == null)
    {
      throw new TransactionRequiredException();
    }

    transaction.abort();
  }

  public static void begin()
  {
    Transaction transaction = currentTransaction();

    if (transaction == null)
    {
      throw new TransactionRequiredException();
    }

    transaction.begin();
  }

  public static void commit()
  {
    Transaction transaction = currentTransaction();

    if (transaction == null)
    {
      throw new TransactionRequiredException();
    }

    transaction.commit();
  }

  public static Transaction currentTransaction()
  {
    Transaction transaction = (Transaction) ThreadMap.get(Thread.currentThread());

    if (transaction == null)
    {
      return getGlobal();
    }

    return transaction;
  }

  public static Transaction getGlobal()
  {
    return GlobalTransaction;
  }

  public static void setGlobal(Transaction transaction)
  {
    GlobalTransaction = transaction;
  }

  protected static void join(Transaction transaction)
  {
    ThreadMap.put(Thread.currentThread(), transaction);
  }

  protected static void leave(Transaction transaction)
  {
    Thread thread = Thread.currentThread();

    // Only the thread's own binding is removed, so leaving a transaction it never joined changes
    // nothing.
    if (ThreadMap.get(thread) == transaction)
    {
      ThreadMap.remove(thread);
    }
  }
}
