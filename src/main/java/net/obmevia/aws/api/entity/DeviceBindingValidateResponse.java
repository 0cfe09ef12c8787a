package net.obmevia.aws.api.entity;

/** The token issued once the device binding code was accepted. */
public class DeviceBindingValidateResponse extends RequestTokenResponse {
}
