package xl2.odb;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Set;

import xl2.odb.io.BAOS;
import xl2.odb.io.SeekableInputStream;
import xl2.odb.io.SeekableOutputStream;
import xl2.odb.util.ExecutionQueue;
import xl2.odb.util.HashSet;
import xl2.transaction.AbortFailedException;
import xl2.transaction.TransactionAbortedException;
import xl2.transaction.TransactionNotOpenException;

/**
 * Object store kept as files in one directory. Handles are byte offsets into handles.xl2.
 */
public class XL2Database {

	//
	// Public constants

		public static final int NOT_OPEN = 0;
		public static final int OPEN_READ_ONLY = 1;
		public static final int OPEN_READ_WRITE = 2;

	//
	// Protected attributes

		protected BAOS Baos = new BAOS(128);

		protected Object CloseLockObject = new Object();

		protected ExecutionQueue CloseQueue = null;

		protected static final String FILE_FREE_HANDLE = "freehdls.xl2";

		protected static final String FILE_FREE_OBJECT = "freeobjs.xl2";

		protected static final String FILE_GARBAGE = "garbage.xl2";

		protected static final String FILE_HANDLE = "handles.xl2";

		protected static final String FILE_READ_LOCK = "readlock.xl2";

		protected static final String FILE_OBJECT = "objects.xl2";

		protected static final String FILE_WRITE_LOCK = "writelock.xl2";

		protected FreeStack HandleFreeStack = null;

		protected RandomAccessFile HandleFile = null;

		protected File LockFile = null;

		protected Object LockObject = new Object();

		protected long NextHandleLong = 0L;

		protected SeekableInputStream ObjectReader = null;

		protected SeekableOutputStream ObjectWriter = null;

		protected FreeList ObjFreeList = null;

		protected int OpenModeInt = NOT_OPEN;

		protected String PathString = null;

		protected long RestoreHandleLong = 0L;

		protected XL2Daemon TheDaemon = null;

		protected GarbageCollector TheGarbageCollector = null;

		protected HandleSet TheHandleSet = new HandleSet();

		protected static XL2ShutdownHook TheShutdownHook = null;
		static {
			try {
				XL2ShutdownHook sh = new XL2ShutdownHook();
				Runtime.getRuntime().addShutdownHook(sh);
				TheShutdownHook = sh;
			}
			catch (Throwable ignore) {
			}
		}

		protected Set XL2TransactionSet = new HashSet();

	//
	// Public methods

		public void close() throws DatabaseNotOpenException {
			// Transactions are aborted while the files are still open. Each later step has its own
			// try, so one failure does not skip the rest.
			synchronized (CloseLockObject) {
				if (OpenModeInt == NOT_OPEN) {
					throw new DatabaseNotOpenException(this);
				}
				// The daemon ends first, since a gc pass it is in commits through CloseQueue.
				TheDaemon.terminate();
				CloseQueue.enqueue();
				XL2Transaction[] iA = transactions();
				if ((iA != null) && (iA.length > 0)) {
					// Works on a snapshot array, so the set may change while aborting.
					for (int i = iA.length; --i >= 0;) {
						// Transactions that are already aborted or not open are skipped silently.
						// Other failures are logged.
						try {
							iA[i].abort();
						}
						catch (AbortFailedException x) {
							log(null, x);
						}
						catch (TransactionAbortedException ignore) {
						}
						catch (TransactionNotOpenException ignore) {
						}
						catch (Exception x) {
							log(null, x);
						}
					}
				}
				try {
					// Releases the lock so the directory can be opened again.
					LockFile.delete();
				}
				catch (Exception x) {
					log(null, x);
				}
				try {
					ObjectReader.close();
				}
				catch (Exception x) {
					log(null, x);
				}
				try {
					ObjectWriter.close();
				}
				catch (Exception x) {
					log(null, x);
				}
				try {
					HandleFile.close();
				}
				catch (Exception x) {
					log(null, x);
				}
				try {
					HandleFreeStack.close();
				}
				catch (Exception x) {
					log(null, x);
				}
				try {
					ObjFreeList.close();
				}
				catch (Exception x) {
					log(null, x);
				}
				try {
					TheGarbageCollector.close();
				}
				catch (Exception x) {
					log(null, x);
				}
				if (TheShutdownHook != null) {
					TheShutdownHook.removeDatabase(this);
				}
				// Cleared last, so the log calls above still write to log.xl2.
				OpenModeInt = NOT_OPEN;
			}
		}

		public void closeException(Exception x) {
			log(null, x);
		}

