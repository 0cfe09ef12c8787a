/*
 * Forwards a one-argument function call to ShareMemberAddFragment.onValidateResult, casting the
 * argument to Integer and always returning null.
 */
package com.zallenor.asuswebstorage.view.shared;

import kotlin.jvm.functions.Function1;

public final class ResultCodeCallback implements Function1 {
    public ResultCodeCallback(ShareMemberAddFragment target) {
        this.target = target;
    }

    @Override
    public final Object invoke(Object code) {
        target.onValidateResult((Integer)code);
        return null;
    }


    public final ShareMemberAddFragment target;
}
