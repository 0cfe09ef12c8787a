/*
 * Writes one search condition as a <criteria> element.
 */
package net.obmevia.aws.api.entity;

/** One condition of a full-text search: field matches value, joined to the others by occur. */
public class Criteria implements XmlRequest.Part {
    public enum Occur { And, Or }

    private String field, value;
    private Occur occur;

    public void setField(String field) { this.field = field; }
    public void setValue(String value) { this.value = value; }
    public void setOccur(Occur occur) { this.occur = occur; }

    @Override
    public String toXml() {
        // Order is fixed: field, then value, then occur.
        StringBuilder sb = new StringBuilder("<criteria>");
        XmlRequest.element(sb, "field", field);
        XmlRequest.element(sb, "value", value);
        // occur is handed over as the enum itself, not as a string.
        XmlRequest.element(sb, "occur", occur);
        return sb.append("</criteria>").toString();
    }
}
