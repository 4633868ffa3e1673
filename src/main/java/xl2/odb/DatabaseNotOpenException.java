/*
 * Reports use of a database that is not open, giving its path.
 */
package xl2.odb;

public class DatabaseNotOpenException extends XL2Exception {

  public DatabaseNotOpenException(XL2Database db) {
    super("Database not open: " + db.PathString);
  }

} // DatabaseNotOpenException
