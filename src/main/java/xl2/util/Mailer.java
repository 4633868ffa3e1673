package xl2.util;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail over SMTP through one Session made at construction.
 */
public class Mailer
{
  protected PasswordAuthentication ThePasswordAuthentication = null;
  protected String PasswordString = null;
  protected Session TheSession = null;
  protected String UserString = null;

/** Instantiate a Mailer with an SMTP server.
* @param SmtpString SMTP Host
**/
  public Mailer(String SmtpString)
  {
    this(SmtpString, null, null);
  }

/** Instantiate a Mailer with an SMTP server.
* @param SmtpString SMTP Host
* @param UserString User
* @param PasswordString Password
**/
  public Mailer(
    String SmtpString,
    String UserString,
    String PasswordString
  )
  {
    this.UserString = UserString;
    this.PasswordString = PasswordString;

// Set up our authenticator for SMTP Authenitcation
// If username and password are both null then we will assume SMTP doesn't require
// authenication.
    Authenticator TheAuthenticator = null;
    // Exactly one of the two being null is rejected with a NullPointerException.
    if (UserString==null && PasswordString==null)
      TheAuthenticator = null;
    else if (UserString!=null && PasswordString!=null) {
      ThePasswordAuthentication = new PasswordAuthentication(UserString, PasswordString);
      // Returns the same credentials for every request the session makes.
      TheAuthenticator = new Authenticator() {
        protected PasswordAuthentication getPasswordAuthentication() {
          return ThePasswordAuthentication;
        }
      };
    }
    else throw new NullPointerException("Username or password was null.");

    java.util.Properties ThePropertyMap = new java.util.Properties();
    ThePropertyMap.put("mail.smtp.host",SmtpString);
    // JavaMail logs in through the authenticator only when mail.smtp.auth is set.
    if (TheAuthenticator != null) ThePropertyMap.put("mail.smtp.auth","true");

    // Each Mailer gets a session of its own, so it sends to its own host with its own credentials.
    TheSession = Session.getInstance(ThePropertyMap,TheAuthenticator);
    return;
  }

/** Test harness
* @param args Arguments
**/
  static public void main(String[] args)
    throws Exception
  {
    // With no user or password, no authenticator is installed. The system property
    // mail.smtp.host names another server.
    Mailer mailer = new Mailer(System.getProperty("mail.smtp.host", "smtp.mail.example"));

    mailer.send(
      new String[] { "recipient@mail.example" },
      null,
      null,
      "sender@mail.example",
      "asdf",
      "Stop picking your nose."
    );
  }

/** Send an e-mail through an SMTP server.
* @param To Recipients
* @param CC Carbon Copy recipients
* @param BCC Blind Carbon Copy recipients
* @param From Sender
* @param Subject Subject of the email
* @param Text Text
**/
  public synchronized void send(
    String[]  To,
    String[]  CC,
    String[]  BCC,
    String    From,
    String    Subject,
    String    Text
  )
  {
    // Synchronized on this Mailer, so its sends run one at a time.
    send(To, CC, BCC, From, Subject, Text, TheSession);
  }

/** Send an e-mail through an SMTP server.
* @param To Recipients
* @param CC Carbon Copy recipients
* @param BCC Blind Carbon Copy recipients
* @param From Sender
* @param Subject Subject of the email
* @param Text Text
* @param Session SMTP session
**/
  static public void send(
    String[]  To,
    String[]  CC,
    String[]  BCC,
    String    From,
    String    Subject,
    String    Text,
    Session   Session
  )
  {
    if (Session == null)
    {
      throw new NullPointerException("Missing session.");
    }

    // At least one recipient array must be non-null; an empty To array still passes this check.
    if (To == null && CC == null && BCC == null)
    {
      throw new IllegalArgumentException("Missing recipients.");
    }

    try
    {
      MimeMessage mimeMessage = new MimeMessage(Session);

      mimeMessage.setSentDate(new java.util.Date());

      if (From != null)
      {
        mimeMessage.setFrom(new InternetAddress(From));
      }

		InternetAddress[] InternetAddressArray = null;

      // To is set even when empty, while empty CC and BCC arrays are skipped.
      if (To != null)
      {
        InternetAddressArray = new InternetAddress[To.length];

        // Fills from the end, but each address keeps its input position.
        for (int index = To.length; --index >= 0; )
        {
          InternetAddressArray[index] = new InternetAddress(To[index]);
        }

        mimeMessage.setRecipients(Message.RecipientType.TO, InternetAddressArray);
      }

      if (CC != null && CC.length > 0) {
        InternetAddressArray = new InternetAddress[CC.length];

        for (int index = CC.length;--index >= 0; ) {
          InternetAddressArray[index] = new InternetAddress(CC[index]);
        }
        mimeMessage.setRecipients(Message.RecipientType.CC, InternetAddressArray);
      }

      if (BCC != null && BCC.length > 0) {
        InternetAddressArray = new InternetAddress[BCC.length];
        for (int index = BCC.length;--index >= 0; ) {
          InternetAddressArray[index] = new InternetAddress(BCC[index]);
        }
        mimeMessage.setRecipients(Message.RecipientType.BCC, InternetAddressArray);
      }

      if (Subject != null)
      {
        mimeMessage.setSubject(Subject);
      }

      if (Text != null)
      {
        mimeMessage.setText(Text);
      }

      // Transport.send connects using the session's properties, sends, then closes the connection.
      Transport.send(mimeMessage);
    }

    catch (MessagingException messagingException)
    {
      // Failures are printed to System.err, then rethrown in a NestedException, so a caller can
      // tell that a send failed.
      messagingException.printStackTrace(System.err);
      System.err.println();

      Exception exception = messagingException;

      // Walks the chain of next exceptions, listing invalid and valid-but-unsent addresses for
      // each SendFailedException.
      do
      {
        if (exception instanceof SendFailedException)
        {
          SendFailedException sendFailedException = (SendFailedException) exception;
          Address[] addresses = sendFailedException.getInvalidAddresses();

          if (addresses != null)
          {
            System.err.println("    ** Invalid Addresses");
          }

          if (addresses != null)
          {
            for (int index = 0;index < addresses.length;index++)
            {
              System.err.println("   " + addresses[index]);
            }
          }

          addresses = sendFailedException.getValidUnsentAddresses();

          if (addresses != null)
          {
            System.err.println("    ** Valid-Unsent Addresses");
          }

          if (addresses != null)
          {
            for (int index = 0;index < addresses.length;index++)
            {
              System.err.println("   " + addresses[index]);
            }
          }
        }

        System.err.println();

      // The chain ends at an exception that is not a MessagingException, such as an I/O error.
      } while ((exception instanceof MessagingException)
          && (exception = ((MessagingException) exception).getNextException()) != null);

      throw new NestedException(messagingException);
    }

    catch (Exception exception)
    {
      // Any other exception is likewise printed and rethrown.
      exception.printStackTrace(System.err);

      throw new NestedException(exception);
    }
  }
}
