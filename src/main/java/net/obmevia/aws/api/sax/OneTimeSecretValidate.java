/*
 * Fills the validate reply in one pass. start appends a Relay, a Feature or a Property as their
 * array items begin. end picks the target by the element's direct parent and falls back to
 * top-level fields at depth two. Properties attach to the latest feature, so a feature's
 * properties must follow it in event order.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.OneTimeSecretValidateResponse;
import net.obmevia.aws.api.entity.OneTimeSecretValidateResponse.Feature;
import net.obmevia.aws.api.entity.OneTimeSecretValidateResponse.Property;
import net.obmevia.aws.api.entity.OneTimeSecretValidateResponse.Relay;

import org.xml.sax.Attributes;

/**
 * Reads the JSON reply of member/onetimesecret/validate: userId, token, refreshTicket,
 * relays[{name, hosts[]}] and packageinfo{display, capacity, maxFileSize, shareGroup, expire,
 * packageAttrs, featureList[{name, isEnable, properties[{name, value}]}]}.
 */
public class OneTimeSecretValidate extends ResponseHandler<OneTimeSecretValidateResponse> {
    private Relay relay;
    private Feature feature;
    /**
     * Latest property started; a properties item before any feature is not created.
     */
    private Property property;

    public OneTimeSecretValidate() {
        super(new OneTimeSecretValidateResponse());
    }

    @Override
    protected void start(String name, Attributes attributes) {
        if (name.equals("relays")) response.relays.add(relay = new Relay());
        else if (name.equals("featurelist")) response.packageinfo.featureList.add(feature = new Feature());
        else if (name.equals("properties") && feature != null) feature.properties.add(property = new Property());
    }

    @Override
    protected void end(String name, String text) {
        OneTimeSecretValidateResponse.Package p = response.packageinfo;
        // The switch uses the direct parent, so name is read as a relay, property or feature name
        // depending on where it sits.
        switch (parent()) {
            case "relays":
                if (name.equals("name")) relay.name = text;
                else if (name.equals("hosts")) relay.hosts.add(text);
                break;
            case "properties":
                if (name.equals("name")) property.name = text;
                else if (name.equals("value")) property.value = text;
                break;
            case "featurelist":
                if (name.equals("name")) feature.name = text;
                else if (name.equals("isenable")) feature.isEnable = toBool(text);
                break;
            // maxfilesize becomes a long and sharegroup an int; the other package fields stay
            // text.
            case "packageinfo":
                switch (name) {
                    case "display": p.display = text; break;
                    case "capacity": p.capacity = text; break;
                    case "maxfilesize": p.maxFileSize = toLong(text); break;
                    case "sharegroup": p.shareGroup = toInt(text, 0); break;
                    case "expire": p.expire = text; break;
                    case "packageattrs": p.packageAttrs = text; break;
                }
                break;
            default:
                // Keys under any other parent are dropped. Only depth two, just under the root,
                // gives userid, token and refreshticket.
                if (path.size() != 2) break;
                if (name.equals("userid")) response.userId = text;
                else if (name.equals("token")) response.token = text;
                else if (name.equals("refreshticket")) response.refreshTicket = text;
        }
    }
}
