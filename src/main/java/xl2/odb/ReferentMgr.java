/*
 * Keeps the set of live Referents and evicts those whose objects the garbage collector has
 * cleared. `add`, `evict` and `referentsOf` change or scan the set while holding `lock`.
 * `processQueue` polls the queue that every Referent registers with, evicts each one, and logs
 * failures to the owning database.
 */
package xl2.odb;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;

import xl2.odb.util.ReferenceSet;

class ReferentMgr {

  //
  // Class Methods
  //

	public static void add(Referent ref) {
		synchronized(lock) {
    	TheSet.add(ref);
		}
	}

	public static void evict(Referent ref) {
		synchronized(lock) {
    	TheSet.remove(ref);
		}
    // The database eviction runs after the lock is released, so it does not hold up other callers
    // of this manager.
    ref.getXL2Database().evict(ref);
	}

	/**
	 * Returns the managed Referents of the database that carry the handle.
	 */
	public static ArrayList<Referent> referentsOf(XL2Database db, long handle) {
		ArrayList<Referent> refs = new ArrayList<>();
		synchronized(lock) {
			// Scans the whole set and keeps only entries matching both the handle and the database
			// instance.
			for (Object ref : TheSet)
				if ((((Referent) ref).getHandle() == handle) && (((Referent) ref).getXL2Database() == db))
					refs.add((Referent) ref);
		}
		return refs;
	}

	public static Referent get(Object obj) {
		if (obj == null)
			return null;
		return (Referent) TheSet.referenceOf(obj);
	}
	
  protected static void processQueue() {
    Referent ref;
    // A failed eviction is logged and the loop goes on to the next queued Referent.
    while ((ref = (Referent) RefQueue.poll()) != null) {
      try {
        evict(ref);
      } catch (Exception e) { 
        ref.getXL2Database().log(null, e);
        Thread.yield();
      }
    }
  }
  
  protected static ReferenceQueue refQueue() {
    return RefQueue;
  }

  //
  // Class Attributes
  //

  protected static ReferenceSet TheSet = new ReferenceSet();
  
  protected static ReferenceQueue RefQueue = new ReferenceQueue();

	protected static Object lock = new Object();

} // ReferentMgr
