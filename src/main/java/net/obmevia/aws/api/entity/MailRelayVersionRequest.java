package net.obmevia.aws.api.entity;

/** Asks for the mail relay's version (GET /version on the mail relay); it carries no parameters. */
public class MailRelayVersionRequest {
}
