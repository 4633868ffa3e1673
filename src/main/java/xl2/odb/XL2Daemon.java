/*
 * A daemon thread for each database. It expires transactions, runs garbage collection or
 * compaction when the database is idle, and drains the invalidation, lock and referent queues.
 * Each pass checks every open transaction's expiration and tracks the earliest refresh time. If
 * that time is more than a second away and no other work is pending, it runs one gc pass or one
 * compaction step; otherwise it waits on WaitObject. `hello` wakes it early, and `terminate`
 * clears AliveBoolean, wakes the thread and joins it.
 */
package xl2.odb;

import xl2.transaction.AbortFailedException;
import xl2.transaction.TransactionNotOpenException;

class XL2Daemon extends Thread {

  //
  // Instance Constructors
  //

  public XL2Daemon(XL2Database db) {
    TheXL2Database = db;
    TheCompactor = new Compactor(db);
    setName("Daemon of " + TheXL2Database.PathString);
    setDaemon(true);
    setPriority(Thread.NORM_PRIORITY);
  }

  //
  // Instance Methods
  //

  public void hello() {
    synchronized(WaitObject) {
      try {
        WaitObject.notify();
      } catch (Exception e) { }
    }
  }

  public void run() {
    XL2Database db = TheXL2Database; // To avoid multiple indirection
    // A single transaction is reused for every gc pass, joined and begun anew each time.
    XL2Transaction trans = db.newTransaction();
    long refreshTime = 0L;
    long earliestTimeout = 0L;
    // gc runs only in read-write mode; the flag is also cleared while gc or compaction runs, and it
    // stays false if they throw.
    boolean canGCBoolean = (db.getOpenMode() == XL2Database.OPEN_READ_WRITE);
    while (AliveBoolean) {
      XL2Transaction[] work = db.transactions();
      Thread.yield();
      earliestTimeout = 0L;
      if (AliveBoolean && (work.length > 0)) {
        // Walks the snapshot from last to first, and stops early once the thread is told to stop.
        for (int i = work.length; AliveBoolean && (--i >= 0); ) {
          if (work[i].isOpen()) {
            try {
              refreshTime = work[i].checkExpiration();
            } catch (AbortFailedException e) {
              db.log(null, e);
            } catch (TransactionNotOpenException e) {
              // Transaction was closed while we were in the
              // middle of checking it. Ignore this.
            } catch (Exception e) {
              db.log(null, e);
            }
            // Zero or negative means no refresh time, so only positive values can set the earliest
            // timeout.
            if (refreshTime > 0L)
              if (earliestTimeout == 0L || refreshTime < earliestTimeout)
                earliestTimeout = refreshTime;
          }
          Thread.yield();
        }
      }
      if (AliveBoolean) {
        // This turns the earliest timeout into a wait in milliseconds. With no timeouts it stays
        // 0, so the wait is minus the current time, below -5000, and becomes 5000. A timeout 3000
        // ms ahead gives 3000. A value between -5000 and 1000 skips the wait, so the loop runs
        // again at once.
        refreshTime = earliestTimeout - System.currentTimeMillis();
        if (refreshTime < -5000)
          refreshTime = 5000;
				// Idle work is allowed only when the wait exceeds a second, the database is
				// writable and not busy, the close queue is empty and no transactions are listed.
				if (
					refreshTime > 1000 && 
					canGCBoolean == true && 
					db.CloseQueue.size() == 0 &&
					work.length == 0) {
	        try {
						// Garbage collection takes priority; compaction runs only when the
						// collector has nothing pending.
						if (db.TheGarbageCollector.isEmpty() == false) { 
				      canGCBoolean = false;
	            trans.join();
	            trans.begin();
	            db.TheGarbageCollector.gc();
							trans.commit();
				      canGCBoolean = true;
				      Thread.yield();
						} else if (TheCompactor.hasWork() == true) {
				      canGCBoolean = false;
							// A step runs only while no transaction is open: addTransaction waits on
							// the set, so a transaction that begins meanwhile waits for the commit.
							synchronized (db.XL2TransactionSet) {
								// Rechecked inside the lock because a transaction or another step
								// may have appeared since the outer test.
								if (db.XL2TransactionSet.isEmpty() && TheCompactor.hasWork()) {
									TheCompactor.begin();
									TheCompactor.commit();
								}
							}
				      canGCBoolean = true;
				      Thread.yield();
						} else {
          		// We has nothing to do
          		synchronized(WaitObject) {
              	// The wait can end early through `hello` or `terminate`.
              	try { WaitObject.wait(refreshTime); } catch (Exception e) { }
          		}
						}
	        } catch (Exception e) {
	          db.log(null, e);
	          // An exception can leave the gc transaction open, so it is aborted here to let the
	          // next pass begin it cleanly.
	          if (trans.isOpen() == true) {
              try {
                trans.abort();
              } catch (Exception e2) {
                db.log("Attempting to abort gc trans after exception.",
                  e2);
              }
	          }
	        }
				} else if (refreshTime > 1000) {
          synchronized(WaitObject) {
              try { WaitObject.wait(refreshTime); } catch (Exception e) { }
          }
        }
      }
      // The queues are drained on every pass, including the final pass after AliveBoolean is
      // cleared.
      try {
        InvalidMgr.processQueue();
        Thread.yield();
        LockMgr.processQueue();
        Thread.yield();
        ReferentMgr.processQueue();
        Thread.yield();
      } catch (Exception e) {
        db.log(null, e);
      }
    }
  }

  public void terminate() {
    // The flag is set under the monitor before notifying, so a thread that is waiting wakes up and
    // sees it. `join` then waits for the last pass to finish.
    synchronized(WaitObject) {
      try {
        AliveBoolean = false;
        WaitObject.notify();
      } catch (Exception e) { }
    }
    try {
      join();
    } catch (Exception e) { }
  }

  //
  // Instance Attributes
  //

  protected volatile boolean AliveBoolean = true;

  protected Compactor TheCompactor = null;

  protected XL2Database TheXL2Database = null;

  /**
   * This monitor serves both for the timed waits in `run` and for the wakeups from `hello` and
   * `terminate`.
   */
  protected Object WaitObject = new Object();

} // XL2Daemon