		public static synchronized XL2Database create(String path)
						throws XL2Exception {
			XL2Database db = new XL2Database();
			db.newDatabase(path);
			// newDatabase closes the database after writing the root, so it is opened again here.
			db.open(path, OPEN_READ_WRITE);
			return db;
		}

		public ObjectInput getObjectInput(InputStream in)
						throws XL2Exception {
			ObjectInput oi;
			try {
				oi = new ObjectInputStream(in);
			}
			catch (Exception x) {
				log(null, x);
				throw new XL2Exception(x);
			}
			return oi;
		}

		public ObjectOutput getObjectOutput(OutputStream out)
						throws XL2Exception {
			ObjectOutput oo;
			try {
				oo = new ObjectOutputStream(out);
			}
			catch (Exception x) {
				log(null, x);
				throw new XL2Exception(x);
			}
			return oo;
		}

		public int getOpenMode() {
			return OpenModeInt;
		}

		/**
		 * The root reference lives at handle 0, created by newDatabase.
		 */
		public synchronized Object getRoot() throws XL2Exception {
			if (OpenModeInt == NOT_OPEN) {
				throw new DatabaseNotOpenException(this);
			}
			XL2Reference r = (XL2Reference) get(0L);
			return r.get();
		}

		/**
		 * Appends to log.xl2 in the database directory. When the database is not open, or that
		 * write fails, both traces go to System.err.
		 */
		public void log(String message, Throwable x) {
			synchronized (PathString) {
				try {
					if (OpenModeInt == NOT_OPEN) {
						throw new DatabaseNotOpenException(this);
					}
					PrintWriter pw = new PrintWriter(new FileWriter(new File(
									PathString, "log.xl2").getPath(), true));
					pw.print("\n**[");
					pw.print(new Date().toString());
					pw.print("] ");
					if (message != null) {
						pw.println(message);
					}
					else {
						pw.println();
					}
					if (x != null) {
						x.printStackTrace(pw);
					}
					pw.close();
				}
				catch (Exception x2) {
					System.err.print("\n**[");
					System.err.print(new Date().toString());
					System.err.println("] ");
					System.err.println("Failure logging. "
									+ "Two stack traces follow.");
					System.err.println("First is what prevented "
									+ "the logging of the second.");
					if (x != null) {
						x.printStackTrace(System.err);
					}
					x2.printStackTrace(System.err);
				}
			}
		}

		/*
		 * Creates "database" files in the given directory, creating the
		 * directory if needed.
		 * 
		 * @throws XL2Exception if the directory already holds a database.
		 */
		public void newDatabase(String path)
						throws XL2Exception {
			// This is the same monitor as the static synchronized create, so creating databases is
			// serialized across instances.
			synchronized (XL2Database.class) {
				try {
					if (path == null) {
						throw new XL2Exception("No file name specified.");
					}
					File db = new File(path);
					if (!db.exists()) {
						db.mkdir();
					}
					if (!db.isDirectory()) {
						throw new XL2Exception("Not a directory: " + path);
					}
					File fil;
					// The handles and objects files must not exist yet. The free-list, free-handle
					// and garbage files are recreated empty, and a leftover writelock.xl2 is
					// deleted so that open can lock.
					if ((fil = new File(db, FILE_HANDLE)).exists()) {
						throw new XL2Exception("File already exists: "
										+ fil.getPath());
					}
					else {
						fil.createNewFile();
					}
					if ((fil = new File(db, FILE_OBJECT)).exists()) {
						throw new XL2Exception("File already exists: "
										+ fil.getPath());
					}
					else {
						fil.createNewFile();
					}
					if ((fil = new File(db, FILE_FREE_HANDLE)).exists()) {
						fil.delete();
					}
					fil.createNewFile();
					if ((fil = new File(db, FILE_FREE_OBJECT)).exists()) {
						fil.delete();
					}
					fil.createNewFile();
					if ((fil = new File(db, FILE_GARBAGE)).exists()) {
						fil.delete();
					}
					fil.createNewFile();
					if ((fil = new File(db, FILE_WRITE_LOCK)).exists()) {
						fil.delete();
					}
					/*
					 * Open the database for read/write....
					 */
					open(path, OPEN_READ_WRITE);
					/*
					 * Create root object...
					 */
					XL2Transaction xt1 = newTransaction();
					xt1.begin();
					// The handles file is empty, so the root reference gets handle 0, which is
					// where getRoot and setRoot look for it. Its ref count starts at 1.
					XL2Reference r = new XL2Reference(0);
					xt1.writeLock(r);
					(ReferentMgr.get(r)).setRefCount(1L);
					xt1.commit();
					// Leaves the database closed; create opens it again.
					close();
				}
				catch (XL2Exception x) {
					throw x;
				}
				catch (Exception x) {
					throw new XL2Exception(x);
				}
			}
		}

