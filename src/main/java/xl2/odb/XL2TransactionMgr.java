package xl2.odb;

import xl2.transaction.TransactionMgr;
import xl2.transaction.TransactionRequiredException;

/**
 * XL2TransactionMgr is a wrapper for TransactionMgr so that people don't
 * have to deal with casting every single thing all the time.
 *
 * @see xl2.transaction.TransactionMgr
 */

public class XL2TransactionMgr {

/**
 * The lock types.
 *
 * @see XL2Transaction
 */

public static int READ = 0;
/**
 * These values are passed unchanged to XL2Transaction.lock, so they must match XL2Transaction.READ
 * and WRITE.
 */
public static int WRITE = 1;

/**
 * Aborts the current transaction.
 *
 * @see TransactionMgr
 */

public static void abort() {
  TransactionMgr.abort();
}

/**
 * Begins a transaction.
 */

public static void begin() {
  TransactionMgr.begin();
}

/**
 * Commits the current transaction.
 *
 * @see TransactionMgr
 */

public static void commit() {
  TransactionMgr.commit();
}

/**
 * Returns the current transaction or null if none are running.
 *
 * @return the current running transaction.
 * @see TransactionMgr
 */

public static XL2Transaction currentTransaction() {
  // If the current transaction isn't an XL2Transaction, the cast throws ClassCastException.
  return (XL2Transaction)TransactionMgr.currentTransaction();
}

/**
 * Returns the global or default transaction.
 *
 * @return the current running global transaction.
 * @see TransactionMgr
 */

public static XL2Transaction getGlobal() {
  return (XL2Transaction)TransactionMgr.getGlobal();
}

/**
 * Locks the object within this transaction.
 *
 * @param object the target.
 * @param type the lock type.
 */

public static void lock(Object object, int type) {
  XL2Transaction tx = currentTransaction();
  // Without a running transaction, a TransactionRequiredException is thrown rather than a
  // NullPointerException.
  if (tx == null) throw new TransactionRequiredException();
  tx.lock(object, type);
}

/**
 * Sets a read lock on the specified object within this transaction.
 *
 * @param object the target.
 * @throws TransactionRequiredException if there is no active transaction.
 */

public static void readLock(Object object) {
  lock(object, READ);
}

/**
 * Sets the global or default transaction.
 *
 * @param tx the transaction to be set as the global default.
 * @see TransactionMgr
 */

public static void setGlobal(XL2Transaction tx) {
  TransactionMgr.setGlobal(tx);
}

/**
 * Sets a write lock on the specified object within this transaction.
 *
 * @param object the target.
 * @throws TransactionRequiredException if there is no active transaction.
 */

public static void writeLock(Object object) {
  lock(object, WRITE);
}

}
