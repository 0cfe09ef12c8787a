package net.obmevia.aws.api.entity;

/** Asks the WOPI service for its version; it carries no parameters (toJson gives "{}"). */
public class WopiVersionRequest extends JsonRequest {
}
