package net.obmevia.aws.api.entity;

/** Asks for the service gateway's version (GET /version); it carries no parameters. */
public class ServiceGatewayVersionRequest {
}
