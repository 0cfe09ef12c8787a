/*
 * A JSON request with public userId, token and language fields only.
 */
package net.obmevia.aws.api.entity;

/** iab/productlist (JSON): the storage plans on sale, texts in language. */
public class IABProductListRequest extends JsonRequest {
    public String userId, token, language;
}
