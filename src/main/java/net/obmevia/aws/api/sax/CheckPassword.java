/*
 * Sets CheckPasswordResponse.ifpasswd from any element of that name in the reply, through toBool.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.CheckPasswordResponse;

/** Reads fsentry/checkpassword: ifpasswd (1: the share asks for a password). */
public class CheckPassword extends ResponseHandler<CheckPasswordResponse> {
    public CheckPassword() {
        super(new CheckPasswordResponse());
    }

    @Override
    protected void end(String name, String text) {
        if (name.equals("ifpasswd")) response.ifpasswd = toBool(text);
    }
}
