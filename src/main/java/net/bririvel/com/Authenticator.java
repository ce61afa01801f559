/*
 * Hands JavaMail a fixed login: each credentials request gets a new PasswordAuthentication built
 * from the name and password passed to the constructor.
 */
package net.bririvel.com;

import javax.mail.PasswordAuthentication;

public class Authenticator extends javax.mail.Authenticator
{
    private String userName;
    private String password;

    public Authenticator(String userName, String password)
    {
        this.userName = userName;
        this.password = password;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication()
    {
        return new PasswordAuthentication(userName, password);
    }
}
