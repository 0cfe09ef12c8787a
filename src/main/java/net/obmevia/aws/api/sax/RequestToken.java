/*
 * Reads the token reply in one pass. start creates the package, teaminfo and fileversioning
 * objects when their elements open. end sends text by direct parent into those objects or, at
 * depth two, into the flat token fields. The three nested objects must exist before their children
 * end, which holds only when each child lies inside its element.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.PackageInfo;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.entity.TeamInfo;

import org.xml.sax.Attributes;

/**
 * Reads a token reply (root aaa, XML or JSON): the token, the relay hosts (a host element that
 * comes several times gives one "@@"-joined list), package, teaminfo and fileversioning.
 */
public class RequestToken extends ResponseHandler<RequestTokenResponse> {
    public RequestToken() {
        this(new RequestTokenResponse());
    }

    /**
     * Lets a caller pass in a response to be filled, so the parsed values land in an object the
     * caller already holds.
     */
    public RequestToken(RequestTokenResponse response) {
        super(response);
    }

    @Override
    protected void start(String name, Attributes attributes) {
        // A second package element replaces the first object, so only the last package's fields
        // remain.
        if (name.equals("package")) response.setPackageinfo(new PackageInfo());
        else if (name.equals("teaminfo")) response.setTeamInfo(new TeamInfo());
        else if (name.equals("fileversioning")) response.setFileVersioning(new RequestTokenResponse.FileVersioning());
    }

    @Override
    protected void end(String name, String text) {
        RequestTokenResponse r = response;
        String parent = parent();
        if (parent.equals("package")) {
            PackageInfo p = r.getPackageinfo();
            switch (name) {
                case "id": p.setId(text); break;
                case "display": p.setDisplay(text); break;
                case "capacity": p.setCapacity(text); break;
                // maxfilesize stays text here, while sharegroup becomes an int.
                case "maxfilesize": p.setMaxfilesize(text); break;
                case "sharegroup": p.setSharegroup(toInt(text, 0)); break;
                case "expire": p.setExpire(text); break;
                // packageattrs goes to the response itself, not to the PackageInfo, whether it
                // sits inside package or at top level.
                case "packageattrs": r.setPackageattrs(text); break;
            }
        } else if (parent.equals("teaminfo")) {
            // isadministrator is stored through toInt(text, 0); commercialid and nickname stay
            // text.
            if (name.equals("commercialid")) r.getTeamInfo().setCommercialid(text);
            else if (name.equals("isadministrator")) r.getTeamInfo().setIsAdministrator(toInt(text, 0));
            else if (name.equals("nickname")) r.getTeamInfo().setNickName(text);
        } else if (parent.equals("fileversioning")) {
            if (name.equals("minreservedays")) r.getFileVersioning().minReserveDays = text;
            else if (name.equals("minreservevers")) r.getFileVersioning().minReserveVers = text;
        } else if (path.size() == 2) {
            switch (name) {
                case "userid": r.setUserId(text); break;
                case "token": r.setToken(text); break;
                case "timetolive": r.setTimeToLive(text); break;
                case "time": r.setTime(text); break;
                case "refreshticket": r.setRefreshticket(text); break;
                case "midwaytoken": r.setMidwayToken(text); break;
                case "captchauri": r.setCaptchaUri(text); break;
                case "validateid": r.setValidateId(text); break;
                case "ticketdeliverymethod": r.setTicketDeliveryMethod(text); break;
                // The four relay lists join repeated elements, while searchserver and the hosts
                // after it keep only the last value.
                case "inforelay": r.setInforelay(join(r.getInforelay(), text)); break;
                case "webrelay": r.setWebrelay(join(r.getWebrelay(), text)); break;
                case "filerelay": r.setFilerelay(join(r.getFilerelay(), text)); break;
                case "mailrelay": r.setMailrelay(join(r.getMailrelay(), text)); break;
                case "searchserver": r.setSearchserver(text); break;
                case "mediarelay": r.setMediarelay(text); break;
                case "jobrelay": r.setJobRelay(text); break;
                case "navigate": r.setNavigate(text); break;
                case "omnisearch": r.setOmniSearch(text); break;
                case "dpm": r.setDPM(text); break;
                case "wopi": r.setWopi(text); break;
                case "chameleondb": r.setChameleonDB(text); break;
                case "starton": r.setStartOnUrl(text); break;
                case "sps": r.setSpsUrl(text); break;
                case "packageattrs": r.setPackageattrs(text); break;
            }
        }
    }
}
