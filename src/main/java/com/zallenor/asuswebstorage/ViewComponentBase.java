/*
 * Abstract view-model component type extended by DaggerAppComponent.FilePreviewViewModelComponent,
 * exposing its view-model provider map through the factories entry point.
 */
package com.zallenor.asuswebstorage;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ViewComponentBase implements ViewModelComponent,
        HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
}
