/*
 * Exercises the package's identity-based HashSet, ReferenceSet's lookup of weak and soft
 * references by their referent, and ExecutionQueue, which makes threads take turns holding it. The
 * queue tests start a second thread, poll size() until it is waiting, and then use join timeouts
 * to see whether it was let through.
 */
package xl2.odb.util;

import static org.junit.Assert.*;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UtilTest {

  @Test
  public void hashSetTellsIdenticalObjectsFromEqualOnes() {
    // HashSet here is this package's class, not java.util's: two equal but distinct Strings count
    // as two members, and null is refused.
    HashSet set = new HashSet();
    String one = new String("key");
    String twin = new String("key");
    assertTrue(set.add(one));
    assertFalse(set.add(one));
    assertFalse(set.add(null));
    assertFalse(set.contains(twin));
    assertTrue(set.add(twin));
    assertEquals(2, set.size());
    assertTrue(set.remove(twin));
    assertTrue(set.contains(one));
    assertFalse(set.contains(twin));

    // Each value is boxed once, so contains and the second add see the same object as the first
    // add.
    Integer big = 1500000000;
    Integer small = -1500000000;
    HashSet far = new HashSet();
    assertTrue(far.add(big));
    assertTrue(far.add(0));
    assertTrue(far.add(small));
    assertTrue(far.contains(big));
    assertFalse(far.add(big));
  }

  @Test
  public void referenceSetFindsAReferenceByItsReferent() {
    ReferenceSet set = new ReferenceSet();
    Object held = new Object();
    WeakHashReference ref = new WeakHashReference(held, new ReferenceQueue());
    // A soft reference to an object nothing else holds gives the lookup a second entry to pass
    // over.
    set.add(new SoftHashReference(new Object(), null));
    set.add(ref);
    assertSame(ref, set.referenceOf(held));
    assertTrue(set.containsReferent(held));
    assertTrue(set.containsReference(ref));
    // A new reference to the same referent is not found, because containsReference matches the
    // reference object and not what it points to.
    assertFalse(set.containsReference(new WeakHashReference(held, null)));
    assertNull(set.referenceOf(new Object()));
  }

  @Test
  public void executionQueueRunsHoldersOneAtATimeInOrder() throws Exception {
    ExecutionQueue queue = new ExecutionQueue();
    List<String> order = new ArrayList<>();
    // Two enqueues by the same thread need two dequeues: after the first dequeue below, the other
    // thread must still be waiting.
    queue.enqueue();
    queue.enqueue();
    Thread other = new Thread(() -> {
      queue.enqueue();
      synchronized (order) {
        order.add("other");
      }
      queue.dequeue();
    });
    other.start();
    while (queue.size() < 2) {
      Thread.sleep(5);
    }
    synchronized (order) {
      order.add("first");
    }
    queue.dequeue();
    other.join(200);
    assertTrue("the inner dequeue released the queue", other.isAlive());
    queue.dequeue();
    other.join(5000);
    assertEquals(List.of("first", "other"), order);
    assertEquals(0, queue.size());
  }

  @Test(timeout = 10000)
  public void executionQueueKeepsAnInterruptedWaitersTurn() throws Exception {
    ExecutionQueue queue = new ExecutionQueue();
    boolean[] interrupted = {false};
    queue.enqueue();
    Thread other = new Thread(() -> {
      queue.enqueue();
      interrupted[0] = Thread.interrupted();
      queue.dequeue();
    });
    other.start();
    // After a single enqueue from this thread, a size of 2 means the other thread has joined the
    // queue and is blocked behind it.
    while (queue.size() < 2) {
      Thread.sleep(5);
    }
    // The interrupt must not let the waiter skip ahead: it keeps waiting, and its later
    // Thread.interrupted() call shows its interrupt status was kept.
    other.interrupt();
    other.join(200);
    assertTrue("the interrupted waiter went ahead", other.isAlive());
    queue.dequeue();
    other.join();
    assertTrue(interrupted[0]);
    assertEquals(0, queue.size());
  }

  @Test
  public void executionQueueWakesEveryWaiter() throws Exception {
    // There are 3000 trials of 4 threads, each doing 2000 enqueue and dequeue pairs; a thread
    // still alive after 5 seconds counts as a lost wake-up.
    for (int trial = 0; trial < 3000; trial++) {
      ExecutionQueue queue = new ExecutionQueue();
      Thread[] threads = new Thread[4];
      for (int i = 0; i < threads.length; i++) {
        threads[i] = new Thread(() -> {
          for (int round = 0; round < 2000; round++) {
            queue.enqueue();
            queue.dequeue();
          }
        });
        // Daemon threads keep a stuck thread from stopping the JVM from exiting after the failure.
        threads[i].setDaemon(true);
        threads[i].start();
      }
      for (Thread thread : threads) {
        thread.join(5000);
        assertFalse("a waiter missed its wake-up in trial " + trial, thread.isAlive());
      }
    }
  }
}
