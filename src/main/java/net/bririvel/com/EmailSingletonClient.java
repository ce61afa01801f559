/*
 * Supplies one JavaMail Session shared by the application. The first getSession call reads a
 * properties file, copies its server, port and sender entries into the standard mail.smtp keys,
 * and builds an authenticating Session that later calls reuse.
 */
package net.bririvel.com;

import java.io.FileInputStream;
import java.util.Properties;

import javax.mail.Session;

public class EmailSingletonClient
{
    private static EmailSingletonClient emailSingletonClient; 
    /**
     * Set by the system property mail.client.settings, with the built-in path used when that is
     * unset; it is read once, at class load.
     */
    private static String PROPERTY_FILE = System.getProperty("mail.client.settings", "D:/Blazed40/tomcat/webapps/samples/JWSDocuments/System/mail_client_settings.properties");
    private Session session;

    private EmailSingletonClient()
    {
    }

    public static EmailSingletonClient getEmailSingletonClient()
    {
        // The instance is created on first request, and every later call returns that same object.
        if ( emailSingletonClient == null)
        {
            emailSingletonClient = new EmailSingletonClient();
        }
        return emailSingletonClient;
    }
    
    public Session getSession()
    {
        if(session != null)
        {
            return session;
        }
        return getEmailSession();
    }
    
    private Session getEmailSession()
    {
        Properties  properties = loadProperties();
        Authenticator authenticator = new Authenticator(properties.getProperty("SENDER_ID"),
                                                        properties.getProperty("PASSWORD"));

        try
        {
            // Properties.setProperty rejects null values, so a missing MAIL_SERVER or SMTP_ADDRESS
            // key fails here with a NullPointerException, which is rethrown wrapped.
            properties.setProperty("mail.smtp.submitter", authenticator.getPasswordAuthentication().getUserName());
            properties.setProperty("mail.smtp.auth", "true");
            properties.setProperty("mail.smtp.host", properties.getProperty("MAIL_SERVER"));
            properties.setProperty("mail.smtp.port", properties.getProperty("SMTP_ADDRESS"));
        }catch (RuntimeException e)
        {
            throw new RuntimeException("Exception: ", e);
        }
        session = Session.getInstance(properties, authenticator);
        return session;
    }
    
    private Properties loadProperties()
    {
        Properties properties = new Properties();
        try
        {
            properties.load(new FileInputStream(PROPERTY_FILE));
        }
        catch (Exception e)
        {
            // A missing or unreadable file surfaces as an unchecked exception to whoever called
            // getSession.
            throw new RuntimeException(e);
        }
        return properties;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException 
    {
        // This override is public but always refuses, so the single instance cannot be copied.
        throw new CloneNotSupportedException();
    }
}
