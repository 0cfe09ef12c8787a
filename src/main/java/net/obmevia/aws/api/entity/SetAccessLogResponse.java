/*
 * setStatus copies the status into the public field as well as into the superclass.
 */
package net.obmevia.aws.api.entity;

public class SetAccessLogResponse extends ApiResponse {
    public int status;

    @Override
    public void setStatus(int status) {
        super.setStatus(status);
        this.status = status;
    }
}
