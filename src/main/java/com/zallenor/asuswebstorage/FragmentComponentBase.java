/*
 * Abstract fragment-level component type that DaggerAppComponent.FragmentComponentImpl extends,
 * combining the fragment injector with the Hilt fragment component and view-model entry point.
 */
package com.zallenor.asuswebstorage;

import com.zallenor.asuswebstorage.view.folder.FragmentInjector;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

public abstract class FragmentComponentBase implements FragmentInjector, FragmentComponent,
        DefaultViewModelFactories.FragmentEntryPoint, GeneratedComponent {
}
