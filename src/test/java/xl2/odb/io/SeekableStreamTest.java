/*
 * Writes a long, an int and a serialized string at offset 100 of a temporary file through
 * SeekableOutputStream, then reads them back through SeekableInputStream and checks the end of the
 * file. It also checks that opening a missing file for reading fails without creating that file.
 */
package xl2.odb.io;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SeekableStreamTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void writesAtAnOffsetAndReadsBack() throws Exception {
    File file = folder.newFile("objects.xl2");
    BAOS baos = new BAOS(4);
    ObjectOutputStream oos = new ObjectOutputStream(baos);
    oos.writeObject("stored");
    oos.close();
    // This extra byte is left off by the write below, which copies only size() - 1 bytes.
    baos.write(1);

    SeekableOutputStream out = new SeekableOutputStream(file, 16);
    out.seek(100L);
    out.writeLong(-2L);
    out.writeInt(258);
    // 8 bytes of long plus 4 of int move the offset from 100 to 112, while length stays 0 until
    // the buffered bytes are flushed.
    assertEquals(112L, out.offset());
    assertEquals(0L, out.length());
    out.write(baos.bytes(), 0, baos.size() - 1);
    out.flush();
    assertEquals(112L + baos.size() - 1, out.length());
    out.close();

    SeekableInputStream in = new SeekableInputStream(file, 0);
    in.seek(100L);
    assertEquals(-2L, in.readLong());
    assertEquals(258, in.readInt());
    assertEquals("stored", new ObjectInputStream(in).readObject());
    // The last two bytes are read, so the third read must report end of file with -1.
    in.seek(in.length() - 2);
    in.read();
    in.read();
    assertEquals(-1, in.read());
    in.close();

    File missing = new File(folder.getRoot(), "missing.xl2");
    try {
      new SeekableInputStream(missing, 0);
      fail();
    } catch (FileNotFoundException x) {
    }
    assertFalse(missing.exists());
  }
}