		public XL2Transaction newTransaction()
						throws DatabaseNotOpenException {
			if (OpenModeInt == NOT_OPEN) {
				throw new DatabaseNotOpenException(this);
			}
			return new XL2Transaction(this);
		}

		/*
		 * This method attempts to lock the database before opening it.
		 * 
		 * @param mode OPEN_READ_ONLY or OPEN_READ_WRITE
		 * 
		 * @throws DatabaseLockedException if the database is already opened for
		 * read-write, or already opened for read-only and the new mode is
		 * read-write.
		 * 
		 * @throws XL2Exception if
		 * 
		 * <ul>
		 * <li>the path is null,</li>
		 * <li>the path is not a directory,</li>
		 * <li>the path does not contain a database, or</li>
		 * <li>the mode is not supported</li>
		 * </ul>
		 */
		public void open(String path, int mode)
						throws DatabaseLockedException, XL2Exception {
			if ((mode != OPEN_READ_ONLY) && (mode != OPEN_READ_WRITE)) {
				throw new XL2Exception("Uknown open mode: " + mode);
			}
			if (path == null) {
				throw new XL2Exception("No file name specified.");
			}
			File db = new File(path);
			if (!db.exists()) {
				throw new XL2Exception("XL2Database not found: " + path);
			}
			if (!db.isDirectory()) {
				throw new XL2Exception("Not a directory: " + path);
			}
			// Set before anything can fail, because log synchronizes on PathString. Until
			// OpenModeInt is set, log writes to System.err instead of log.xl2.
			PathString = path;
			try {
				lock(path, mode);
				File file = new File(path, FILE_OBJECT);
				if (file.exists()) {
					ObjectReader = new SeekableInputStream(file, 512);
				}
				else {
					throw new XL2Exception("File does not exist"
									+ file.getPath());
				}
				ObjectWriter = new SeekableOutputStream(file, 512);
				file = new File(path, FILE_HANDLE);
				if (file.exists()) {
					HandleFile = new RandomAccessFile(file, "rw");
				}
				else {
					throw new XL2Exception("File does not exist"
									+ file.getPath());
				}
				// New handles are added at the end of the handles file. RestoreHandleLong is the
				// committed length that abort truncates back to.
				NextHandleLong = HandleFile.length();
				RestoreHandleLong = NextHandleLong;
				file = new File(path, FILE_GARBAGE);
				if (file.exists()) {
					TheGarbageCollector = new GarbageCollector(this, file);
				}
				else {
					throw new XL2Exception("File does not exist"
									+ file.getPath());
				}
				file = new File(path, FILE_FREE_OBJECT);
				if (file.exists()) {
					ObjFreeList = new FreeList(ObjectWriter.getFile(), file);
				}
				else {
					throw new XL2Exception("File does not exist"
									+ file.getPath());
				}
				file = new File(path, FILE_FREE_HANDLE);
				if (file.exists()) {
					HandleFreeStack = new FreeStack(file);
				}
				else {
					throw new XL2Exception("File does not exist"
									+ file.getPath());
				}
				CloseQueue = new ExecutionQueue();
				// Set only after every file is open. Files are opened read/write even in read-only
				// mode; here the mode only chooses the kind of lock.
				OpenModeInt = mode;
				TheDaemon = new XL2Daemon(this);
				TheDaemon.start();
				if (TheShutdownHook != null) {
					TheShutdownHook.addDatabase(this);
				}
			}
			catch (Exception x) {
				// Closes whatever was opened and deletes the lock file that lock made, but not one
				// that refused the open. Fields that are still null throw, and those exceptions are
				// ignored.
				try {
					if (!(x instanceof DatabaseLockedException)) LockFile.delete();
				}
				catch (Exception ignore) {
				}
				try {
					ObjectReader.close();
				}
				catch (Exception ignore) {
				}
				try {
					ObjectWriter.close();
				}
				catch (Exception ignore) {
				}
				try {
					HandleFile.close();
				}
				catch (Exception ignore) {
				}
				try {
					HandleFreeStack.close();
				}
				catch (Exception ignore) {
				}
				try {
					ObjFreeList.close();
				}
				catch (Exception ignore) {
				}
				try {
					TheGarbageCollector.close();
				}
				catch (Exception ignore) {
				}
				log(null, x);
				if (x instanceof XL2Exception) {
					throw (XL2Exception) x;
				}
				else {
					throw new XL2Exception(x);
				}
			}
		}

