/*
 * Sends a batch of Mail objects over SMTP and reports on each one. poolMail gets the shared
 * Session once. sendMail then turns each Mail into a MIME message, with a plain-text part and one
 * part per attachment file, sends it, and records success or the failure cause on that Mail.
 * showMailLog prints a timestamped line per mail from that recorded state, so it belongs after
 * poolMail.
 */
package net.bririvel.com;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import net.bririvel.object.Mail;

public class UIGEmailClient
{
    public static void main(String[] args)
    {
        UIGEmailClient client = new UIGEmailClient();
        
        Mail mail1 = new Mail();
        mail1.setFrom("sender@mail.example");
        mail1.setMessage("Dear Anna, Hotel voucher for guests coming in December/2013");
        mail1.setSubject("Hotel reservation vouchers for Mr. & Mrs. John Smith");
        ArrayList<String> attachmentLocationList1 = new ArrayList<String>();
        attachmentLocationList1.add("D:/Blazed40/tomcat/webapps/samples/JWSDocuments/Resources/HotelVouchers/v3.pdf");
        mail1.setAttachmentLocationList(attachmentLocationList1);
        
        Mail mail2 = new Mail();
        ArrayList<String> toList = new ArrayList<String>();
        toList.add("sender@mail.example");
        mail2.setToList(toList);
        ArrayList<String> ccList = new ArrayList<String>();
        ccList.add("cc.user@mail.example");
        mail2.setCcList(ccList);
        ArrayList<String> bccList = new ArrayList<String>();
        bccList.add("sender@mail.example");
        bccList.add("sender@mail.example");
        mail2.setBccList(bccList);
        mail2.setFrom("sender@mail.example");
        mail2.setMessage("Dear Maria Brown,\nThis is the reservation detaion of three of the guests. Please check the attachments");
        mail2.setSubject("Hotel reservation vouchers for 12 clients coming in march 2014");
        ArrayList<String> attachmentLocationList2 = new ArrayList<String>();
        attachmentLocationList2.add("D:/JWSDocuments/Resources/HotelVouchers/v1.pdf");
        attachmentLocationList2.add("D:/JWSDocuments/Resources/HotelVouchers/v2.pdf");
        attachmentLocationList2.add("D:/JWSDocuments/Resources/HotelVouchers/v3.pdf");
        attachmentLocationList2.add("D:/JWSDocuments/Resources/HotelVouchers/v4.pdf");
        mail2.setAttachmentLocationList(attachmentLocationList2);
        
        Mail mail3 = new Mail();
        mail3.setFrom("sender@mail.example");
        mail3.setMessage("Dear Anna, Hotel voucher for guests coming in December/2013");
        mail3.setSubject("Hotel reservation vouchers for Mr. & Mrs. Peter Green");
        ArrayList<String> attachmentLocationList3 = new ArrayList<String>();
        attachmentLocationList3.add("D:/temp/Hello.docx");
        mail3.setAttachmentLocationList(attachmentLocationList3);
        
        // Three sample mails are built, but only the second is put in the pool, so only that one
        // is sent and logged.
        ArrayList<Mail> mailPool = new ArrayList<Mail>();
        mailPool.add(mail2);
       
        client.poolMail(mailPool);
        client.showMailLog(mailPool);
    }
    
    public void showMailLog(ArrayList<Mail> mailPool)
    {
        System.out.println("----------------------------------------------------------------------------------------------------------");
        // Each mail gets a line with its sender and subject, plus a second line carrying the
        // stored failure notice when isMailSent is false.
        for (int x =0; x<mailPool.size(); x++)
        {
            Mail mail = mailPool.get(x);

            System.out.println("Mail SENT:[" + getTimeStamp() + "] [" + mail.getFrom() + "] <" + mail.getSubject() + ">");
            if(!mail.isMailSent())
            {
                System.out.println("Mail FAILED:[" + getTimeStamp() + "] [" + mail.getFrom() + "] <" + mail.getSendingFailiureNotice() + ">");
            }
        }
        System.out.println("----------------------------------------------------------------------------------------------------------");
        System.out.println("");
    }
    
