package net.obmevia.aws.api.entity;

/** Asks for the web relay's version (GET /webrelay/version); it carries no parameters. */
public class WebRelayVersionRequest {
}
