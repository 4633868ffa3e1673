package xl2.odb.io;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * The Seekable Output Random Access File stream class.
 * The contents are buffered and written to the file when the buffer is
 * full, on flush, seek and close.
 * @see java.io.OutputStream
 * @see java.io.RandomAccessFile
 */

 
public class SeekableOutputStream extends OutputStream {

/**
 * The length of data held in the buffer.
 */

protected int LengthInt = 0;

/**
 * The buffer holding written bytes until they are flushed to the file.
 */

protected byte[] TheBuffer = null;

/**
 * The random access file used for I/O with this stream.
 */

protected RandomAccessFile TheFile = null;

/**
 * Constructs a Seekable Output Stream.
 *
 * @param file the file for this file output stream.
 * @param buffsize the buffer size.
 */

public SeekableOutputStream(File file, int buffsize)
                            throws FileNotFoundException {
  super();
  TheFile = new RandomAccessFile(file, "rw");
  // buffsize must be at least 1; with 0, the first write fails on the empty buffer.
  TheBuffer = new byte[buffsize];
}

/**
 * Flushes the buffer and closes the underlying file.
 *
 * @throws IOException if the stream could not be closed.
 */


public void close() throws IOException {
  // The flush must come first, or buffered bytes would be lost; the file is closed even when it
  // fails.
  try { flush(); }
  finally { TheFile.close(); }
}

/**
 * Writes the contents of the Output Stream to the underlying file.
 *
 * @exception IOException If an I/O error has occurred.
 */

public void flush() throws IOException {
  if (LengthInt == 0) return;
  TheFile.write(TheBuffer, 0, LengthInt);
  LengthInt = 0;
}

/**
 * Returns the file descriptor for the underlying random access file.
 *
 * @exception IOException If an I/O error has occurred
 * @return the file descriptor.
 */

public FileDescriptor getFD() throws IOException {
  return TheFile.getFD();
}

/**
 * Return the random access file used by this Output Stream.
 *
 * @return the file for this stream.
 */

public RandomAccessFile getFile() {
  return TheFile;
}

/**
 * Returns the length of the file as stated by the os. Buffered data that
 * hasn't been flushed isn't counted.
 *
 * @exception IOException If an I/O error has occurred.
 * @return the length of the file.
 */

public long length() throws IOException {
  return TheFile.length();
}

/**
 * Returns the byte offset into the file, including the buffered data.
 *
 * @return the byte offset into the file.
 */

public long offset() throws IOException {
  // For example, a file pointer of 100 with 12 bytes buffered gives 112.
  return TheFile.getFilePointer() + LengthInt;
}

/**
 * Flushes the buffer and seeks to the specified byte offset into the file.
 *
 * @param offset the byte offset into the file.
 */

public void seek(long offset) throws IOException {
  // The flush comes first so buffered bytes land at the old position, not the new one.
  flush();
  TheFile.seek(offset);
}

/**
 * Sets the length of the file to the specified value.
 *
 * @param length the desired byte length of the file.
 */

public void setLength(long length) throws IOException {
  // Buffered bytes aren't flushed here; they are written later at the current file pointer.
  TheFile.setLength(length);
}

/**
 * Returns the string representation of this Output Stream.
 *
 * @return the string representation.
 */

public String toString() {
  if (TheFile != null) return TheFile.toString();
  return super.toString();
}

/**
 * Appends the specified 1 byte ( 0 to 255 ) to the buffer.
 *
 * @param data the data to append.
 */

public void write(int data) throws IOException { 
  // A full buffer is flushed only on the next write, so it can sit full until then.
  if (LengthInt >= TheBuffer.length) flush();
  TheBuffer[LengthInt++] = (byte)(data & 255);
}

/**
 * Appends the specified 4 bytes ( 0 to 2^32-1 ) to the buffer.
 *
 * @param data the data to append.
 */

public void writeInt(int data) throws IOException { 
  // The bytes are big-endian, matching SeekableInputStream.readInt; for example, 258 gives 00 00
  // 01 02.
  write((data >>> 24) & 255);
  write((data >>> 16) & 255);
  write((data >>> 8) & 255);
  write((data >>> 0) & 255);
}

/**
 * Appends the specified 8 bytes ( 0 to 2^64-1 ) to the buffer.
 *
 * @param data the data to append.
 */

public void writeLong(long data) throws IOException { 
  // The high byte comes first, matching SeekableInputStream.readLong.
  write(((int)(data >>> 56)) & 255);
  write(((int)(data >>> 48)) & 255);
  write(((int)(data >>> 40)) & 255);
  write(((int)(data >>> 32)) & 255);
  write(((int)(data >>> 24)) & 255);
  write(((int)(data >>> 16)) & 255);
  write(((int)(data >>> 8)) & 255);
  write(((int)(data >>> 0)) & 255);
}

/**
 * Cleans up and releases resources used by this object when it is garbage collected.
 */


protected void finalize() {
  // Buffered bytes are flushed before the file closes; errors are ignored.
  try { close(); }
  catch (Exception e) {;}
}
}