		public synchronized void setRoot(Object o)
						throws DatabaseNotOpenException, XL2Exception {
			if (OpenModeInt == NOT_OPEN) {
				throw new DatabaseNotOpenException(this);
			}
			// Replacing the root requires a current transaction, because XL2Reference.set throws
			// without one.
			XL2Reference r = (XL2Reference) get(0L);
			r.set(o);
		}

	//
	// Protected methods

		protected void abort() throws XL2Exception {
			try {
				synchronized (HandleFile) {
					HandleFile.setLength(RestoreHandleLong);
				}
				NextHandleLong = RestoreHandleLong;
				TheGarbageCollector.abort();
				synchronized (LockObject) {
					ObjFreeList.abort();
				}
				HandleFreeStack.abort();
			}
			catch (Exception x) {
				throw new XL2Exception(x);
			}
		}

		/*
		 * Adds a transaction to this database's set of currently executing
		 * transactions.
		 * 
		 * @param transaction the transaction to add
		 * 
		 * @return true if the transaction was added or false if the
		 * transaction was <code>null</code> or already in the database's set.
		 */
		protected boolean addTransaction(XL2Transaction transaction)
						throws NullPointerException {
			if (transaction == null) {
				return false;
			}
			synchronized (XL2TransactionSet) {
				return XL2TransactionSet.add(transaction);
			}
		}

		protected void commit() throws XL2Exception {
			try {
				// Set first, so handles issued in this transaction survive a later abort.
				RestoreHandleLong = NextHandleLong;
				TheGarbageCollector.commit();
				synchronized (LockObject) {
					ObjFreeList.commit();
				}
				HandleFreeStack.commit();
				// Sync failures are only logged. The commit still counts as done.
				try {
					TheGarbageCollector.getFD().sync();
				}
				catch (Exception x) {
					log(null, x);
				}
				try {
					ObjectWriter.getFD().sync();
				}
				catch (Exception x) {
					log(null, x);
				}
				try {
					HandleFreeStack.getFD().sync();
				}
				catch (Exception x) {
					log(null, x);
				}
				try {
					HandleFile.getFD().sync();
				}
				catch (Exception x) {
					log(null, x);
				}
			}
			catch (XL2Exception x) {
				throw x;
			}
			catch (Exception x) {
				throw new XL2Exception(x);
			}
		}

		/**
		 * serialize writes each object with its own stream header, so each read needs a new
		 * ObjectInputStream.
		 */
		protected Object deserialize(InputStream in)
						throws ClassNotFoundException, IOException {
			return getObjectInput(in).readObject();
		}

		protected void evict(Referent r) {
			TheHandleSet.remove(r);
		}

		/**
		 * Returns the cached object while its Referent still holds it. A Referent whose object is
		 * gone is evicted and the object is reloaded. The handle is the byte offset of a 20-byte
		 * record holding offset, ref count and length. Reading starts at offset plus 8 to skip the
		 * stored handle.
		 */
		protected Object get(long handle) {
			Referent r = (Referent) TheHandleSet.get(handle);
			if (r != null) {
				Object o = r.get();
				if (o != null) {
					return o;
				}
				else {
					ReferentMgr.evict(r);
				}
			}
			try {
				long addr = 0L;
				long refc = 0L;
				int leng = 0;
				synchronized (HandleFile) {
					HandleFile.seek(handle);
					addr = HandleFile.readLong();
					refc = HandleFile.readLong();
					leng = HandleFile.readInt();
				}
				Object o;
				synchronized (LockObject) {
					ObjectReader.seek(addr + 8L);
					o = deserialize(ObjectReader);
				}
				r = new Referent(handle, addr, refc, leng, o, this, true);
				ReferentMgr.add(r);
				TheHandleSet.add(r);
				return o;
			}
			catch (Exception x) {
				throw new XL2Exception(x);
			}
		}

