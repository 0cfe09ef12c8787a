package com.zallenor.asuswebstorage;

import e.a.c.a;

/**
 * Base of the component that FilePreviewViewModelBuilder builds around a SavedStateHandle.
 */
public abstract class ViewComponentBase implements e.a.b.c.d_2, e.a.b.e.d.c_2.b_2, a {
}
