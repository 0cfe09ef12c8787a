/*
 * Plain fields that send the received code together with the device id and midway token.
 */
package net.obmevia.aws.api.entity;

/** rest/2fa/device-binding/validate (JSON): binds the device with the code the user received. */
public class DeviceBindingValidateRequest extends JsonRequest {
    public String midwayToken, deviceId, oneTimeTicket;
}
