/*
 * Rebuilds the nested product catalogue. start appends a new Page, Section, Group or Product to
 * the most recently opened object one level up, and end fills the most recent object of the level
 * named by the element's direct parent. The four fields therefore act as one cursor per level, and
 * each must be set before text for its level arrives.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.IABProductListResponse;
import net.obmevia.aws.api.entity.IABProductListResponse.Group;
import net.obmevia.aws.api.entity.IABProductListResponse.Page;
import net.obmevia.aws.api.entity.IABProductListResponse.Product;
import net.obmevia.aws.api.entity.IABProductListResponse.Section;

import org.xml.sax.Attributes;

/**
 * Reads the JSON reply of iab/productlist: data{pages[{sections[{sectionName, sectionContent,
 * sectionKey, groups[{groupName, groupContent, products[{productId, isFocus, isShowTitle,
 * isSpecialTheme, isSubscribe, tab, titleKey}]}]}]}]}.
 */
public class IABProductList extends ResponseHandler<IABProductListResponse> {
    /**
     * Last page started; sections are attached only when it exists.
     */
    private Page page;
    private Section section;
    private Group group;
    private Product product;

    public IABProductList() {
        super(new IABProductListResponse());
    }

    @Override
    protected void start(String name, Attributes attributes) {
        // A sections item before any page is not created, and neither are groups inside it while
        // section stays null.
        if (name.equals("pages")) response.data.pages.add(page = new Page());
        else if (name.equals("sections") && page != null) page.sections.add(section = new Section());
        else if (name.equals("groups") && section != null) section.groups.add(group = new Group());
        else if (name.equals("products") && group != null) group.products.add(product = new Product());
    }

    @Override
    protected void end(String name, String text) {
        // The switch keys on the direct parent, so sectionname counts only when it sits directly
        // inside a sections item.
        switch (parent()) {
            case "sections":
                if (name.equals("sectionname")) section.sectionName = text;
                else if (name.equals("sectioncontent")) section.sectionContent = text;
                else if (name.equals("sectionkey")) section.sectionKey = text;
                break;
            case "groups":
                if (name.equals("groupname")) group.groupName = text;
                else if (name.equals("groupcontent")) group.groupContent = text;
                break;
            case "products":
                switch (name) {
                    case "productid": product.productId = text; break;
                    case "tab": product.tab = text; break;
                    case "titlekey": product.titleKey = text; break;
                    // The four is flags go through toBool; productid, tab and titlekey stay text.
                    case "isfocus": product.isFocus = toBool(text); break;
                    case "isshowtitle": product.isShowTitle = toBool(text); break;
                    case "isspecialtheme": product.isSpecialTheme = toBool(text); break;
                    case "issubscribe": product.isSubscribe = toBool(text); break;
                }
                break;
        }
    }
}
