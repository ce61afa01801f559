/*
 * Holds one outgoing email and, afterwards, its delivery outcome: sender, subject, body, three
 * recipient lists, attachment paths, a sent flag and a failure text. Plain getters and setters
 * with no validation or copying, so callers share the very lists stored here.
 */
package net.bririvel.object;

import java.util.ArrayList;

public class Mail
{
    private String from;
    private String subject;
    private String message;
    /**
     * Recipient lists start empty, so callers can add addresses through the getters without
     * calling a setter first; a setter replaces the list, and passing null leaves the field null.
     */
    private ArrayList<String> toList = new ArrayList<String>();
    private ArrayList<String> ccList = new ArrayList<String>();
    private ArrayList<String> bccList = new ArrayList<String>();
    /**
     * Unlike the recipient lists this starts null, so it must be set before anything iterates it.
     */
    private ArrayList<String> attachmentLocationList;
    /**
     * False until set, so a fresh Mail counts as not sent.
     */
    private boolean mailSent;
    private String sendingFailiureNotice;

    public String getFrom()
    {
        return from;
    }

    public void setFrom(String from)
    {
        this.from = from;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public ArrayList<String> getToList()
    {
        return toList;
    }

    public void setToList(ArrayList<String> toList)
    {
        this.toList = toList;
    }

    public ArrayList<String> getCcList()
    {
        return ccList;
    }

    public void setCcList(ArrayList<String> ccList)
    {
        this.ccList = ccList;
    }

    public ArrayList<String> getBccList()
    {
        return bccList;
    }

    public void setBccList(ArrayList<String> bccList)
    {
        this.bccList = bccList;
    }

    public ArrayList<String> getAttachmentLocationList()
    {
        return attachmentLocationList;
    }

    public void setAttachmentLocationList(ArrayList<String> attachmentLocationList)
    {
        this.attachmentLocationList = attachmentLocationList;
    }

    public boolean isMailSent()
    {
        return mailSent;
    }

    public void setMailSent(boolean mailSent)
    {
        this.mailSent = mailSent;
    }

    public String getSendingFailiureNotice()
    {
        return sendingFailiureNotice;
    }

    public void setSendingFailiureNotice(String sendingFailiureNotice)
    {
        this.sendingFailiureNotice = sendingFailiureNotice;
    }
}
