package xl2.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Unchecked wrapper that reports the wrapped exception's message, text and stack trace as its own
 * when one is given.
 */
public class NestedException extends RuntimeException
{
  protected Exception TheException = null;

/** Constructor **/
  public NestedException()
  {}

/** Constructor
* @param ex Exception object
**/
  public NestedException(Exception ex)
  {
    // A null ex throws a NullPointerException here.
    super(ex.getMessage());
    TheException = ex;
  }

/** Constructor
* @param msg Error message
**/
  public NestedException(String msg)
  {
    super(msg);
  }

/** Get the source Exception object.
* @return Exception object
**/
  public Exception getException()
  {
    return TheException;
  }

/** Localized error message.
* @return Localized error message
**/
  public String getLocalizedMessage()
  {
    if (TheException != null)
    {
      return TheException.getLocalizedMessage();
    }

    return super.getLocalizedMessage();
  }

/** Error message.
* @return Error message
**/
  public String getMessage()
  {
    if (TheException != null)
    {
      return TheException.getMessage();
    }

    return super.getMessage();
  }

/** Output to System.err **/
  public void printStackTrace()
  {
    if (TheException != null)
    {
      // The wrapped trace replaces this exception's own trace, so the place where it was wrapped
      // is not printed.
      TheException.printStackTrace();
    }
    else
    {
      super.printStackTrace();
    }
  }

/** Output to PrintStream.
* @param strm Print stream
**/
  public void printStackTrace(PrintStream strm)
  {
    if (TheException != null)
    {
      TheException.printStackTrace(strm);
    }
    else
    {
      super.printStackTrace(strm);
    }
  }

/** Output to PrintWriter
* @param wtr Print writer
**/
  public void printStackTrace(PrintWriter wtr)
  {
    if (TheException != null)
    {
      TheException.printStackTrace(wtr);
    }
    else
    {
      super.printStackTrace(wtr);
    }
  }

/** Output error message.
* @return Error message
**/
  public String toString()
  {
    if (TheException != null)
    {
      // Names the wrapped exception's class, not this one.
      return TheException.toString();
    }

    return super.toString();
  }
}
