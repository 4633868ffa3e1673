/*
 * JUnit tests that create databases in a temporary folder and exercise create and open, the lock
 * files, transactions and locks, background garbage collection and compaction, logging and the
 * shutdown hook. Helpers build a chain in which root a refers to b, or a database whose first root
 * is already garbage, and reopen it in a chosen mode. Expected file lengths follow the formats
 * shown in the odb classes. A handles.xl2 record is 20 bytes, entries in freehdls.xl2 and
 * garbage.xl2 are 8 bytes each, and a block in freeobjs.xl2 is 12 bytes. Tests of background work
 * poll these lengths with waitFor rather than sleeping a fixed time.
 */
package xl2.odb;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xl2.transaction.Transaction;
import xl2.transaction.TransactionAbortedException;
import xl2.transaction.TransactionNotClosedException;

public class XL2DatabaseTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  static class Item implements Serializable {
    String value;
    XL2Reference ref = new XL2Reference(this);

    Item(String value) {
      this.value = value;
    }
  }

  /** Takes a second to read back, so that a gc pass that reads it lasts that long. */
  static class Slow implements Serializable {
    /**
     * volatile because the thread that reads the object back sets it while the test thread polls
     * it.
     */
    static volatile boolean reading;

    private void readObject(ObjectInputStream in) throws Exception {
      in.defaultReadObject();
      reading = true;
      Thread.sleep(1000);
    }
  }

  /** Fails to serialize part way through. */
  static class Broken implements Serializable {
    /**
     * java.lang.Object is not Serializable, so writing this field throws NotSerializableException.
     */
    Object field = new Object();
  }

  String path() {
    return new File(folder.getRoot(), "db").getPath();
  }

  /**
   * Length in bytes of one of the database's files; File.length gives 0 for a missing file.
   */
  long length(String name) {
    return new File(path(), name).length();
  }

  /** Runs the call in a thread of its own, so that it gets its own current transaction. */
  static <T> T inThread(Callable<T> call) throws Exception {
    return Executors.newSingleThreadExecutor().submit(call).get();
  }

  XL2Database open(int mode) {
    XL2Database db = new XL2Database();
    db.open(path(), mode);
    return db;
  }

  /** Creates the database with root -> a -> b and closes it. */
  void createChain() {
    XL2Database db = XL2Database.create(path());
    XL2Transaction tx = db.newTransaction();
    tx.begin();
    Item a = new Item("a");
    a.ref.set(new Item("b"));
    db.setRoot(a);
    tx.commit();
    db.close();
  }

  /** Creates the chain, opens it for writing and begins a transaction on it. */
  XL2Transaction beginOnChain() {
    createChain();
    XL2Transaction tx = open(XL2Database.OPEN_READ_WRITE).newTransaction();
    tx.begin();
    return tx;
  }

  /** Creates the database with first as its root, then replaces that, so that first is garbage. */
  XL2Database createWithGarbage(Object first) {
    XL2Database db = XL2Database.create(path());
    XL2Transaction tx = db.newTransaction();
    tx.begin();
    db.setRoot(first);
    tx.commit();
    tx.begin();
    db.setRoot(new Item("root"));
    tx.commit();
    return db;
  }

  static void waitFor(Callable<Boolean> done) throws Exception {
    // Polls every 50 ms and fails once 20 seconds pass without the condition.
    long end = System.currentTimeMillis() + 20000;
    while (!done.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(50);
    }
  }

  @Test
  public void createWritesRootAndRefusesASecondCreate() throws Exception {
    // create leaves the database open read-write, with handles.xl2 at 20 bytes: one record of
    // 8-byte offset, 8-byte ref count and 4-byte length, the layout GarbageCollector reads.
    XL2Database db = XL2Database.create(path());
    assertEquals(XL2Database.OPEN_READ_WRITE, db.getOpenMode());
    assertEquals(20, length("handles.xl2"));
    // getRoot needs a begun transaction; a new database has no root, so it is null.
    db.newTransaction().begin();
    assertNull(db.getRoot());
    db.close();
    // A second create on the existing directory fails with a message starting File already exists.
    try {
      XL2Database.create(path());
      fail();
    } catch (XL2Exception x) {
      assertTrue(x.getMessage().startsWith("File already exists"));
    }
  }

  @Test
  public void lockFilesGuardTheOpenModes() throws Exception {
    XL2Database.create(path()).close();
    // While a read-write open holds the database, both a read-only and a read-write open are
    // refused.
    XL2Database rw = open(XL2Database.OPEN_READ_WRITE);
    for (int mode : new int[] {XL2Database.OPEN_READ_ONLY, XL2Database.OPEN_READ_WRITE}) {
      try {
        open(mode);
        fail();
      } catch (DatabaseLockedException x) {
      }
    }
    rw.close();
    // Two read-only opens can coexist, but together they keep a read-write open out.
    XL2Database ro = open(XL2Database.OPEN_READ_ONLY);
    Thread.sleep(2);
    XL2Database ro2 = open(XL2Database.OPEN_READ_ONLY);
    try {
      open(XL2Database.OPEN_READ_WRITE);
      fail();
    } catch (DatabaseLockedException x) {
    }
    ro.close();
    ro2.close();
    // Once both readers close, a read-write open succeeds again.
    open(XL2Database.OPEN_READ_WRITE).close();
    // On a closed database, newTransaction and a second close throw DatabaseNotOpenException.
    try {
      ro.newTransaction();
      fail();
    } catch (DatabaseNotOpenException x) {
    }
    try {
      ro.close();
      fail();
    } catch (DatabaseNotOpenException x) {
    }
    // Without garbage.xl2 the open fails with a message starting File does not exist, and it
    // leaves no writelock.xl2 behind.
    new File(path(), "garbage.xl2").delete();
    try {
      open(XL2Database.OPEN_READ_WRITE);
      fail();
    } catch (XL2Exception x) {
      assertTrue(x.getMessage().startsWith("File does not exist"));
    }
    assertFalse(new File(path(), "writelock.xl2").exists());
  }

  @Test
  public void onlyOneOfTwoOpensAtOnceLocksForWriting() throws Exception {
    XL2Database.create(path()).close();
    ExecutorService pool = Executors.newSingleThreadExecutor();
    for (int i = 0; i < 200; i++) {
      // The barrier starts both lock attempts together in each of 200 rounds, and at most one may
      // succeed.
      CyclicBarrier barrier = new CyclicBarrier(2);
      Callable<Boolean> lock = () -> {
        barrier.await();
        try {
          new XL2Database().lock(path(), XL2Database.OPEN_READ_WRITE);
          return true;
        } catch (DatabaseLockedException x) {
          return false;
        }
      };
      Future<Boolean> other = pool.submit(lock);
      // The non-short-circuit & waits for the other thread's result even when this lock fails, so
      // the round ends before the lock file is deleted.
      assertFalse("both locked in round " + i, lock.call() & other.get());
      // Deleting writelock.xl2 drops the write lock, so the next round starts unlocked.
      new File(path(), "writelock.xl2").delete();
    }
    pool.shutdown();
  }

  @Test
  public void rootAndReferencesSurviveReopen() throws Exception {
    XL2Transaction tx = beginOnChain();
    XL2Database db = tx.getDatabase();
    Item a = (Item) db.getRoot();
    // Setting the target it already has does not count it twice.
    a.ref.set(a.ref.get());
    tx.commit();
    db.close();
    // Reopened read-only, the chain reads back: b's ref count is 1, from a's reference alone, and
    // b's own reference is unset.
    db = open(XL2Database.OPEN_READ_ONLY);
    db.newTransaction().begin();
    a = (Item) db.getRoot();
    assertEquals("a", a.value);
    Item b = (Item) a.ref.get();
    assertEquals("b", b.value);
    assertEquals(1L, ReferentMgr.get(b).getRefCount());
    assertNull(b.ref.get());
    db.close();
  }

  @Test
  public void commitSavesAndAbortInvalidates() throws Exception {
    createChain();
    XL2Database db = open(XL2Database.OPEN_READ_WRITE);
    XL2Transaction tx = db.newTransaction();
    tx.begin();
    Item a = (Item) db.getRoot();
    // The first transaction's change to a is committed.
    tx.writeLock(a);
    a.value = "committed";
    tx.commit();
    tx.begin();
    // The second transaction changes a and locks a new Item that was never stored, then aborts.
    tx.writeLock(a);
    a.value = "aborted";
    Item fresh = new Item("fresh");
    tx.writeLock(fresh);
    tx.abort();
    XL2Transaction tx2 = db.newTransaction();
    tx2.begin();
    // After the abort, fresh can still be locked, but a, changed in the aborted transaction, is
    // invalid and refuses a lock.
    tx2.writeLock(fresh);
    try {
      tx2.writeLock(a);
      fail();
    } catch (InvalidObjectException x) {
    }
    tx2.commit();
    db.close();
    // On reopen the root holds the committed value, not the aborted one.
    db = open(XL2Database.OPEN_READ_ONLY);
    db.newTransaction().begin();
    assertEquals("committed", ((Item) db.getRoot()).value);
    db.close();
  }

  @Test(timeout = 20000)
  public void aFailedCommitAbortsAndLeavesTheDatabaseUsable() throws Exception {
    XL2Transaction tx = beginOnChain();
    XL2Database db = tx.getDatabase();
    Item a = (Item) db.getRoot();
    // b is read-locked, and a's reference points at a Broken, whose writing fails during commit.
    tx.readLock(a.ref.get());
    a.ref.set(new Broken());
    // The failed commit throws TransactionAbortedException and leaves the transaction aborted.
    try {
      tx.commit();
      fail();
    } catch (TransactionAbortedException x) {
    }
    assertEquals(Transaction.STATUS_ABORTED, tx.getStatus());
    // The same transaction can begin again and commit a new root, which the reopened database
    // shows.
    tx.begin();
    db.setRoot(new Item("after"));
    tx.commit();
    inThread(() -> {
      db.close();
      return null;
    });
    XL2Database reopened = open(XL2Database.OPEN_READ_ONLY);
    reopened.newTransaction().begin();
    assertEquals("after", ((Item) reopened.getRoot()).value);
    reopened.close();
  }

  @Test
  public void abortReleasesAnObjectThatItsCountLockedOnce() throws Exception {
    XL2Transaction tx = beginOnChain();
    XL2Database db = tx.getDatabase();
    Item b = (Item) ((Item) db.getRoot()).ref.get();
    Item holder = new Item("holder");
    holder.ref.set(b);
    // Writing the holder counts b, which read locks it.
    new ObjectOutputStream(OutputStream.nullOutputStream()).writeObject(holder);
    // b now holds a lock from the count and one from readLock; the test passes only if abort and
    // close both complete.
    tx.readLock(b);
    tx.abort();
    db.close();
  }

  @Test
  public void globalTransactionServesThreadsWithoutTheirOwn() throws Exception {
    XL2Database db = XL2Database.create(path());
    XL2Transaction tx = db.newTransaction();
    // The other thread's XL2TransactionMgr.writeLock lands in tx, so the lock is seen here, and
    // the manager's commit closes tx.
    XL2TransactionMgr.setGlobal(tx);
    try {
      tx.begin();
      Item a = new Item("a");
      inThread(() -> {
        XL2TransactionMgr.writeLock(a);
        return null;
      });
      assertTrue(XL2Transaction.isWriteLocked(a));
      XL2TransactionMgr.commit();
      assertFalse(tx.isOpen());
    } finally {
      // Clearing the global in finally keeps it out of later tests.
      XL2TransactionMgr.setGlobal(null);
      db.close();
    }
  }

  @Test
  public void locksAreSharedForReadsAndExclusiveForWrites() throws Exception {
    createChain();
    XL2Database db = open(XL2Database.OPEN_READ_WRITE);
    XL2Transaction tx = db.newTransaction();
    tx.begin();
    Item a = (Item) db.getRoot();
    Item b = (Item) a.ref.get();
    tx.readLock(a);
    tx.writeLock(b);
    assertTrue(XL2Transaction.isReadLocked(a));
    assertTrue(XL2Transaction.isWriteLocked(b));
    // In another thread, a second transaction can share the read lock on a. tryLock on b, which tx
    // write-locked, returns false. A write lock on a fails with reason READ_LOCKED.
    String reason = inThread(() -> {
      XL2Transaction other = db.newTransaction();
      other.begin();
      other.readLock(a);
      assertFalse(other.tryLock(b, XL2Transaction.READ));
      try {
        other.writeLock(a);
        return null;
      } catch (LockNotGrantedException x) {
        return x.getReason();
      } finally {
        // Aborting other drops its read lock on a before tx asks to write it.
        other.abort();
      }
    });
    assertSame(LockNotGrantedException.READ_LOCKED, reason);
    tx.writeLock(a);
    assertTrue(XL2Transaction.isWriteLocked(a));
    tx.commit();
    // The commit releases the write lock.
    assertFalse(XL2Transaction.isWriteLocked(a));

    XL2Transaction ro = db.newTransaction();
    // Read-only is set before begin. Changing it on an open transaction throws
    // TransactionNotClosedException. A write lock is refused with reason READONLY_TRANSACTION, and
    // the exception names the object.
    ro.setReadOnly(true);
    ro.begin();
    try {
      ro.setReadOnly(false);
      fail();
    } catch (TransactionNotClosedException x) {
    }
    try {
      ro.writeLock(a);
      fail();
    } catch (LockNotGrantedException x) {
      assertSame(LockNotGrantedException.READONLY_TRANSACTION, x.getReason());
      assertSame(a, x.getObject());
    }
    ro.commit();
    db.close();
  }

  @Test
  public void daemonCollectsGarbageAndCompacts() throws Exception {
    createChain();
    XL2Database db = open(XL2Database.OPEN_READ_WRITE);
    // Lengths before the root is replaced, for the comparisons below.
    long handles = length("handles.xl2");
    long objects = length("objects.xl2");
    XL2Transaction tx = db.newTransaction();
    tx.begin();
    Item c = new Item("c");
    // Replacing root a with c leaves a unreferenced; collecting a takes b's count to 0, so b is
    // collected too.
    db.setRoot(c);
    tx.commit();
    // Done when freehdls.xl2 holds two 8-byte handles, for a and b, no 12-byte free blocks remain
    // and nothing is listed as garbage; objects.xl2 has then been cut below its old length.
    waitFor(() -> length("freehdls.xl2") == 16 && length("freeobjs.xl2") == 0
        && length("garbage.xl2") == 0);
    assertTrue(length("objects.xl2") < objects);
    tx.begin();
    tx.writeLock(c);
    // d is replaced by e before the commit.
    c.ref.set(new Item("d"));
    c.ref.set(new Item("e"));
    tx.commit();
    // One of the two freed handles is reused (16 to 8 bytes), and handles.xl2 is one 20-byte
    // record longer than before c; c and e took one each, leaving none for d.
    assertEquals(8, length("freehdls.xl2"));
    assertEquals(handles + 20, length("handles.xl2"));
    db.close();
    db = open(XL2Database.OPEN_READ_ONLY);
    db.newTransaction().begin();
    c = (Item) db.getRoot();
    assertEquals("c", c.value);
    assertEquals("e", ((Item) c.ref.get()).value);
    db.close();
    // log creates log.xl2, as logAndShutdownHook shows, so its absence means nothing was logged.
    assertFalse("the daemon logged a failure", new File(path(), "log.xl2").exists());
  }

  @Test(timeout = 20000)
  public void closeWaitsForTheDaemonsGcPass() throws Exception {
    // Slow is the first root and becomes garbage once replaced; garbage.xl2 is nonzero after
    // close, so it is still waiting to be collected.
    createWithGarbage(new Slow()).close();
    assertTrue(length("garbage.xl2") > 0);
    XL2Database db = open(XL2Database.OPEN_READ_WRITE);
    // Once reading is set, the gc pass is inside Slow's one-second read; close must wait for it,
    // and garbage.xl2 ends empty.
    waitFor(() -> Slow.reading);
    db.close();
    assertEquals(0, length("garbage.xl2"));
  }

  @Test
  public void daemonLeavesOtherDatabasesObjectsAlone() throws Exception {
    String other = new File(folder.getRoot(), "other").getPath();
    // db2 stays open with root p while db's first root x becomes garbage and is collected, freeing
    // one 8-byte handle.
    XL2Database db2 = XL2Database.create(other);
    XL2Transaction tx2 = db2.newTransaction();
    tx2.begin();
    Item p = new Item("P");
    db2.setRoot(p);
    tx2.commit();
    XL2Database db = createWithGarbage("x");
    waitFor(() -> length("freehdls.xl2") == 8 && length("freeobjs.xl2") == 0);
    // GarbageCollector looks up referents by database and handle, so collecting x in db must leave
    // p in db2 lockable, and p's change then survives reopening.
    tx2.join();
    tx2.begin();
    tx2.writeLock(p);
    p.value = "P2";
    tx2.commit();
    db2.close();
    db.close();
    db2 = new XL2Database();
    db2.open(other, XL2Database.OPEN_READ_ONLY);
    db2.newTransaction().begin();
    assertEquals("P2", ((Item) db2.getRoot()).value);
    db2.close();
  }

  @Test
  public void daemonAbortsATransactionPastItsTimeout() throws Exception {
    XL2Database db = XL2Database.create(path());
    XL2Transaction tx = db.newTransaction();
    // Once the timeout passes, the transaction is aborted with no further call from this thread.
    tx.setTimeout(200);
    tx.begin();
    tx.writeLock(new Item("a"));
    waitFor(() -> tx.getStatus() == Transaction.STATUS_ABORTED);
    db.close();
  }

  @Test
  public void logAndShutdownHook() throws Exception {
    XL2Database db = XL2Database.create(path());
    // log writes the message into log.xl2 in the database directory.
    db.log("first note", null);
    assertTrue(new String(Files.readAllBytes(new File(path(), "log.xl2").toPath()))
        .contains("first note"));
    XL2ShutdownHook hook = new XL2ShutdownHook();
    hook.addDatabase(db);
    // Running the hook directly closes each database added to it.
    hook.run();
    assertEquals(XL2Database.NOT_OPEN, db.getOpenMode());
    PrintStream err = System.err;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // After close, the note goes to System.err, which is captured here and restored in finally,
    // along with the exception's message.
    System.setErr(new PrintStream(bytes, true));
    try {
      db.log("late note", new Exception("after close"));
    } finally {
      System.setErr(err);
    }
    assertTrue(bytes.toString().contains("after close"));
  }
}
