package xl2.odb;

import xl2.odb.util.WeakHashReference;

/**
 * One lock entry of LockMgr: a weak reference to the locked object, queued on LockMgr's queue once
 * the object is collected.
 */
class HandleEntry extends WeakHashReference implements Handle {

  //
  // Instance Constructors
  //

  public HandleEntry(Object object, long handleLong, int modeInt) {
    super(object, LockMgr.TheReferenceQueue);
    HandleLong = handleLong;
    ModeInt = modeInt;
  }

  //
  // Instance Methods
  //

  public long getHandle() {
    return HandleLong;
  }

  //
  // Instance Attributes
  //

  protected long HandleLong = -1L;

  /**
   * READ or WRITE.
   */
  protected int ModeInt = 0;

  /**
   * Number of holders sharing the entry.
   */
  protected int CountInt = 1;

} // HandleEntry
