/*
 * Holds the store's product catalogue as a tree: Data holds pages, each Page holds sections, each
 * Section holds groups, and each Group holds products. Every list is final and starts empty, so a
 * reader can walk getData().getPages() down to the products without null checks, and the lists are
 * filled in place rather than replaced. The status is kept twice, once in ApiResponse and once in
 * the public field.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;
import java.util.List;

/** The storage plans on sale: pages of sections of groups of products. */
public class IABProductListResponse extends ApiResponse {
    public static class Product {
        public String productId, tab, titleKey;
        public boolean isFocus, isShowTitle, isSpecialTheme, isSubscribe;
    }

    public static class Group {
        public String groupName, groupContent;
        public final List<Product> products = new ArrayList<>();

        public String getGroupName() { return groupName; }
        public String getGroupContent() { return groupContent; }
        public List<Product> getProducts() { return products; }
    }

    public static class Section {
        public String sectionName, sectionContent, sectionKey;
        public final List<Group> groups = new ArrayList<>();

        public String getSectionName() { return sectionName; }
        public String getSectionContent() { return sectionContent; }
        public String getSectionKey() { return sectionKey; }
        public List<Group> getGroups() { return groups; }
    }

    public static class Page {
        public final List<Section> sections = new ArrayList<>();

        public List<Section> getSections() { return sections; }
    }

    public static class Data {
        public final List<Page> pages = new ArrayList<>();

        public List<Page> getPages() { return pages; }
    }

    public int status;
    public final Data data = new Data();

    public Data getData() { return data; }

    /**
     * Overriding setStatus keeps the public status field equal to the value passed to the
     * superclass, so code that reads either one sees the same number.
     */
    @Override
    public void setStatus(int status) {
        super.setStatus(status);
        this.status = status;
    }
}
