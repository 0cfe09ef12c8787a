/*
 * Wires Hilt field injection by hand. The constructor registers a listener that calls inject()
 * once the activity has a context, and inject() casts the lazily created activity component to
 * FilePreviewInjector and injects this instance as a FilePreviewActivity. The component manager is
 * built once under a lock and shared by generatedComponent() and the ViewModel factory.
 */
package com.zallenor.asuswebstorage.view.component;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltInjectActivity extends AppCompatActivity implements GeneratedComponentManager<Object> {

    private final Object componentLock = new Object();
    private volatile ActivityComponentManager componentManager;

    private boolean injected = false;

    HiltInjectActivity() {
        // Registered in the constructor, so injection runs when the context becomes available
        // during creation and subclasses never call inject themselves.
        registerInjectListener();
    }

    private void registerInjectListener() {
        addOnContextAvailableListener(
                new OnContextAvailableListener() {
                    @Override
                    public void onContextAvailable(Context context) {
                        inject();
                    }
                });
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory with Hilt's activity factory so ViewModels can be created with
        // injected dependencies.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final ActivityComponentManager getComponentManager() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second null check inside the lock stops two threads from each creating a manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    // Runs the generated injector only once per instance
    protected void inject() {
        if (!injected) {
            injected = true;
            // The cast fails with ClassCastException unless generatedComponent() returns a FilePreviewInjector. The
            // cast below fails unless the resolved activity is a FilePreviewActivity.
            FilePreviewInjector filePreviewInjector = (FilePreviewInjector) generatedComponent();
            filePreviewInjector.inject(UnsafeCasts.<FilePreviewActivity>unsafeCast(this));
        }
    }
}
