/*
 * Builds a DPMDetailsResponse from a JSON reply delivered as element events. Names are compared in
 * lower case, so the camelCase keys arrive folded, for example expiryDttmMillis as
 * expirydttmmillis. The parent element and the path depth decide which object takes each value.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.DPMDetailsResponse;
import net.obmevia.aws.api.entity.DPMUser;

import org.xml.sax.Attributes;

/**
 * Reads the JSON reply of dpm/applications/details: filename, note, shareUrl, state, type,
 * createdDttmMillis and acl{password, users[{userId}], expiryDttmMillis, countToClose}.
 */
public class DPMDetails extends ResponseHandler<DPMDetailsResponse> {
    private DPMUser user;

    public DPMDetails() {
        super(new DPMDetailsResponse());
    }

    @Override
    protected void start(String name, Attributes attributes) {
        // The acl object is created at its start tag, and each users element adds one DPMUser only
        // when an acl already exists; user points at the newest one.
        if (name.equals("acl")) response.acl = new DPMDetailsResponse.Acl();
        else if (name.equals("users") && response.acl != null) response.acl.users.add(user = new DPMUser());
    }

    @Override
    protected void end(String name, String text) {
        DPMDetailsResponse r = response;
        String parent = parent();
        // The parent is checked first, so a key name such as type inside acl or users never
        // reaches the top-level switch.
        if (parent.equals("users")) {
            if (name.equals("userid")) user.userId = text;
        } else if (parent.equals("acl")) {
            // Within acl, password is kept as text, while expirydttmmillis goes through toLong and
            // counttoclose through toInt, with 0 as the second argument.
            if (name.equals("password")) r.acl.password = text;
            else if (name.equals("expirydttmmillis")) r.acl.expiryDttmMillis = toLong(text);
            else if (name.equals("counttoclose")) r.acl.countToClose = toInt(text, 0);
        } else if (path.size() == 2) {
            // At path size 2, the top-level keys are set directly; other names at that depth, such
            // as acl, are ignored here.
            switch (name) {
                case "filename": r.filename = text; break;
                case "note": r.note = text; break;
                case "shareurl": r.shareUrl = text; break;
                case "state": r.state = text; break;
                case "type": r.type = text; break;
                case "createddttmmillis": r.createdDttmMillis = toLong(text); break;
            }
        }
    }
}
