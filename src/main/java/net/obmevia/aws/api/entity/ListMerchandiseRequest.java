/*
 * Uses the command listmerchandise with userid and merchandisetype; the caller chooses the type to
 * list through merchandisetype.
 */
package net.obmevia.aws.api.entity;

/** merchandise/list: the merchandise of one type on sale to userid. */
public class ListMerchandiseRequest extends XmlRequest {
    public ListMerchandiseRequest(String userid, String merchandisetype) {
        super("listmerchandise", "userid", userid, "merchandisetype", merchandisetype);
    }
}
