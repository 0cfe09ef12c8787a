/*
 * Copies the sharecode and servicearea elements, found at any depth, into the response; a repeated
 * element overwrites the earlier value.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ToNormalFormResponse;

public class ToNormalForm extends ResponseHandler<ToNormalFormResponse> {
    public ToNormalForm() {
        super(new ToNormalFormResponse());
    }

    @Override
    protected void end(String name, String text) {
        if (name.equals("sharecode")) response.sharecode = text;
        else if (name.equals("servicearea")) response.servicearea = text;
    }
}
