/*
 * Holds one in-app billing product entry as a mutable value object: a product id, four boolean
 * flags, tab and group strings, an optional title key and optional Play Billing SkuDetails.
 * Instances come from the full constructor, from the mask constructor that substitutes defaults,
 * or from the no-argument constructor, and are then read and updated through getters and setters.
 * The full constructor and the setters keep productId, tab, groupName and groupContent non-null,
 * and equals, hashCode and toString rely on that. titleKey and googleData may be null.
 */
package com.zallenor.asuswebstorage.model;

import com.android.billingclient.api.SkuDetails;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class InAppBillingModel {
    private boolean focus;
    /**
     * Nullable: nothing checks it, and equals uses Intrinsics.areEqual, so two null values count
     * as equal.
     */
    private SkuDetails googleData;
    private String groupName;
    private String productId;
    private boolean showTitle;
    private boolean specialTheme;
    private String tab;
    /**
     * Unlike the other strings, this one may be null: it defaults to null and its setter does no
     * check.
     */
    private String titleKey;
    private boolean subscribe;
    private String groupContent;

    public InAppBillingModel() {
        // Mask 1023 is 0x3FF, which sets all ten low bits, so every null or false passed here is
        // replaced. productId, tab, groupName and groupContent become "", the flags become false,
        // and titleKey and googleData become null. The nulls are swapped out before the full
        // constructor's null checks run.
        this(null, false, false, false,false,null, null, null, null,null, 1023, null);
    }

    public InAppBillingModel(
            String productId,
            boolean focus,
            boolean showTitle,
            boolean specialTheme,
            boolean subscribe,
            String tab,
            String titleKey,
            String groupName,
            String groupContent,
            SkuDetails googleData) {
        // Only these four strings are checked, and each rejects null with an exception naming the
        // parameter. This is what lets hashCode call hashCode on them without a null guard.
        Intrinsics.checkNotNullParameter(productId, "productId");
        Intrinsics.checkNotNullParameter(tab, "tab");
        Intrinsics.checkNotNullParameter(groupName, "groupName");
        Intrinsics.checkNotNullParameter(groupContent, "groupContent");
        this.productId = productId;
        this.focus = focus;
        this.showTitle = showTitle;
        this.specialTheme = specialTheme;
        this.subscribe = subscribe;
        this.tab = tab;
        this.titleKey = titleKey;
        this.groupName = groupName;
        this.groupContent = groupContent;
        this.googleData = googleData;
    }

    // Each set bit of the mask replaces the matching argument with its default value.
    public InAppBillingModel(
            String productId,
            boolean focus,
            boolean showTitle,
            boolean specialTheme,
            boolean subscribe,
            String tab,
            String titleKey,
            String groupName,
            String groupContent,
            SkuDetails googleData,
            int mask,
            DefaultConstructorMarker marker) {
        // Bits follow parameter order, from productId (1) to googleData (0x200). For example, mask
        // 0x21 sets productId and tab to "" and keeps every other argument. The marker argument is
        // never read.
        this((mask & 1) != 0 ? "" : productId,
                (mask & 2) != 0 ? false : focus,
                (mask & 4) != 0 ? false : showTitle,
                (mask & 8) != 0 ? false : specialTheme,
                (mask & 0x10) != 0 ? false : subscribe,
                (mask & 0x20) != 0 ? "" : tab,
                (mask & 0x40) != 0 ? null : titleKey,
                (mask & 0x80) != 0 ? "" : groupName,
                (mask & 0x100) != 0 ? "" : groupContent,
                (mask & 0x200) != 0 ? null : googleData);
    }

    public final boolean getFocus() {
        return focus;
    }

    public final SkuDetails getGoogleData() {
        return googleData;
    }

    public final String getGroupContent() {
        return this.groupContent;
    }

    public final boolean isSubscribe() {
        return this.subscribe;
    }

    public final String getGroupName() {
        return groupName;
    }

    public final String getProductId() {
        return productId;
    }

    public final boolean getShowTitle() {
        return showTitle;
    }

    public final boolean getSpecialTheme() {
        return specialTheme;
    }

    public final String getTab() {
        return tab;
    }

    public final String getTitleKey() {
        return titleKey;
    }

    @Override
    public boolean equals(Object other) {
        // Compares all ten fields in constructor order and returns false at the first mismatch.
        // Intrinsics.areEqual treats two nulls as equal, which matters for titleKey and
        // googleData.
        if (this == other) {
            return true;
        } else if (!(other instanceof InAppBillingModel)) {
            return false;
        } else {
            InAppBillingModel model = (InAppBillingModel)other;
            if (!Intrinsics.areEqual(this.productId, model.productId)) {
                return false;
            } else if (this.focus != model.focus) {
                return false;
            } else if (this.showTitle != model.showTitle) {
                return false;
            } else if (this.specialTheme != model.specialTheme) {
                return false;
            } else if (this.subscribe != model.subscribe) {
                return false;
            } else if (!Intrinsics.areEqual(this.tab, model.tab)) {
                return false;
            } else if (!Intrinsics.areEqual(this.titleKey, model.titleKey)) {
                return false;
            } else if (!Intrinsics.areEqual(this.groupName, model.groupName)) {
                return false;
            } else if (!Intrinsics.areEqual(this.groupContent, model.groupContent)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.googleData, model.googleData);
            }
        }
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals with multiplier 31, counting booleans as 1
        // or 0 and a null titleKey or googleData as 0, so equal models hash alike. A
        // default-constructed model hashes to 0, because every empty string and false flag
        // contributes 0.
        int productIdHash = this.productId.hashCode();
        int focusHash = this.focus ? 1 : 0;
        int showTitleHash = this.showTitle ? 1 : 0;
        int specialThemeHash = this.specialTheme ? 1 : 0;
        int subscribeHash = this.subscribe ? 1 : 0;

        int result = ((((productIdHash * 31 + focusHash) * 31 + showTitleHash) * 31 + specialThemeHash) * 31 + subscribeHash) * 31;
        result = (result + this.tab.hashCode()) * 31;

        String titleKey = this.titleKey;
        int titleKeyHash = 0;
        if (titleKey != null) {
            titleKeyHash = titleKey.hashCode();
        }

        result = (((result + titleKeyHash) * 31 + this.groupName.hashCode()) * 31 + this.groupContent.hashCode()) * 31;
        SkuDetails googleData = this.googleData;
        if (googleData != null) {
            // No multiply follows this step, so googleData's hash enters the result unscaled.
            result += googleData.hashCode();
        }

        return result;
    }

    /**
     * Setters change fields that equals and hashCode read, so a model changed while stored in a
     * hash-based collection can no longer be found there.
     */
    public final void setFocus(boolean focus) {
        this.focus = focus;
    }

    public final void setGoogleData(SkuDetails googleData) {
        this.googleData = googleData;
    }

    public final void setGroupContent(String groupContent) {
        // When null is passed, the exception message shows "<set-?>" in place of a parameter name.
        Intrinsics.checkNotNullParameter(groupContent, "<set-?>");
        this.groupContent = groupContent;
    }

    public final void setGroupName(String groupName) {
        Intrinsics.checkNotNullParameter(groupName, "<set-?>");
        this.groupName = groupName;
    }

    public final void setProductId(String productId) {
        Intrinsics.checkNotNullParameter(productId, "<set-?>");
        this.productId = productId;
    }

    public final void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public final void setSpecialTheme(boolean specialTheme) {
        this.specialTheme = specialTheme;
    }

    public final void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public final void setTab(String tab) {
        Intrinsics.checkNotNullParameter(tab, "<set-?>");
        this.tab = tab;
    }

    /**
     * No null check here, because titleKey is allowed to be null.
     */
    public final void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    @Override
    public String toString() {
        // Lists every field in constructor order; a null titleKey or googleData prints as "null".
        return "InAppBillingModel(productId="
                + this.productId
                + ", focus="
                + this.focus
                + ", showTitle="
                + this.showTitle
                + ", specialTheme="
                + this.specialTheme
                + ", subscribe="
                + subscribe
                + ", tab="
                + this.tab
                + ", titleKey="
                + this.titleKey
                + ", groupName="
                + this.groupName
                + ", groupContent="
                + this.groupContent
                + ", googleData="
                + this.googleData
                + ')';
    }
}
