package com.zallenor.asuswebstorage;

import com.zallenor.asuswebstorage.view.component.FilePreviewInjector;

import e.a.b.c.a;

/**
 * Base of DaggerAppComponent's activity component. It gathers the interfaces that component
 * implements.
 */
public abstract class ActivityComponentBase implements FilePreviewInjector, a, e.a.b.e.d.a.a_2,
        dagger.hilt.android.internal.managers.f_2.a, e.a.c.a {

}
