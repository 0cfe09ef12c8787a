/*
 * Plain fields of a binding-code request; ticketDeliveryMethod picks how the code is delivered.
 */
package net.obmevia.aws.api.entity;

/** rest/2fa/device-binding/init (JSON): sends a binding code for this device. */
public class DeviceBindingRequest extends JsonRequest {
    public String midwayToken, deviceId, deviceName, deviceModel, ticketDeliveryMethod;
}
