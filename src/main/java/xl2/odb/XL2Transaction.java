package xl2.odb;

import java.util.Iterator;

import xl2.odb.util.HashSet;
import xl2.transaction.AbortFailedException;
import xl2.transaction.AbstractTransaction;
import xl2.transaction.TransactionAbortedException;
import xl2.transaction.TransactionNotClosedException;
import xl2.transaction.TransactionNotOpenException;

/**
 * A transaction on an XL2Database. It keeps track of the read and write
 * locks it holds on objects, saves the written objects to the database when
 * it commits and invalidates them when it aborts. A transaction with a
 * timeout is aborted automatically once it expires.
 */

public class XL2Transaction extends AbstractTransaction {

/**
 * The constants for read locks.
 */

public static int READ = 0;

/**
 * The constants for write locks.
 */

public static int WRITE = 1;

/**
 * The time stamp when the current transaction expires.
 */


protected long ExpiresLong = 0;

/**
 * The read and write lock list.
 */


protected HashSet HandleSet = null;

/**
 * The marker used to indicate read only.
 */


protected boolean ReadOnlyBoolean = false;

/**
 * The set of read locks.
 */


protected HashSet ReadSet = null;

/**
 * The database for this transaction.
 */


protected XL2Database TheXL2Database = null;

/**
 * The transaction timeout value in milli-seconds.
 */


protected long TimeoutLong = 0;

/**
 * The set of write locks.
 */


protected HashSet WriteSet = null;

/**
 * Constructs a XL2Transaction for the specified database.
 *
 * @param db the database for this transaction to work on.
 */


protected XL2Transaction(XL2Database db) {
  // The database must be open before a transaction is created; the new transaction then becomes
  // the current one for this thread.
  super();
  if (db == null) throw new XL2Exception("Null database.");
  if (db.getOpenMode() == XL2Database.NOT_OPEN) throw new DatabaseNotOpenException(db);
  TheXL2Database = db;
  join();
}

/**
 * Aborts the current transaction. All of the locks are released.
 *
 * @throws AbortFailedException if there is a problem aborting this transaction.
 * @throws TransactionNotOpenException whenever this transaction isn't running.
 */


public void abort()
             throws AbortFailedException, TransactionNotOpenException {
  super.abort();
}

/**
 * Begins a transaction. All of the locks are released when
 * the transaction is terminated.
 *
 * @throws TransactionNotClosedException if beginning a transaction from
 * within a transaction.
 */

 
public void begin() throws TransactionNotClosedException {
  super.begin();
}

/**
 * Commits the current transaction. All persistent data changes made in this
 * transaction are saved to the database.
 *
 * @throws TransactionAbortedException if there is a problem committing this
 * transaction.
 * @throws TransactionNotOpenException if trying to commit a transaction that
 * wasn't started.
 */


public void commit()
             throws TransactionAbortedException, TransactionNotOpenException {
  super.commit();
}

/**
 * Returns the database that this transaction works on.
 *
 * @return the database.
 */

 
public XL2Database getDatabase() {
  return TheXL2Database;
}

/**
 * Returns the expiration time stamp for this transaction.
 *
 * @return the timestamp when the transaction expires.
 */

public long getExpiration() {
  return ExpiresLong;
}

/**
 * Returns the timeout value for this transaction. This value in milli-seconds
 * is time from the transactions begin to automatic abort.
 *
 * @return the current transaction timeout value in milli-seconds.
 */

 
public long getTimeout() {
  return TimeoutLong;
}

/**
 * Returns true if the object is semaphored with a read lock.
 *
 * @param object the target of the lock info get.
 * @return true if there is a lock.
 */

 
public static boolean isReadLocked(Object object) {
  // The lock mode is looked up without regard to which transaction holds it; an object without a
  // referent counts as unlocked.
  Referent referent = ReferentMgr.get(object);
  if (referent == null) return false;
  return LockMgr.getLockMode(object, referent.getHandle()) == READ;
}

/**
 * Returns true if this transaction is read only.
 *
 * @return the read only mode of this transaction.
 */


public boolean isReadOnly() {
  return ReadOnlyBoolean;
}

/**
 * Returns true if the object is semaphored with a write lock.
 *
 * @param object target of the lock info get.
 * @return true if there is a write lock.
 */

 
public static boolean isWriteLocked(Object object) {
  Referent r = ReferentMgr.get(object);
  if (r == null) return false;
  return LockMgr.getLockMode(object, r.getHandle()) == WRITE;
}

/**
 * Locks the object with the specified type.
 *
 * @param object the target.
 * @param type the type of lock.
 * @throws InvalidObjectException if this was changed by another transaction.
 * @throws LockNotGrantedException if the lock couldn't be acquired.
 * @throws TransactionNotOpenException if the transaction isn't running.
 */

 
public void lock(Object object, int type)
                 throws InvalidObjectException, LockNotGrantedException,
                        TransactionNotOpenException {
  // A null object is ignored, even when the transaction isn't open.
  if (object == null) return;
  if (!isOpen()) throw new TransactionNotOpenException(this,
                                       "Can't lock: " + String.valueOf(object));
  // A write lock in a read only transaction is refused before any referent is created.
  if ((type == WRITE) && ReadOnlyBoolean)
    throw new LockNotGrantedException(object, LockNotGrantedException.READONLY_TRANSACTION);
  // Lock bookkeeping is serialized across all transactions, so the referent lookup, invalid check
  // and lock sets change together.
  synchronized(XL2Transaction.class) {
    Referent referent = ReferentMgr.get(object);
    // Objects invalidated by an abort that stored them can't be locked again.
    if (InvalidMgr.contains(object)) 
      throw new InvalidObjectException(object);
    if (referent == null) {
      // An object seen for the first time gets a referent so that it has a handle to lock by.
      referent = new Referent(-1, -1, 0, -1, object, TheXL2Database, false);
      ReferentMgr.add(referent);
    }
    if (type == READ) {
      // WriteSet is not created for read only databases; an object in HandleSet is locked already
      if (ReadSet.contains(object) || (WriteSet != null && WriteSet.contains(object))
          || (HandleSet != null && HandleSet.contains(object))) return; 
      LockMgr.lock(object, referent.getHandle(), READ);
      ReadSet.add(object);
    }
    else if (type == WRITE) {
      if (WriteSet.contains(object)) return;
      // An upgraded object leaves the read set, so doClose won't unlock it again; a refused
      // upgrade keeps it there, so its read lock is still released. An object in HandleSet
      // already holds a read lock from saveState, so it is upgraded too.
      if (ReadSet.contains(object) || HandleSet.contains(object)) {
        LockMgr.upgrade(object, referent.getHandle());
        ReadSet.remove(object);
      }
      else LockMgr.lock(object, referent.getHandle(), WRITE);
      WriteSet.add(object);
      // HandleSet holds every write locked object; commit and abort release write locks through
      // it.
      HandleSet.add(object);
    }
  }
}

/**
 * Sets a read lock on the specified object. These are used to prevent objects
 * from being updated to prevent reading inconsistent data.
 *
 * @param object the target.
 */

public void readLock(Object object) {
  lock(object, READ);
}

/**
 * Sets the read only transaction flag.
 *
 * @param readonly if true then the transaction is read only.
 * @throws TransactionNotClosedException if the transaction is open.
 */

public synchronized void setReadOnly(boolean readonly) {
  // The read only flag can't change while the transaction runs.
  if (isOpen()) throw new TransactionNotClosedException(this);
  ReadOnlyBoolean = readonly;
}

/**
 * Sets the timeout for this transaction. When a running transaction times out,
 * the transaction is automatically aborted. If timeout is less than or equal
 * to 0, then a timeout is disabled.
 *
 * @param timeout the transaction timeout in milli-seconds.
 */

public synchronized void setTimeout(long timeout) {
  // On an open transaction this restarts the clock from now; for example, a timeout of 5000 set at
  // time t expires at t + 5000. doBegin recomputes the expiration at each begin.
  TimeoutLong = timeout;
  if (timeout > 0)
       ExpiresLong = System.currentTimeMillis() + timeout;
  else ExpiresLong = 0;
}

/**
 * Tries to lock the object of the specified type.
 *
 * @param object the locak target.
 * @param type the lock type.
 * @return true if the object was locked.
 */

public boolean tryLock(Object object, int type) {
  try { lock(object, type); return true; }
  catch (Exception e) { return false; }
}

/**
 * Sets a write object lock. This prevents two transactions from concurrently
 * modifying an object.
 *
 * @param object the target to lock.
 */

public void writeLock(Object object) {
  lock(object, WRITE);
}

/**
 * Checks if the transaction has timed out and performs an abort if it has
 * expired.
 *
 * @return the expiration time stamp, or 0 if the transaction isn't open.
 */


protected long checkExpiration() {
  // An expiration of 0 means there is no timeout. Only an open transaction is aborted.
  if ((ExpiresLong > 0) && (ExpiresLong <= System.currentTimeMillis()) &&
      (isOpen()))
    abort();
  if (isOpen()) return ExpiresLong;
  return 0;
}

/**
 * Releases the locks, invalidates the stored objects and evicts the
 * referents of this transaction.
 */

protected void doAbort() {
  // The abort runs between enqueue and dequeue on the database's CloseQueue.
  TheXL2Database.CloseQueue.enqueue();
  AbstractTransaction tx = XL2TransactionMgr.currentTransaction();
  // If another transaction is current, this one is joined so its locks are released under it; the
  // other is joined again afterwards only if it is still open.
  if ((tx != this) && (tx != null)) join();
  if (HandleSet != null)
    for (Object object : HandleSet) {
      Referent referent = ReferentMgr.get(object);
      // Stored objects are invalidated so later lock calls on them throw InvalidObjectException.
      if (referent.isStored()) InvalidMgr.add(object);
      LockMgr.unlock(object, referent.getHandle());
      ReferentMgr.evict(referent);
    }
  doClose();
  if ((tx != this) && (tx != null) && (tx.isOpen())) tx.join();
  TheXL2Database.CloseQueue.dequeue();
}

/**
 * Starts the timeout and prepares the lock sets.
 */

protected void doBegin() {
  join();
  if (TimeoutLong > 0) {
    ExpiresLong = System.currentTimeMillis() + TimeoutLong;
    TheXL2Database.TheDaemon.hello();
  }
  else ExpiresLong = 0;
  if (TheXL2Database.getOpenMode() == XL2Database.OPEN_READ_ONLY) ReadOnlyBoolean = true;
  else {
    // The write and handle sets are reused across begins; the read set is fresh each time.
    if (WriteSet == null) WriteSet = new HashSet();
    if (HandleSet == null) HandleSet = new HashSet();
  }
  ReadSet = new HashSet();
  TheXL2Database.addTransaction(this);
}

/**
 * Releases the read locks, clears the lock sets and removes this
 * transaction from the database.
 */

protected void doClose() {
  if (ReadSet != null) {
    for (Object object : ReadSet)
      LockMgr.unlock(object, ReferentMgr.get(object).getHandle());
    ReadSet.clear();
  }
  if (WriteSet != null) WriteSet.clear();
  if (HandleSet != null) HandleSet.clear();
  TheXL2Database.removeTransaction(this);
}

/**
 * Saves the written objects, releases the locks and commits the database.
 * On failure the transaction is aborted.
 */

protected void doCommit() {
  TheXL2Database.CloseQueue.enqueue();
  AbstractTransaction tx = XL2TransactionMgr.currentTransaction();
  try {
    if ((tx != this) && (tx != null)) join();
    boolean change = true;
    if (WriteSet != null) {
      // repeat while objects are still being saved
      while (change && (WriteSet.size() > 0)) {
        change = false;
        for (Iterator i = WriteSet.iterator(); i.hasNext(); ) {
          Object object = i.next();
          Referent referent = ReferentMgr.get(object);
          if (referent.getRefCount() <= 0) continue;
          TheXL2Database.saveObject(referent);
          referent.setStored(true);
          change = true;
          // A saved object leaves the set, so each object is saved only once.
          i.remove();
        }
      }
    }
    if (HandleSet != null)
      for (Object object : HandleSet) {
        Referent referent = ReferentMgr.get(object);
        // Unreferenced stored objects go to the garbage collector; unreferenced objects never
        // stored are evicted without saving. Every lock is released either way.
        if (referent.getRefCount() == 0) {
          if (referent.isStored()) {
            TheXL2Database.TheGarbageCollector.add(referent);
            TheXL2Database.saveState(referent);
          }
          else ReferentMgr.evict(referent);
        }
        else TheXL2Database.saveState(referent);
        LockMgr.unlock(object, referent.getHandle());
      }
    // The database commits only after all objects are saved and all write locks released.
    TheXL2Database.commit();
    doClose();
    if ((tx != this) && (tx != null) && (tx.isOpen())) tx.join();
    TheXL2Database.CloseQueue.dequeue();
  }
  catch (Exception e) {
    // Errors while aborting are only logged, so the caller always receives the original failure
    // wrapped in a TransactionAbortedException.
    try {
      TheXL2Database.log(null, e);
      abort();
      TheXL2Database.abort();
    }
    catch (Exception f) { TheXL2Database.log("Failure aborting transaction.", f);
    }
    if ((tx != this) && (tx != null) && (tx.isOpen())) tx.join();
    TheXL2Database.CloseQueue.dequeue();
    throw new TransactionAbortedException(this, e);
  }
}

/**
 * Read locks the object and adds it to the handle set if it isn't there yet.
 *
 * @param object the object to save.
 */


protected void saveState(Object object) {
  // Objects added here hold read locks that commit and abort release; a later write lock upgrades
  // them. A read lock this transaction holds already moves over from the read set.
  if (!HandleSet.contains(object)) {
    if (!ReadSet.remove(object))
      LockMgr.lock(object, ReferentMgr.get(object).getHandle(), READ);
    HandleSet.add(object);
  }
}
}
