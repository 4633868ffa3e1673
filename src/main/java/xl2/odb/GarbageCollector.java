package xl2.odb;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Lists, in garbage.xl2, the handles of stored objects whose ref count reached 0, and reclaims
 * them. As for its base, entries that gc handled leave the file at commit, and an abort brings
 * back the list as last committed.
 */
class GarbageCollector extends FreeStack {

  //
  // Instance Constructors
  //

  public GarbageCollector(XL2Database db, File file) throws IOException {
    super(file);
    TheXL2Database = db;
  }

  //
  // Instance Methods
  //

  public void add(Referent ref) {
    push(ref.getHandle());
  }

  /**
   * Collects each listed handle whose record still shows ref count 0. The targets of the object's
   * XL2References lose a count, so one that drops to 0 is listed at this commit; the object's
   * space goes back to the free list and its handle onto the free stack. Needs a current
   * transaction.
   */
  public void gc() throws IOException {
    XL2Database db = TheXL2Database;
    TreeSet<Long> handles = new TreeSet<>();
    while (!isEmpty())
      handles.add(pop());
    for (long handle : handles) {
      long offset;
      long refCount;
      int length;
      synchronized (db.HandleFile) {
        db.HandleFile.seek(handle);
        offset = db.HandleFile.readLong();
        refCount = db.HandleFile.readLong();
        length = db.HandleFile.readInt();
      }
      if (refCount != 0L)
        continue;
      final ArrayList<XL2Reference> references = new ArrayList<>();
      ObjectOutputStream out = new ObjectOutputStream(OutputStream.nullOutputStream()) {
        {
          enableReplaceObject(true);
        }

        protected Object replaceObject(Object object) {
          if (!(object instanceof XL2Reference))
            return object;
          references.add((XL2Reference) object);
          return null;
        }
      };
      out.writeObject(db.get(handle));
      for (XL2Reference reference : references) {
        Object target = reference.get();
        if (target != null)
          ReferentMgr.get(target).decRefCount();
      }
      synchronized (db.LockObject) {
        db.ObjFreeList.add(offset, length + 8);
      }
      db.HandleFreeStack.push(handle);
      for (Referent ref : ReferentMgr.referentsOf(db, handle))
        ReferentMgr.evict(ref);
    }
  }

  //
  // Instance Attributes
  //

  protected XL2Database TheXL2Database = null;

} // GarbageCollector
