/*
 * Carries the status, log message and raw reply text that every reply type shares; subclasses add
 * their parsed fields.
 */
package net.obmevia.aws.api.entity;

/**
 * Base of every reply: the server's status (0 = OK), its log message, and binaryData, the raw
 * reply text as it came over the wire (BaseApi fills it in).
 */
public class ApiResponse {
    /**
     * An int field starts at zero, which is the OK code, so a reply whose status is never filled
     * reads as success.
     */
    private int status;
    private String logmessage;
    private String binaryData;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLogmessage() {
        return logmessage;
    }

    public void setLogmessage(String logmessage) {
        this.logmessage = logmessage;
    }

    public String getBinaryData() {
        return binaryData;
    }

    public void setBinaryData(String binaryData) {
        this.binaryData = binaryData;
    }
}
