/*
 * Keeps one shared weak set of objects that an abort invalidated; each entry is registered on one
 * queue, and processQueue removes entries whose objects the garbage collector has cleared. All
 * methods lock the class.
 */
package xl2.odb;

import java.lang.ref.ReferenceQueue;

import xl2.odb.util.ReferenceSet;
import xl2.odb.util.WeakHashReference;

/**
 * Weak set of the objects that an abort invalidated.
 */
class InvalidMgr {

  //
  // Class Methods
  //

  private InvalidMgr() {}

  public static synchronized void add(Object object) {
    TheReferenceSet.add(new WeakHashReference(object, TheReferenceQueue));
  }

  public static synchronized boolean contains(Object object) {
    return TheReferenceSet.containsReferent(object);
  }

  protected static synchronized void processQueue() {
    WeakHashReference ref = (WeakHashReference) TheReferenceQueue.poll();
    // Drains every queued reference, so entries for collected objects leave the set.
    while (ref != null) {
      TheReferenceSet.remove(ref);
      ref = (WeakHashReference) TheReferenceQueue.poll();
    }
  }

  //
  // Class Attributes
  //

  protected static ReferenceSet TheReferenceSet = new ReferenceSet();

  protected static ReferenceQueue TheReferenceQueue = new ReferenceQueue();

} // InvalidMgr
