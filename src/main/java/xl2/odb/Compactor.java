package xl2.odb;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

/**
 * Moves stored objects down into the free blocks of objects.xl2, so that the free space ends up at
 * the end of the file, where the free list's commit cuts it off.
 */
class Compactor {

  //
  // Instance Constructors
  //

  public Compactor(XL2Database db) {
    TheXL2Database = db;
  }

  //
  // Instance Methods
  //

  /**
   * Moves the object that follows the lowest free block to the start of that block. The 8-byte
   * handle stored before the object names the record to update.
   */
  public void begin() throws IOException {
    XL2Database db = TheXL2Database;
    synchronized (db.LockObject) {
      Map.Entry<Long, Integer> block = db.ObjFreeList.BlockMap.pollFirstEntry();
      long offset = block.getKey();
      long from = offset + block.getValue();
      RandomAccessFile objects = db.ObjectWriter.getFile();
      objects.seek(from);
      long handle = objects.readLong();
      byte[] bytes;
      synchronized (db.HandleFile) {
        db.HandleFile.seek(handle + 16L);
        bytes = new byte[db.HandleFile.readInt() + 8];
        objects.seek(from);
        objects.readFully(bytes);
        objects.seek(offset);
        objects.write(bytes);
        db.HandleFile.seek(handle);
        db.HandleFile.writeLong(offset);
      }
      for (Referent ref : ReferentMgr.referentsOf(db, handle))
        ref.setOffset(offset);
      db.ObjFreeList.add(offset + bytes.length, block.getValue());
    }
  }

  public void commit() throws XL2Exception {
    TheXL2Database.commit();
  }

  /**
   * True while objects.xl2 has a free block before its end; the free list's commit cuts off any
   * block at the end.
   */
  public boolean hasWork() {
    return !TheXL2Database.ObjFreeList.BlockMap.isEmpty();
  }

  //
  // Instance Attributes
  //

  protected XL2Database TheXL2Database = null;

} // Compactor
