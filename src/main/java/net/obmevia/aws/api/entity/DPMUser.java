/*
 * Holds only the user id of one recipient.
 */
package net.obmevia.aws.api.entity;

/** A user an application shares with. */
public class DPMUser {
    public String userId;
}
