/*
 * Exception raised when a lock or transactional access is refused. It keeps the refused object and
 * a reason, and its message joins them as reason, colon, object.
 */
package xl2.odb;

public class LockNotGrantedException extends XL2Exception {

  //
  // Class Constructors
  //

  public LockNotGrantedException(Object instance, String reason) {
    // For example, a refused write lock gives the message "WriteLocked: " followed by the object's
    // string form.
    super(reason + ": " + instance);
    ReasonString = reason;
    TheObject = instance;
  }
  
  //
  // Class Attributes
  //
  
  public static String ABORTED = "Aborted Object";
  /**
   * These are the reason strings; LockMgr passes READ_LOCKED and WRITE_LOCKED.
   */
  public static String READ_LOCKED = "Read Locked";
  public static String READONLY_TRANSACTION = "Read Only Transaction";
  public static String TRANSACTION_REQUIRED = "Transaction Required.";
  public static String WRITE_LOCKED = "WriteLocked";
    
  //
  // Instance Methods
  //
  
  public Object getObject() {
    return TheObject;
  }
  
  public String getReason() {
    return ReasonString;
  }
  
  //
  // Instance Attributes
  //

  protected String ReasonString = null;

  protected Object TheObject = null;

} // LockNotGrantedException
