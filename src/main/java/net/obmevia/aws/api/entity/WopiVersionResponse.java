/*
 * Reply of a version request; version is set through its setter and read back unchanged by
 * getVersion.
 */
package net.obmevia.aws.api.entity;

/** A version reply: status and the service's version text. */
public class WopiVersionResponse extends ApiResponse {
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
