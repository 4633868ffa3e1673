/*
 * Checks AbstractTransaction's status rules and that an exception from doCommit turns commit into
 * an abort. It also checks how TransactionMgr picks the current transaction: first one joined by
 * the calling thread, otherwise the global one.
 */
package xl2.transaction;

import static org.junit.Assert.*;

import org.junit.Test;

public class AbstractTransactionTest {

  @Test
  public void statusMovesThroughBeginCommitAndAbort() {
    AbstractTransaction tx = new AbstractTransaction();
    assertTrue(tx.isClosed());
    tx.begin();
    assertEquals(Transaction.STATUS_IN_PROGRESS, tx.getStatus());
    try {
      tx.begin();
      fail();
    } catch (TransactionNotClosedException x) {
    }
    tx.commit();
    assertEquals(Transaction.STATUS_COMMITTED, tx.getStatus());
    try {
      tx.commit();
      fail();
    } catch (TransactionNotOpenException x) {
    }
    try {
      tx.abort();
      fail();
    } catch (TransactionNotOpenException x) {
    }
    // A committed transaction counts as closed, so it can begin again.
    tx.begin();
    tx.setAbortOnly();
    try {
      tx.commit();
      fail();
    } catch (TransactionAbortedException x) {
      assertSame(tx, x.getTransaction());
    }
    assertEquals(Transaction.STATUS_ABORTED, tx.getStatus());
  }

  @Test
  public void failingWorkAbortsTheTransaction() {
    // doCommit is overridden to fail, and commit must report this as TransactionAbortedException
    // carrying the failure's message.
    AbstractTransaction tx = new AbstractTransaction() {
      protected void doCommit() {
        throw new IllegalStateException("disk full");
      }
    };
    tx.begin();
    try {
      tx.commit();
      fail();
    } catch (TransactionAbortedException x) {
      assertEquals("disk full", x.getMessage());
    }
    assertEquals(Transaction.STATUS_ABORTED, tx.getStatus());
  }

  @Test
  public void eachThreadHasItsOwnCurrentTransaction() throws Exception {
    AbstractTransaction mine = new AbstractTransaction();
    AbstractTransaction global = new AbstractTransaction();
    mine.join();
    TransactionMgr.setGlobal(global);
    try {
      assertSame(mine, TransactionMgr.currentTransaction());
      Transaction[] seen = new Transaction[1];
      // A thread that joined nothing falls back to the global transaction.
      Thread other = new Thread(() -> seen[0] = TransactionMgr.currentTransaction());
      other.start();
      other.join();
      assertSame(global, seen[0]);
      TransactionMgr.begin();
      assertTrue(mine.isOpen());
      mine.leave();
      assertSame(global, TransactionMgr.currentTransaction());
      // With neither a joined nor a global transaction, commit has nothing to act on and throws.
      TransactionMgr.setGlobal(null);
      try {
        TransactionMgr.commit();
        fail();
      } catch (TransactionRequiredException x) {
      }
    } finally {
      // The global transaction and the join are shared state. They are reset here even when an
      // assertion fails, so later tests see no leftover transaction.
      TransactionMgr.setGlobal(null);
      mine.leave();
    }
  }
}
