package xl2.odb.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class extends the ByteArrayOutputStream in order to provide
 * access to the internal byte array without copying it.
 *
 * @see java.io.ByteArrayOutputStream
 */

 
public class BAOS extends ByteArrayOutputStream {

/**
 * Creates a new empty output BAOS.
 */

public BAOS() {
  super();
}

/**
 * Creates a new empty output BAOS with the specified capacity.
 *
 * @param size the initial buffer size.
 */

public BAOS(int size) {
  super(size);
}

/**
 * Returns the internal byte array.
 *
 * @return the internal byte array.
 */

public byte[] bytes() {
  // This is the live buffer, not a copy. It can be longer than size(), so only the first size()
  // bytes are data, and later writes may replace it.
  return buf;
}

/**
 * Does nothing; the buffer stays usable after closing.
 */

public void close() throws IOException {
}
}
