package xl2.odb;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

/**
 * The free blocks of objects.xl2, by offset, kept in a file as an 8-byte offset and a 4-byte
 * length each. A freed block is reused only after commit, so an abort leaves its bytes intact.
 */
class FreeList {

  //
  // Instance Constructors
  //

  public FreeList(RandomAccessFile objects, File file) throws IOException {
    ObjectFile = objects;
    TheFile = new RandomAccessFile(file, "rw");
    abort();
  }

  //
  // Instance Methods
  //

  public void abort() throws IOException {
    AddedMap.clear();
    BlockMap.clear();
    byte[] bytes = new byte[(int) TheFile.length()];
    TheFile.seek(0L);
    TheFile.readFully(bytes);
    ByteBuffer buffer = ByteBuffer.wrap(bytes);
    while (buffer.remaining() >= 12)
      BlockMap.put(buffer.getLong(), buffer.getInt());
  }

  public void add(long offsetLong, int lengthInt) {
    AddedMap.put(offsetLong, lengthInt);
  }

  public void close() throws IOException {
    TheFile.close();
  }

  /**
   * Joins neighbouring blocks, cuts the free space at the end off objects.xl2 and saves the list.
   */
  public void commit() throws IOException {
    BlockMap.putAll(AddedMap);
    AddedMap.clear();
    TreeMap<Long, Integer> joined = new TreeMap<>();
    Map.Entry<Long, Integer> last = null;
    for (Map.Entry<Long, Integer> block : BlockMap.entrySet()) {
      last = joined.lastEntry();
      if ((last != null) && (last.getKey() + last.getValue() == block.getKey()))
        joined.put(last.getKey(), last.getValue() + block.getValue());
      else joined.put(block.getKey(), block.getValue());
    }
    last = joined.lastEntry();
    if ((last != null) && (last.getKey() + last.getValue() >= ObjectFile.length())) {
      joined.remove(last.getKey());
      ObjectFile.setLength(last.getKey());
    }
    BlockMap = joined;
    ByteBuffer buffer = ByteBuffer.allocate(BlockMap.size() * 12);
    for (Map.Entry<Long, Integer> block : BlockMap.entrySet())
      buffer.putLong(block.getKey()).putInt(block.getValue());
    TheFile.seek(0L);
    TheFile.write(buffer.array());
    TheFile.setLength(buffer.capacity());
  }

  /**
   * Returns the offset of the first free block that fits, whose rest stays free, or else the end
   * of the objects.
   */
  public long next(int lengthInt) throws IOException {
    for (Map.Entry<Long, Integer> block : BlockMap.entrySet()) {
      long offset = block.getKey();
      int length = block.getValue();
      if (length >= lengthInt) {
        BlockMap.remove(offset);
        if (length > lengthInt)
          BlockMap.put(offset + lengthInt, length - lengthInt);
        return offset;
      }
    }
    return ObjectFile.length();
  }

  //
  // Instance Attributes
  //

  /**
   * Blocks freed since the last commit.
   */
  protected TreeMap<Long, Integer> AddedMap = new TreeMap<>();

  /**
   * Blocks free as of the last commit, less those given out since.
   */
  protected TreeMap<Long, Integer> BlockMap = new TreeMap<>();

  protected RandomAccessFile ObjectFile = null;

  protected RandomAccessFile TheFile = null;

} // FreeList
