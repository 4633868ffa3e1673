package xl2.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class AtomicTime
{
  static private final String HostString = "time.nist.gov";
  static private final TimeZone UTC = TimeZone.getTimeZone("UTC");

/** Prints the time in UTC obtained via the Daytime Protocol.
* @param args Arguments
**/
  static public void main(String args[])
    throws Exception
  {
    System.out.println(atomicTime().getTime().toString());
  }

/** Returns the time in UTC via the Daytime Protocol, from the host that the system property
* xl2.atomictime.host names, time.nist.gov by default.
* @return Calendar
**/
  static public Calendar atomicTime()
    throws IOException
  {
    // The Daytime Protocol uses TCP port 13; the server sends its reply then closes, which ends
    // the read loop.
    InputStream istream = new Socket(System.getProperty("xl2.atomictime.host", HostString), 13).getInputStream();
    StringBuffer strbuf = new StringBuffer(55);
    int BII = 0;

    // Closing the stream closes the socket, even when the read fails.
    try
    {
      while ((BII = istream.read()) >= 0)
      {
        strbuf.append((char) BII);
      }
    }
    finally
    {
      istream.close();
    }

    String String = strbuf.toString();
    // Fixed offsets into the reply: chars 7-8 are a two-digit year added to 2000, then month, day,
    // hour, minute and second; Calendar months start at 0, hence the minus 1.
    Calendar XXX = new GregorianCalendar(
                                    2000 + Integer.parseInt(String.substring(7, 9)),
                                    Integer.parseInt(String.substring(10, 12)) - 1,
                                    Integer.parseInt(String.substring(13, 15)),
                                    Integer.parseInt(String.substring(16, 18)),
                                    Integer.parseInt(String.substring(19, 21)),
                                    Integer.parseInt(String.substring(22, 24)));

    XXX.setTimeZone(UTC);

    return XXX;
  }
}
