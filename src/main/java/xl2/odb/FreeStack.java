package xl2.odb;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stack of handles kept in a file as 8-byte values, bottom first. Pushes and pops are saved by
 * commit; abort returns to the stack as last committed.
 */
class FreeStack {

  //
  // Instance Constructors
  //

  public FreeStack(File file) throws IOException {
    TheFile = new RandomAccessFile(file, "rw");
    abort();
  }

  //
  // Instance Methods
  //

  public void abort() throws IOException {
    byte[] bytes = new byte[(int) TheFile.length()];
    TheFile.seek(0L);
    TheFile.readFully(bytes);
    SizeInt = bytes.length / 8;
    HandleLongs = new long[SizeInt + 16];
    ByteBuffer.wrap(bytes).asLongBuffer().get(HandleLongs, 0, SizeInt);
  }

  public void close() throws IOException {
    TheFile.close();
  }

  public void commit() throws IOException {
    ByteBuffer buffer = ByteBuffer.allocate(SizeInt * 8);
    buffer.asLongBuffer().put(HandleLongs, 0, SizeInt);
    TheFile.seek(0L);
    TheFile.write(buffer.array());
    TheFile.setLength(buffer.capacity());
  }

  public FileDescriptor getFD() throws IOException {
    return TheFile.getFD();
  }

  public boolean isEmpty() {
    return SizeInt == 0;
  }

  public long pop() {
    return HandleLongs[--SizeInt];
  }

  public void push(long handleLong) {
    if (SizeInt == HandleLongs.length)
      HandleLongs = Arrays.copyOf(HandleLongs, SizeInt * 2);
    HandleLongs[SizeInt++] = handleLong;
  }

  //
  // Instance Attributes
  //

  protected long[] HandleLongs = null;

  protected int SizeInt = 0;

  protected RandomAccessFile TheFile = null;

} // FreeStack
