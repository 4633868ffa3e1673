package xl2.odb.io;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * The Seekable Input Stream class.
 * @see java.io.InputStream
 * @see java.io.RandomAccessFile
 */

public class SeekableInputStream extends InputStream {

/**
 * The random access file used for I/O with this stream.
 */

protected RandomAccessFile TheFile = null;

/**
 * Constructs a Seekable Input Stream.
 *
 * @param file the file for this input stream.
 * @param moremode not used.
 */

public SeekableInputStream(File file, int moremode) throws IOException {
  super();
  // Mode "r" only reads, so a missing file is reported and a read-only one can be opened.
  TheFile = new RandomAccessFile(file, "r");
}


/**
 * Returns the number of bytes that can be read without blocking.
 *
 * @exception IOException If an I/O error has occurred.
 * @return the number of bytes.
 */

public int available() throws IOException {
  long avail = TheFile.length() - TheFile.getFilePointer();
  // The remaining length is clamped because a file can exceed the int range.
  if (avail > Integer.MAX_VALUE) return Integer.MAX_VALUE;
  else return (int)avail;
}

/**
 * Closes the underlying file.
 *
 * @throws IOException if the stream could not be closed.
 */


public void close() throws IOException {
  TheFile.close();
}

/**
 * Returns the length of the file as stated by the os.
 *
 * @exception IOException If an I/O error has occurred.
 * @return the length of the file.
 */

public long length() throws IOException {
  return TheFile.length();
}

/**
 * Returns the byte offset into the file.
 *
 * @return the byte offset into the file.
 */

public long offset() throws IOException {
  return TheFile.getFilePointer();
}

/**
 * Reads the next byte and returns it as an int.
 *
 * @throws IOException if the IO operation fails.
 * @return the next byte as an int.
 */

public int read() throws IOException {
  return TheFile.read();
}

/**
 * Reads the next 4 bytes and returns it as an int.
 *
 * @throws IOException if the IO operation fails.
 * @return the next 4 bytes as an int.
 */

public int readInt() throws IOException {
  int b0 = read();
  int b1 = read();
  int b2 = read();
  int b3 = read();
  // Any read returning -1 makes the combined value negative. Bytes read before end of file stay
  // consumed.
  if ((b0 | b1 | b2 | b3) < 0)
    throw new EOFException();
  // The bytes are big-endian; for example, 00 00 01 02 gives 258.
  return ((b0 << 24) + (b1 << 16) + (b2 << 8) + (b3 << 0));
}

/**
 * Reads the next 8 bytes and returns it as an long.
 *
 * @throws IOException if the IO operation fails.
 * @return the next 8 bytes as an long.
 */

public long readLong() throws IOException {
  // The first readInt gives the high word. The low word is masked so its sign doesn't reach the
  // high bits; for example, 1 and -1 give 0x1FFFFFFFF.
  return (((long)readInt()) << 32) + (((long)readInt()) & 0xFFFFFFFFL);
}

/**
 * Seeks to the specified byte offset into the file.
 *
 * @param offset the byte offset into the file.
 */

public void seek(long offset) throws IOException {
  TheFile.seek(offset);
}

/**
 * Skips over the specified number of bytes in the file.
 *
 * @param nbytes the number fo bytes to skip.
 */

public long skip(long nbytes) throws IOException {
  // Returns the count actually skipped, which can be fewer than requested at the end of the file.
  return TheFile.skipBytes((int)nbytes);
}


/**
 * Returns the string representation of this Input Stream.
 *
 * @return the String representation.
 */

public String toString() {
  if (TheFile != null) return TheFile.toString();
  return super.toString();
}

/**
 * Cleans up and releases resources used by this object when it is garbage collected.
 */


protected void finalize() {
  // Errors on close are ignored.
  try { close(); }
  catch (Exception e) {;}
}
}
