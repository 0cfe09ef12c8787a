/*
 * Has no default status; the two-argument form stores the given code in status.
 */
package net.obmevia.aws.api.exception;

/** The directory (LDAP) sign-in failed. */
public class LDPAException extends APIException {
    public LDPAException(String message) {
        super(message);
    }

    public LDPAException(int status, String message) {
        super(status, message);
    }
}
