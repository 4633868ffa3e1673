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
    int ch = 0;

    // Closing the stream closes the socket, even when the read fails.
    try
    {
      while ((ch = istream.read()) >= 0)
      {
        strbuf.append((char) ch);
      }
    }
    finally
    {
      istream.close();
    }

    String reply = strbuf.toString();
    // Fixed offsets into the reply: chars 7-8 are a two-digit year added to 2000, then month, day,
    // hour, minute and second; Calendar months start at 0, hence the minus 1.
    Calendar calendar = new GregorianCalendar(
                                    2000 + Integer.parseInt(reply.substring(7, 9)),
                                    Integer.parseInt(reply.substring(10, 12)) - 1,
                                    Integer.parseInt(reply.substring(13, 15)),
                                    Integer.parseInt(reply.substring(16, 18)),
                                    Integer.parseInt(reply.substring(19, 21)),
                                    Integer.parseInt(reply.substring(22, 24)));

    calendar.setTimeZone(UTC);

    return calendar;
  }
}
