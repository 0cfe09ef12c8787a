/*
 * Holds an entry's times and origin and writes them as an <attribute> XML fragment, the text
 * DirectUploadRequest sends in its at parameter.
 */
package net.obmevia.aws.api.entity;

/** Times of an entry (epoch seconds as text) and the machine and client that wrote it. */
public class Attribute implements XmlRequest.Part {
    /**
     * xMachinename and clienttype have setters only, so they can be sent but cannot be read back
     * through this class.
     */
    private String creationtime, lastaccesstime, lastwritetime, xMachinename, clienttype;

    public String getCreationtime() { return creationtime; }
    public void setCreationtime(String creationtime) { this.creationtime = creationtime; }
    public String getLastaccesstime() { return lastaccesstime; }
    public void setLastaccesstime(String lastaccesstime) { this.lastaccesstime = lastaccesstime; }
    public String getLastwritetime() { return lastwritetime; }
    public void setLastwritetime(String lastwritetime) { this.lastwritetime = lastwritetime; }
    public void setxMachinename(String xMachinename) { this.xMachinename = xMachinename; }
    public void setClienttype(String clienttype) { this.clienttype = clienttype; }

    /** {@code <attribute><creationtime/><lastaccesstime/><lastwritetime/><machinename/><clienttype/></attribute>} */
    @Override
    public String toXml() {
        // Elements go out in a fixed order: creation, last access, last write, machine name,
        // client type. The field xMachinename is written under the tag machinename.
        StringBuilder sb = new StringBuilder("<attribute>");
        XmlRequest.element(sb, "creationtime", creationtime);
        XmlRequest.element(sb, "lastaccesstime", lastaccesstime);
        XmlRequest.element(sb, "lastwritetime", lastwritetime);
        XmlRequest.element(sb, "machinename", xMachinename);
        XmlRequest.element(sb, "clienttype", clienttype);
        return sb.append("</attribute>").toString();
    }
}
