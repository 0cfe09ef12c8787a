/*
 * Tells whether the checked share asks for a password; the value is false until set.
 */
package net.obmevia.aws.api.entity;

public class CheckPasswordResponse extends ApiResponse {
    public boolean ifpasswd;

    public boolean getIfpasswd() { return ifpasswd; }
}
