/*
 * Forwards a one-argument function call to AddMemberFragment.onAclsSubmitted, adding the entry and
 * mode captured at construction.
 */
package com.zallenor.asuswebstorage.view.shared;

import com.zallenor.asuswebstorage.model.EntryInfo2;

import kotlin.jvm.functions.Function1;

import java.util.List;

public final class MemberListCallback implements Function1 {
    public MemberListCallback(AddMemberFragment target, EntryInfo2 model, int mode) {
        this.target = target;
        this.model = model;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object members) {
        // The argument is cast to a raw List, so a non-List value throws ClassCastException here.
        target.onAclsSubmitted(model, this.mode, (List)members);
        return null;
    }

    public final AddMemberFragment target;
    public final EntryInfo2 model;
    public final int mode;
}
