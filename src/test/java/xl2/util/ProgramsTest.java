package xl2.util;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class ProgramsTest {

  @Test
  public void atomicTimeReadsTheDaytimeLine() throws Exception {
    try (ServerSocket server = new ServerSocket(13, 1, InetAddress.getLoopbackAddress())) {
      // The peer thread accepts a single connection, writes one line in the daytime layout
      // starting with a newline, and then closes it.
      Thread peer = new Thread(() -> {
        try (Socket client = server.accept(); OutputStream out = client.getOutputStream()) {
          out.write("\n61391 26-12-17 18:38:15 00 0 0  50.0 UTC(NIST) *\n".getBytes("US-ASCII"));
        } catch (Exception x) {
          throw new RuntimeException(x);
        }
      });
      peer.start();
      // The property names the host AtomicTime connects to; it is cleared in the finally block so
      // other tests see no leftover value.
      System.setProperty("xl2.atomictime.host", "127.0.0.1");
      Calendar time = AtomicTime.atomicTime();
      peer.join();
      // The line's fields come back as a UTC Calendar, and the month 12 in the line becomes the
      // 0-based Calendar.DECEMBER.
      assertEquals("UTC", time.getTimeZone().getID());
      assertEquals(2026, time.get(Calendar.YEAR));
      assertEquals(Calendar.DECEMBER, time.get(Calendar.MONTH));
      assertEquals(17, time.get(Calendar.DAY_OF_MONTH));
      assertEquals(18, time.get(Calendar.HOUR_OF_DAY));
      assertEquals(38, time.get(Calendar.MINUTE));
      assertEquals(15, time.get(Calendar.SECOND));
    } finally {
      System.clearProperty("xl2.atomictime.host");
    }
  }

  @Test
  public void mailerSendsToEveryRecipient() throws Exception {
    GreenMail greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    greenMail.start();
    try {
      new Mailer("127.0.0.1").send(new String[] {"to@to.example"}, new String[] {"cc@cc.example"},
          new String[] {"bcc@bcc.example"}, "from@mail.example", "Hello", "Plain text.");
      // One message goes to each of the three addresses, so Bcc recipients get their own delivery
      // even though no header names them.
      assertTrue(greenMail.waitForIncomingEmail(5000, 3));
      for (String user : new String[] {"to", "cc", "bcc"}) {
        // GreenMail creates a user for each address it delivers to, so each inbox is looked up by
        // that address.
        List<StoredMessage> inbox = greenMail.getManagers().getImapHostManager()
            .getInbox(greenMail.getUserManager().getUserByEmail(user + "@" + user + ".example"))
            .getMessages();
        assertEquals(user, 1, inbox.size());
        MimeMessage got = inbox.get(0).getMimeMessage();
        assertEquals("from@mail.example", got.getFrom()[0].toString());
        assertEquals("Hello", got.getSubject());
        assertEquals("Plain text.", GreenMailUtil.getBody(got).trim());
        assertEquals("to@to.example", got.getRecipients(Message.RecipientType.TO)[0].toString());
        // Every copy, including the Cc and Bcc ones, lists the To address and carries no Bcc
        // header.
        assertNull(got.getRecipients(Message.RecipientType.BCC));
      }
    } finally {
      greenMail.stop();
    }
  }

  /**
   * Sends a message with no Cc or Bcc from the login address, so only the subject tells the
   * attempts apart.
   */
  static void sendAs(Mailer mailer, String subject) {
    mailer.send(new String[] {"to@to.example"}, null, null, "user@auth.example", subject, "Text.");
  }

  @Test
  public void mailerLogsInWithItsCredentials() throws Exception {
    GreenMail greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    greenMail.start();
    try {
      greenMail.setUser("user@auth.example", "user@auth.example", "secret");
      // Each Mailer keeps its own credentials, whichever was made first.
      Mailer refused = new Mailer("127.0.0.1", "user@auth.example", "wrong");
      Mailer accepted = new Mailer("127.0.0.1", "user@auth.example", "secret");
      try {
        // A rejected login reaches the caller as a NestedException wrapping the
        // MessagingException.
        sendAs(refused, "Refused");
        fail();
      } catch (NestedException x) {
        assertTrue(x.getException() instanceof MessagingException);
      }
      sendAs(accepted, "Accepted");
      assertTrue(greenMail.waitForIncomingEmail(5000, 1));
      MimeMessage[] received = greenMail.getReceivedMessages();
      // Only the accepted send was delivered.
      assertEquals(1, received.length);
      assertEquals("Accepted", received[0].getSubject());
    } finally {
      greenMail.stop();
    }
  }

  @Test
  public void mailerReportsWhatItCannotSend() {
    try {
      // Null recipients are refused before any connection is tried: no server runs here, yet the
      // error is not a connection failure.
      new Mailer("127.0.0.1").send(null, null, null, "from@mail.example", "s", "t");
      fail();
    } catch (IllegalArgumentException x) {
      assertEquals("Missing recipients.", x.getMessage());
    }
    try {
      // With every argument but the To list null, the static send reports the missing session
      // first.
      Mailer.send(new String[] {"to@mail.example"}, null, null, null, null, null, null);
      fail();
    } catch (NullPointerException x) {
      assertEquals("Missing session.", x.getMessage());
    }
    // No server listens on port 25 here.
    try {
      new Mailer("127.0.0.1").send(new String[] {"to@mail.example"}, null, null, null, null, null);
      fail();
    } catch (NestedException x) {
      // The refused connection surfaces as a NestedException wrapping a MessagingException.
      assertTrue(x.getException() instanceof MessagingException);
    }
  }
}
