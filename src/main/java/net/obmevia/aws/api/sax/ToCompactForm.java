/*
 * Copies the text of a compactsharecode element, found at any depth, into the response; if several
 * come, the last one wins.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ToCompactFormResponse;

public class ToCompactForm extends ResponseHandler<ToCompactFormResponse> {
    public ToCompactForm() {
        super(new ToCompactFormResponse());
    }

    @Override
    protected void end(String name, String text) {
        if (name.equals("compactsharecode")) response.compactsharecode = text;
    }
}
