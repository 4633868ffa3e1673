package xl2.odb;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Persistent pointer. Only the handle (-1 for null) and the parent are serialized. The target is
 * loaded on the first get.
 */
public class XL2Reference implements Externalizable {

	//
	// Protected attributes

		protected boolean ChangedBoolean = false;

		protected Object CurrentObject = null;

		protected long HandleLong = -1L;

		protected Object OriginalObject = null;

		protected Object ParentObject = null;

	//
	// Public methods

		/*
		 * Deserialization constructor.
		 */
		public XL2Reference() {
			super();
		}

		/*
		 * Creates a reference that is its own parent, as used for the root.
		 */
		public XL2Reference(int theHandle) {
			super();
			ParentObject = this;
		}

		public XL2Reference(Object p) throws InvalidObjectException,
						LockNotGrantedException {
			super();
			XL2Transaction xt = XL2TransactionMgr.currentTransaction();
			if (xt == null) {
				throw new XL2Exception("No transaction in progress.");
			}
			xt.writeLock(p);
			ParentObject = p;
		}

		/**
		 * Loading needs a current transaction. After set, this returns CurrentObject without
		 * reloading, even when it is null.
		 */
		public Object get() {
			if (CurrentObject == null) {
				if (HandleLong == -1L) {
					return null;
				}
				if (!ChangedBoolean) {
					XL2Transaction t = XL2TransactionMgr.currentTransaction();
					if (t == null) {
						throw new XL2Exception("No transaction in progress.");
					}
					OriginalObject = t.getDatabase().get(HandleLong);
					CurrentObject = OriginalObject;
				}
			}
			return CurrentObject;
		}

		public void readExternal(ObjectInput in) throws ClassNotFoundException,
						IOException {
			HandleLong = in.readLong();
			ParentObject = in.readObject();
		}

		/**
		 * Loads the original target first, so writeExternal can decrement its ref count.
		 */
		public void set(Object o) throws InvalidObjectException,
						LockNotGrantedException {
			XL2Transaction xt = XL2TransactionMgr.currentTransaction();
			if (xt == null) {
				throw new XL2Exception("No transaction in progress.");
			}
			if (ParentObject != null) {
				xt.writeLock(ParentObject);
			}
			if ((OriginalObject == null) && (HandleLong >= 0L)
							&& !ChangedBoolean) {
				get(); // Initializes OriginalObject
			}
			CurrentObject = o;
			if (ReferentMgr.get(o) == null) { // if not yet managed
				xt.writeLock(CurrentObject);
			}
			ChangedBoolean = true;
		}

		/**
		 * Ref counts change only when the reference was set to another target since the last
		 * write: the old target loses one and the new one gains one. A current transaction is
		 * needed when it was set.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			XL2Transaction t = XL2TransactionMgr.currentTransaction();
			if (ChangedBoolean) {
				XL2Database db = t.getDatabase();
				if (((OriginalObject == null) || (ReferentMgr.get(OriginalObject) == null))
								&& (HandleLong != -1L)) {
					// Object was not previously retrieved, or an abort evicted
					// it: just initialize OriginalObject from the database
					OriginalObject = db.get(HandleLong);
				}
				if ((OriginalObject != null)
								&& (OriginalObject != CurrentObject)) {
					ReferentMgr.get(OriginalObject).decRefCount();
				}
				if (CurrentObject == null) {
					HandleLong = -1L;
				}
				else if (OriginalObject != CurrentObject) {
					Referent r = ReferentMgr.get(CurrentObject);
					HandleLong = r.ensureHandle();
					r.incRefCount();
				}
				OriginalObject = CurrentObject;
			}
			out.writeLong(HandleLong);
			out.writeObject(ParentObject);
			ChangedBoolean = false;
		}

}
