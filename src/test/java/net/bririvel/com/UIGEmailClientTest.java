/*
 * Exercises UIGEmailClient against an in-memory GreenMail SMTP server that the rule starts fresh
 * for each test. A helper builds a two-mail pool and passes it to poolMail: the first mail points
 * at an attachment path that does not exist, and the second has a real file plus to, cc and bcc
 * recipients. The tests check the sent flags and failure notices, what each recipient received,
 * and the console log from showMailLog. They also check that poolMail throws on bad settings,
 * which they arrange by rewriting private static fields of EmailSingletonClient through
 * reflection.
 */
package net.bririvel.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import net.bririvel.object.Mail;

import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetupTest;

public class UIGEmailClientTest
{
    @Rule
    public GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP);

    private UIGEmailClient client = new UIGEmailClient();

    private ArrayList<Mail> sendPool() throws Exception
    {
        // Registers the sender's login and password on the server so the client's SMTP login can
        // succeed.
        greenMail.setUser("sender@mail.example", "sender@mail.example", "secret");
        Files.write(Paths.get("target/test_voucher.txt"), "voucher".getBytes("UTF-8"));

        Mail failing = newMail("Missing voucher", "target/missing_voucher.txt");
        failing.getToList().add("to.user@mail.example");
        Mail mail = newMail("Hotel vouchers", "target/test_voucher.txt");
        mail.getToList().add("to.user@mail.example");
        mail.getCcList().add("cc.user@mail.example");
        mail.getBccList().add("bcc.user@mail.example");

        ArrayList<Mail> mailPool = new ArrayList<Mail>();
        // Order matters: the assertions read the failing mail at index 0 and the good one at index
        // 1.
        mailPool.add(failing);
        mailPool.add(mail);
        return client.poolMail(mailPool);
    }

    private Mail newMail(String subject, String attachment)
    {
        Mail mail = new Mail();
        mail.setFrom("sender@mail.example");
        mail.setSubject(subject);
        mail.setMessage("Dear Anna, please check the attachments");
        ArrayList<String> attachmentLocationList = new ArrayList<String>();
        attachmentLocationList.add(attachment);
        mail.setAttachmentLocationList(attachmentLocationList);
        return mail;
    }

    @Test
    public void poolMailSendsEveryMailToAllRecipientsAndMarksTheFailedOne() throws Exception
    {
        ArrayList<Mail> mailPool = sendPool();

        assertFalse(mailPool.get(0).isMailSent());
        assertTrue(mailPool.get(0).getSendingFailiureNotice().contains("target/missing_voucher.txt"));
        assertTrue(mailPool.get(1).isMailSent());
        MimeMessage[] received = greenMail.getReceivedMessages();
        // Three copies, one per to, cc and bcc address of the second mail; the failed mail
        // delivers nothing.
        assertEquals(3, received.length);
        for (int x = 0; x < received.length; x++)
        {
            assertEquals("Hotel vouchers", received[x].getSubject());
            MimeMultipart multipart = (MimeMultipart) received[x].getContent();
            assertEquals("Dear Anna, please check the attachments", multipart.getBodyPart(0).getContent());
            assertEquals("voucher.txt", multipart.getBodyPart(1).getFileName());
            assertEquals("voucher", multipart.getBodyPart(1).getContent());
        }
        String[] recipients = {"to.user@mail.example", "cc.user@mail.example", "bcc.user@mail.example"};
        for (int x = 0; x < recipients.length; x++)
        {
            GreenMailUser user = greenMail.getUserManager().getUserByEmail(recipients[x]);
            // Each address, bcc included, must hold exactly one message; the address doubles as
            // the assertion message.
            assertEquals(recipients[x], 1, greenMail.getManagers().getImapHostManager().getInbox(user).getMessageCount());
        }
    }

    @Test
    public void showMailLogPrintsSentAndFailedLines() throws Exception
    {
        ArrayList<Mail> mailPool = sendPool();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream systemOut = System.out;
        // Captures stdout in UTF-8 with auto-flush; the finally block restores the real stream
        // even if showMailLog throws.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try
        {
            client.showMailLog(mailPool);
        }
        finally
        {
            System.setOut(systemOut);
        }
        String[] lines = out.toString("UTF-8").split("\\R");

        assertTrue(lines[1], lines[1].matches("Mail SENT:\\[.+\\] \\[sender@mail.example\\] <Missing voucher>"));
        assertTrue(lines[2], lines[2].matches("Mail FAILED:\\[.+\\] \\[sender@mail.example\\] <.*target/missing_voucher.txt.*>"));
        assertTrue(lines[3], lines[3].matches("Mail SENT:\\[.+\\] \\[sender@mail.example\\] <Hotel vouchers>"));
        // Only indexes 1 to 3 are pattern-checked; the count pins the total so extra log lines
        // fail the test.
        assertEquals(5, lines.length);
    }

    private RuntimeException poolMailWithSettings(String settingsFile) throws Exception
    {
        Field propertyFile = EmailSingletonClient.class.getDeclaredField("PROPERTY_FILE");
        Field singleton = EmailSingletonClient.class.getDeclaredField("emailSingletonClient");
        propertyFile.setAccessible(true);
        singleton.setAccessible(true);
        Object settings = propertyFile.get(null);
        propertyFile.set(null, settingsFile);
        // Clearing the cached instance means the next call cannot reuse one made with the earlier
        // settings file.
        singleton.set(null, null);
        try
        {
            client.poolMail(new ArrayList<Mail>());
            // fail throws AssertionError, an Error rather than a RuntimeException, so it escapes
            // the catch below; the return only satisfies the compiler.
            fail(settingsFile);
            return null;
        }
        catch (RuntimeException e)
        {
            return e;
        }
        finally
        {
            // Restores the original path and clears the cache again so later tests start from the
            // real settings.
            propertyFile.set(null, settings);
            singleton.set(null, null);
        }
    }

    @Test
    public void poolMailFailsWhenTheSettingsFileOrASettingIsMissing() throws Exception
    {
        RuntimeException missingFile = poolMailWithSettings("target/missing_settings.properties");
        assertTrue(missingFile.getMessage(), missingFile.getMessage().contains("target/missing_settings.properties"));

        Files.write(Paths.get("target/no_server_settings.properties"), "SENDER_ID=sender@mail.example\nPASSWORD=secret\nSMTP_ADDRESS=3025\n".getBytes("UTF-8"));
        // Only the throw is required here; the exception message is not inspected.
        poolMailWithSettings("target/no_server_settings.properties");
    }
}
