/*
 * Adapts a one-argument function into a call on the held AddMemberFragment's onAclsValidateFailed,
 * casting the argument to Integer and returning null.
 */
package com.zallenor.asuswebstorage.view.shared;

import kotlin.jvm.functions.Function1;

public final class ErrorCodeCallback implements Function1 {
    public ErrorCodeCallback(AddMemberFragment target) {
        this.target = target;
    }

    @Override
    public final Object invoke(Object code) {
        target.onAclsValidateFailed((Integer)code);
        return null;
    }

    public final AddMemberFragment target;
}
