/*
 * Reports an open refused because another open holds the database's lock.
 */
package xl2.odb;

public class DatabaseLockedException extends XL2Exception {

  public DatabaseLockedException(String path) {
    super("Database locked: " + path);
  }

} // DatabaseLockedException
