/*
 * Tracks per-object locks in two static sets: an entry with a non-negative handle is kept in a
 * handle-keyed set, and any other entry in a reference set that is searched by object. Every
 * operation looks in the handle set first and falls back to the reference set. `lock` creates an
 * entry or adds a shared holder, `unlock` removes a holder, and `upgrade` makes a single holder's
 * lock exclusive. `processQueue` purges polled references from the reference set. All methods
 * synchronize on the class, so the sets change one call at a time.
 */
package xl2.odb;

import java.lang.ref.ReferenceQueue;

import xl2.odb.util.ReferenceSet;
import xl2.odb.util.WeakHashReference;

class LockMgr implements XL2Constants {

  //
  // Class Methods
  //

  private LockMgr() {}

  /**
   * Returns -1 when neither set holds an entry; otherwise it returns the stored mode.
   */
  public static synchronized long getLockMode(Object object, long handleLong) {
    HandleEntry entry = (HandleEntry) TheHandleSet.get(handleLong);
    if (entry == null)
      entry = (HandleEntry) TheReferenceSet.referenceOf(object);
    if (entry == null)
      return -1;
    else
      return entry.ModeInt;
  }

  public static synchronized void lock(
    Object object, long handleLong, int modeInt) {
    HandleEntry entry = (HandleEntry) TheHandleSet.get(handleLong);
    if (entry == null)
      entry = (HandleEntry) TheReferenceSet.referenceOf(object);
    if (entry == null) {
      entry = new HandleEntry(object, handleLong, modeInt);
      // A negative handle means the entry can only be found again by object, so it goes to the
      // reference set.
      if (handleLong < 0L)
        TheReferenceSet.add(entry);
      else
        TheHandleSet.add(entry);
    } else {
      // Readers share an entry by raising its count. A WRITE request against an existing entry, or
      // any request against a WRITE entry, is refused even for the same caller.
      if (modeInt != WRITE && entry.ModeInt != WRITE)
        entry.CountInt++;
      else
        throw new LockNotGrantedException(object, LockNotGrantedException.WRITE_LOCKED);
    }
  }

  public static synchronized void unlock(Object object, long handleLong) {
    HandleEntry entry = (HandleEntry) TheHandleSet.get(handleLong);
    if (entry != null) {
      entry.CountInt--;
      // The entry leaves its set when the last holder unlocks, so a later lock starts a fresh
      // entry.
      if (entry.CountInt == 0)
        TheHandleSet.remove(entry);
    } else {
      entry = (HandleEntry) TheReferenceSet.referenceOf(object);
      if (entry == null)
        return;
      else {
        entry.CountInt--;
        if (entry.CountInt == 0)
          TheReferenceSet.remove(entry);
      }
    }
  }

  public static synchronized void upgrade(Object object, long handleLong) {
    HandleEntry entry = (HandleEntry) TheHandleSet.get(handleLong);
    if (entry == null)
      entry = (HandleEntry) TheReferenceSet.referenceOf(object);
    // The upgrade is refused if other holders share the entry. Otherwise only the mode changes and
    // the count is kept.
    if (entry.CountInt > 1)
      throw new LockNotGrantedException(object, LockNotGrantedException.READ_LOCKED);
    entry.ModeInt = WRITE;
  }

  protected static synchronized void processQueue() {
    // Drains the queue without blocking and removes each polled reference from the reference set.
    WeakHashReference ref = (WeakHashReference) TheReferenceQueue.poll();
    while (ref != null) {
      TheReferenceSet.remove(ref);
      ref = (WeakHashReference) TheReferenceQueue.poll();
    }
  }

  //
  // Class Attributes
  //

  protected static HandleSet TheHandleSet = new HandleSet();

  protected static ReferenceSet TheReferenceSet = new ReferenceSet();

  protected static ReferenceQueue TheReferenceQueue = new ReferenceQueue();

} // LockMgr
