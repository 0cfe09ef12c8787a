/*
 * Extends XmlRequest with the command name provision and seven device pairs, so a whole Provision
 * can be passed as one value inside NewregisterRequest.
 */
package net.obmevia.aws.api.entity;

/** The client and device a new account registers from (inside newregister). */
public class Provision extends XmlRequest {
    public Provision(String clienttype, String clientversion, String brand, String model, String product, String uuid,
            String mac) {
        super("provision", "clienttype", clienttype, "clientversion", clientversion, "brand", brand, "model", model,
                "product", product, "uuid", uuid, "mac", mac);
    }
}
