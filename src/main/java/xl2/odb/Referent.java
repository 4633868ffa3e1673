/*
 * A soft reference to a persistent object that carries its storage metadata: owning database,
 * handle, file offset, length, reference count and stored flag. Each instance registers with
 * ReferentMgr's queue, so once the referent is cleared the manager can evict it. Handles are
 * assigned lazily through `ensureHandle`. Each reference-count change first passes the referent to
 * the current transaction's `saveState`.
 */
package xl2.odb;

import java.io.IOException;

import xl2.odb.util.SoftHashReference;

class Referent extends SoftHashReference implements Handle, XL2Constants {

  //
  // Instance Constructors
  //

  public Referent(
    long handleLong, 
    long offsetLong, 
    long refCountLong, 
    int lengthInt, 
    Object referent, 
    XL2Database db, 
    boolean storedBoolean) {
    // Registering with ReferentMgr's queue is what lets ReferentMgr.processQueue find and evict
    // this instance after the object is collected.
    super(referent, ReferentMgr.refQueue());
		setXL2Database(db);
		setHandle(handleLong);
		setOffset(offsetLong);
		setLength(lengthInt);
		setRefCount(refCountLong);
		setStored(storedBoolean);
  }
  
  //
  // Instance Methods
  //

  public XL2Database getXL2Database() {
    return TheXL2Database;
  }

  public void setXL2Database(XL2Database db) {
    TheXL2Database = db;
  }

  public long ensureHandle() throws IOException {
    // -1 marks an unassigned handle. The first call takes the next handle from the database, and
    // later calls return that same value.
    if (HandleLong < 0L)
      HandleLong = TheXL2Database.nextHandle();
    return HandleLong;
  }  
  public long getHandle() {
    return HandleLong;
  }

  public void setHandle(long x) {
    HandleLong = x;
  }

  public int getLength() {
    return LengthInt;
  }

  public void setLength(int x) {
    LengthInt = x;
  }

  public long getOffset() {
    return OffsetLong;
  }

  public void setOffset(long x) {
    OffsetLong = x;
  }

  public long decRefCount() {
		// The transaction saves the object's state before the count moves; `incRefCount` follows
		// the same order.
		XL2TransactionMgr.currentTransaction().saveState(this.get());
    return --RefCountLong;
  }

  public long getRefCount() {
    return RefCountLong;
  }

  public long incRefCount() {
		XL2TransactionMgr.currentTransaction().saveState(this.get());
    return ++RefCountLong;
  }

  public void setRefCount(long x) {
    RefCountLong = x;
  }

  public boolean getStored() {
    return StoredBoolean;
  }

  public boolean isStored() {
    return StoredBoolean;
  }
  
  public void setStored(boolean x) {
    StoredBoolean = x;
  }

  /**
   * Returns true only when `obj` is the very object referred to, compared by identity. A cleared
   * reference therefore equals only null.
   */
  public boolean equals(Object obj) {
    return this.get() == obj;
  }
  
  public String toString() {
    return String.valueOf(this.get());
  }
    
  //
  // Instance Attributes
  //

  protected XL2Database TheXL2Database = null;

  /**
   * -1 here, like the -1 defaults below, means the value has not been set yet.
   */
  protected long HandleLong = -1L;

  protected int LengthInt = -1;
    
  protected long OffsetLong = -1L;

  protected long RefCountLong = 0L;

  protected boolean StoredBoolean = false;

} // Referent
