/*
 * Stand-in for NIST's Daytime server (time.nist.gov), which can't be reached from here. It is not
 * part of XL2: it answers each connection on port 13 with the current UTC time, read from this
 * machine's clock, in NIST's layout
 *   (newline)JJJJJ YR-MO-DA HH:MM:SS TT L H msADV UTC(NIST) OTM
 * where JJJJJ is the Modified Julian Date, and closes the connection. TT, L, H and msADV report
 * standard time, no leap second, a healthy server and no advance. Run it with
 * java stubs/DaytimeServer.java (port 13 needs root).
 */

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class DaytimeServer {

  static final long MJD_OF_EPOCH = 40587L;

  public static void main(String[] args) throws Exception {
    DateTimeFormatter layout = DateTimeFormatter.ofPattern("yy-MM-dd HH:mm:ss");
    try (ServerSocket server = new ServerSocket(13)) {
      System.out.println("Daytime stand-in listening on port 13");
      while (true) {
        try (Socket client = server.accept(); OutputStream out = client.getOutputStream()) {
          ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
          String line = String.format("\n%05d %s 00 0 0   0.0 UTC(NIST) *\n",
              now.toLocalDate().toEpochDay() + MJD_OF_EPOCH, now.format(layout));
          out.write(line.getBytes(StandardCharsets.US_ASCII));
        }
      }
    }
  }
}
