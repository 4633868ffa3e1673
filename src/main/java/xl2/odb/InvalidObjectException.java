package xl2.odb;

/**
 * Thrown on locking an object that an abort invalidated.
 */
public class InvalidObjectException extends XL2Exception {

  public InvalidObjectException(Object object) {
    super("Invalid object: " + object);
  }

} // InvalidObjectException
