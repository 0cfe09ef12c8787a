/*
 * Builds an AclsValidateResponse from the reply, one ValidationResult per validationresult
 * element. A new result is started at each opening tag, and its child values are filled in as
 * their end tags arrive.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.AclsValidateResponse;
import net.obmevia.aws.api.entity.AclsValidateResponse.ValidationResult;

import org.xml.sax.Attributes;

/** Reads fsentry/aclsvalidate: one validationresult{userid, result} per user. */
public class AclsValidate extends ResponseHandler<AclsValidateResponse> {
    private ValidationResult result;

    public AclsValidate() {
        super(new AclsValidateResponse());
    }

    @Override
    protected void start(String name, Attributes attributes) {
        // Adds the result to the list at its start tag, so an element with no children still
        // appears, with both fields unset.
        if (name.equals("validationresult")) response.validationResults.add(result = new ValidationResult());
    }

    @Override
    protected void end(String name, String text) {
        // Skips text outside a validationresult, and anything before the first one, so a stray
        // userid or result elsewhere cannot overwrite an entry.
        if (result == null || !parent().equals("validationresult")) return;
        if (name.equals("userid")) result.userId = text;
        else if (name.equals("result")) result.result = text;
    }
}
