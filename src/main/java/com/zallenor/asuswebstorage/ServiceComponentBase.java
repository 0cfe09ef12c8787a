package com.zallenor.asuswebstorage;

import dagger.hilt.android.internal.managers.a;

import e.a.b.c.b_2;

/**
 * Base of DaggerAppComponent's service component. It gathers the interfaces that component
 * implements.
 */
public abstract class ServiceComponentBase implements b_2, a.a_2, dagger.hilt.android.internal.managers.b_2.d_2, e.a.c.a {
}
