package com.zallenor.asuswebstorage;

import com.zallenor.asuswebstorage.view.folder.FragmentInjector;

import e.a.b.e.d.a;

/**
 * Base of DaggerAppComponent's fragment component. It carries FragmentInjector and the related
 * interfaces.
 */
public abstract class FragmentComponentBase implements FragmentInjector, e.a.b.c.c_2, a.b_2, e.a.c.a {
}
