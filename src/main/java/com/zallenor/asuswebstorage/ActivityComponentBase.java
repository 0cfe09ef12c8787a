/*
 * Abstract activity-level component type that DaggerAppComponent.ActivityComponentImpl extends,
 * joining the activity injector with the Hilt activity component and its view-model factory and
 * fragment builder entry points.
 */
package com.zallenor.asuswebstorage;

import com.zallenor.asuswebstorage.view.component.FilePreviewInjector;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ActivityComponentBase implements FilePreviewInjector, ActivityComponent,
        DefaultViewModelFactories.ActivityEntryPoint,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint, GeneratedComponent {

}
