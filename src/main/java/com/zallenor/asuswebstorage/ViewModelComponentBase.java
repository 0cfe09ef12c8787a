package com.zallenor.asuswebstorage;

import dagger.hilt.android.internal.managers.b_2;

import e.a.b.d.a;

/**
 * Base of the top-level component returned by DaggerAppComponent.builder().build().
 */
public abstract class ViewModelComponentBase implements AppInjector, a.a_2, b_2.b_3, e.a.c.a {

}