    /**
     * Mails go out one after another over the same Session, and a failure in one does not stop the
     * rest. Each Mail is updated in place, and the same list is returned.
     */
    public ArrayList<Mail> poolMail(ArrayList<Mail> mailPool)
    {
        Session session = EmailSingletonClient.getEmailSingletonClient().getSession();
        for (int x =0; x<mailPool.size(); x++)
        {
            Mail mail = mailPool.get(x);
            sendMail(mail, session);
        }
        return mailPool;
    }

    private Mail sendMail(Mail mail, Session session)
    {
        try
        {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(mail.getFrom()));

            // The to, cc and bcc lists are walked without null checks, so each must be non-null,
            // though it may be empty. A malformed address makes InternetAddress throw an
            // AddressException, which is a MessagingException and so lands in the catch below.
            for (int c = 0; c<mail.getToList().size(); c++)
            {
                message.addRecipient(Message.RecipientType.TO, new InternetAddress(mail.getToList().get(c)));
            }
            
            for (int c = 0; c<mail.getCcList().size(); c++)
            {
                message.addRecipient(Message.RecipientType.CC, new InternetAddress(mail.getCcList().get(c)));
            }
            
            for (int c = 0; c<mail.getBccList().size(); c++)
            {
                message.addRecipient(Message.RecipientType.BCC, new InternetAddress(mail.getBccList().get(c)));
            }
            
            message.setSubject(mail.getSubject());

            BodyPart messageBodyPart = new MimeBodyPart();
            // getMessageWithEnigmaFooter returns the text unchanged, so the body is exactly the
            // Mail's message.
            messageBodyPart.setContent(getMessageWithEnigmaFooter(mail.getMessage()), "text/plain");

            Multipart multipart = new MimeMultipart();

            multipart.addBodyPart(messageBodyPart);

            if(mail.getAttachmentLocationList() != null)
            {
                for(int x=0; x<mail.getAttachmentLocationList().size(); x++)
                {
                    String filename = mail.getAttachmentLocationList().get(x);
                    // An empty path ends the loop rather than skipping that entry, so any
                    // attachments listed after it are left out.
                    if( filename.length() <= 0)
                    {
                        break;
                    }
                    messageBodyPart = new MimeBodyPart();
                    File file = new File(filename);
                    DataSource source = new FileDataSource(file);
                    messageBodyPart.setDataHandler(new DataHandler(source));
                    // The part is named from getRealFileName, so the recipient sees the trimmed
                    // name rather than the full local path.
                    messageBodyPart.setFileName(getRealFileName(filename));
                    multipart.addBodyPart(messageBodyPart);
                }
            }
            message.setContent(multipart);
            // The host, port and credentials used here come from the Session built by
            // EmailSingletonClient.
            Transport.send(message);
                
            // if no exception occurred then mail is sent successfully
            mail.setMailSent(true);
        }
        catch (MessagingException mex)
        {
            logFailedMail(mail, mex.getMessage());
            mail.setMailSent(false);
            // The notice prefers the underlying cause's text and falls back to the exception's own
            // text when there is no cause.
            mail.setSendingFailiureNotice(mex.getCause() != null ? mex.getCause().toString() : mex.toString());
        }
        return mail;
    }
    
    // Returns the part of the path after the first underscore, or the whole path if nothing follows it
    private String getRealFileName(String fileName)
    {
        // Example: for "D:/docs/ab_v1.pdf" this returns "v1.pdf". With no underscore, indexOf
        // gives -1, so substring(0) is the whole path. The search covers the whole path, so an
        // underscore in a folder name is matched first.
        int x = fileName.indexOf("_");
        String fileNameOnly = fileName.substring(x + 1, fileName.length());
        // A path ending in its first underscore leaves an empty remainder, and in that case the
        // full path is kept.
        if(fileNameOnly.length() > 0)
        {
            return fileNameOnly;
        }
        return fileName;
    }
    
    private String getMessageWithEnigmaFooter(String message)
    {
        return message;
    }
    
    private void logFailedMail(Mail mail, String error){}
    
    public String getTimeStamp()
    {
        // The format uses a 24-hour clock and zero-padded fields in the default time zone. A new
        // formatter is built per call because SimpleDateFormat is not thread-safe.
        final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
        DateFormat df = new SimpleDateFormat(DATE_FORMAT);
        Date today = new Date();
        return df.format(today);
    }
}
