/*
 * Mutable holder for an HTTP message, a version string, an HTTP status and a separate status code,
 * each read and written through final getters and setters that do no checks.
 */
package api.model;

public class ServiceStatus {
    private String httpMessage;
    private String version;
    /**
     * Both int codes start at -1 rather than 0, so their getters return -1 until the matching
     * setter runs, while the two strings stay null until set.
     */
    private int httpStatus = -1;
    private int status = -1;

    public final String getHttpMessage() {
        return this.httpMessage;
    }

    public final int getHttpStatus() {
        return this.httpStatus;
    }

    public final int getStatus() {
        return this.status;
    }

    public final String getVersion() {
        return this.version;
    }

    public final void setHttpMessage( String httpMessage) {
        this.httpMessage = httpMessage;
    }

    public final void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setVersion( String version) {
        this.version = version;
    }
}
