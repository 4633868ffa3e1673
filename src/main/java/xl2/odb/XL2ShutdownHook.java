/*
 * Shutdown thread that closes each registered database still open when the VM exits; databases are
 * added to its set on open and removed on close.
 */
package xl2.odb;

import java.util.HashSet;
import java.util.Iterator;

class XL2ShutdownHook extends Thread {

	//
	// Protected attributes

		protected boolean ShutdownBoolean = false;

		protected HashSet TheHashSet = new HashSet();

	//
	// Public methods

		public XL2ShutdownHook() {
			super();
		}

		public void addDatabase(XL2Database d) {
			if (ShutdownBoolean) {
				throw new IllegalStateException("VM shutting down.");
			}
			TheHashSet.add(d);
		}

		public void run() {
			ShutdownBoolean = true;
			Iterator i = TheHashSet.iterator();
			XL2Database d;
			while (i.hasNext()) {
				d = (XL2Database) i.next();
				try {
					if (d.getOpenMode() != XL2Database.NOT_OPEN) {
						d.close();
					}
				}
				catch (Exception x) {
				}
			}
		}

		public void removeDatabase(XL2Database d) {
			// During run, each close calls back here, so removal is skipped then to keep the
			// iterator over the set valid.
			if (ShutdownBoolean) {
				return;
			}
			TheHashSet.remove(d);
		}

}
