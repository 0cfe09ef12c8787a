/*
 * A status-only reply; setStatus copies the status into the public field as well as into the
 * superclass.
 */
package net.obmevia.aws.api.entity;

public class IABUpdateOrderResponse extends ApiResponse {
    public int status;

    @Override
    public void setStatus(int status) {
        super.setStatus(status);
        this.status = status;
    }
}
