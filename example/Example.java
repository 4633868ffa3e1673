import java.io.File;
import java.io.Serializable;

import xl2.odb.XL2Database;
import xl2.odb.XL2Reference;
import xl2.odb.XL2Transaction;

/**
 * XL2's example: keeps a counter and a reference to a second object as the root of a database in
 * the directory given, and bumps the counter on each run.
 */
public class Example {

  public static class Counter implements Serializable {
    int count = 1;
    XL2Reference note;

    Counter() {
      note = new XL2Reference(this);
    }
  }

  public static void main(String[] args) {
    boolean isNew = !new File(args[0], "objects.xl2").exists();
    XL2Database db;
    if (isNew) {
      db = XL2Database.create(args[0]);
    } else {
      db = new XL2Database();
      db.open(args[0], XL2Database.OPEN_READ_WRITE);
    }
    XL2Transaction tx = db.newTransaction();
    tx.begin();
    if (isNew) {
      Counter counter = new Counter();
      counter.note.set("stored on the first run");
      db.setRoot(counter);
      System.out.println("created: count=" + counter.count + ", note=" + counter.note.get());
    } else {
      Counter counter = (Counter) db.getRoot();
      System.out.println("read: count=" + counter.count + ", note=" + counter.note.get());
      tx.writeLock(counter);
      counter.count++;
      System.out.println("bumped: count=" + counter.count);
    }
    tx.commit();
    db.close();
  }
}
