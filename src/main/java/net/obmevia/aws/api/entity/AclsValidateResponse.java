/*
 * Holds one validation result per user id checked by aclsvalidate.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;
import java.util.List;

/** Per user id: "OK", "NOT_SHARABLE_FOR_OWNER" or another reason it may not be shared with. */
public class AclsValidateResponse extends ApiResponse {
    public static class ValidationResult {
        public String userId, result;
    }

    /**
     * Final and created empty, so results are appended to it and the list is never replaced.
     */
    public final List<ValidationResult> validationResults = new ArrayList<>();
}