		/*
		 * Write locks the database by creating a "writelock.xl2" file in the
		 * database's folder, or read locks it by creating a
		 * "readlock.xl2.<currentmillis>" file. Both kinds of lock file are
		 * specified to be deleted upon exit, unless they are deleted more
		 * gracefully through <code>close</code>.
		 * 
		 * @param path the path to the folder containing the database
		 * 
		 * @param mode the mode in which the database should be locked
		 * 
		 * @throws DatabaseLockedException if writelock.xl2 already exists, or,
		 * if the mode is read/write and readlock.xl2* files already exist.
		 * 
		 * @throws IOException if cannot create lock file, for IO reasons.
		 */
		protected void lock(String path, int mode)
						throws DatabaseLockedException, IOException {
			// An existing writelock.xl2 blocks every open. Read-write also requires that no
			// readlock.xl2* file exists. Read locks carry the current millis, so several readers
			// can coexist.
			File file = new File(path, FILE_WRITE_LOCK);
			if (file.exists()) {
				throw new DatabaseLockedException(file.getPath());
			}
			if (mode == OPEN_READ_WRITE) {
				File dir = new File(path);
				String[] sA = dir.list(new FilenameFilter() {

					public boolean accept(File f, String n) {
						if (n.startsWith(FILE_READ_LOCK)) {
							return true;
						}
						else {
							return false;
						}
					}
				});
				if ((sA != null) && (sA.length > 0)) {
					throw new DatabaseLockedException(dir.getPath());
				}
				LockFile = new File(path, FILE_WRITE_LOCK);
				// Another open may have made it since the check above.
				if (!LockFile.createNewFile()) {
					throw new DatabaseLockedException(LockFile.getPath());
				}
				LockFile.deleteOnExit();
			}
			else {
				LockFile = new File(path, FILE_READ_LOCK + "."
								+ System.currentTimeMillis());
				LockFile.createNewFile();
				LockFile.deleteOnExit();
			}
		}

		/**
		 * Freed handles are reused first. Otherwise a new 20-byte record is added at the end, so
		 * an empty file yields 0, 20, 40.
		 */
		protected long nextHandle() throws IOException {
			if (HandleFreeStack.isEmpty()) {
				long l = NextHandleLong;
				// each handle record: offset (8), ref count (8), length (4)
				NextHandleLong += 20L;
				return l;
			}
			else {
				return HandleFreeStack.pop();
			}
		}

		/*
		 * Removes a transaction from this database's set of currently
		 * executing transactions.
		 * 
		 * @param transaction the transaction to remove
		 * 
		 * @return <code>true</code> if the transaction was in the
		 * database's set; <code>false</code> if it was not or was
		 * <code>null</code>
		 */
		protected boolean removeTransaction(XL2Transaction transaction)
						throws ClassCastException, NullPointerException {
			if (transaction == null) {
				return false;
			}
			synchronized (XL2TransactionSet) {
				return XL2TransactionSet.remove(transaction);
			}
		}

		/**
		 * The stored layout is an 8-byte handle followed by the serialized bytes, so a 100-byte
		 * object takes 108 bytes. The old slot (length plus 8) goes back to the free list before a
		 * new slot is taken. Baos is shared and is reset before and after each write, so that the
		 * bytes of a save that failed are not written with the next one.
		 */
		protected void saveObject(Referent r) throws IOException {
			Baos.reset();
			serialize(r.get(), Baos);
			int newLen = Baos.size();
			// each stored object is preceded by its 8-byte handle
			if (r.isStored()) {
				ObjFreeList.add(r.getOffset(), r.getLength()
								+ 8);
			}
			r.setLength(newLen);
			r.setOffset(ObjFreeList.next(newLen + 8));
			synchronized (LockObject) {
				ObjectWriter.seek(r.getOffset());
				ObjectWriter.writeLong(r.ensureHandle());
				ObjectWriter.write(Baos.bytes(), 0, newLen);
				ObjectWriter.flush();
			}
			Baos.reset();
			// Cached under its handle as get caches what it loads, so one object has one Referent.
			TheHandleSet.add(r);
		}

		/**
		 * Writes the 20-byte record in the order get reads it: offset, ref count, length.
		 */
		protected void saveState(Referent r) throws IOException {
			synchronized (HandleFile) {
				HandleFile.seek(r.ensureHandle());
				HandleFile.writeLong(r.getOffset());
				HandleFile.writeLong(r.getRefCount());
				HandleFile.writeInt(r.getLength());
			}
		}

		protected void serialize(Object o, OutputStream out)
						throws IOException {
			ObjectOutput oo = getObjectOutput(out);
			oo.writeObject(o);
			// Closing the ObjectOutputStream also closes out.
			oo.close();
		}

		protected XL2Transaction[] transactions() {
			synchronized (XL2TransactionSet) {
				return (XL2Transaction[]) XL2TransactionSet
								.toArray(new XL2Transaction[XL2TransactionSet
												.size()]);
			}
		}

		protected int transCount() {
			return XL2TransactionSet.size();
		}

}
