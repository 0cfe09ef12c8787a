package com.zallenor.asuswebstorage.view.component;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import e.a.c.b_2;

/**
 * Base activity that lazily creates one component manager and runs the FilePreviewActivity
 * injector once, when the context becomes available.
 */
public abstract class HiltInjectActivity extends AppCompatActivity implements b_2 {

    private final Object componentLock = new Object();
    private volatile dagger.hilt.android.internal.managers.a componentManager;

    private boolean injected = false;

    /**
     * This constructor is package-private, so only subclasses in this package can extend the
     * class. The listener is registered here so injection happens before the subclass uses its
     * fields.
     */
    HiltInjectActivity() {
        registerInjectListener();
    }

    private void registerInjectListener() {
        addOnContextAvailableListener(
                new androidx.activity.f.b_2() {
                    @Override
                    public void a(Context context) {
                        inject();
                    }
                });
    }

    @Override
    public final Object c() {
        return getComponentManager().c();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return e.a.b.e.d.a.a(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * Double-checked locking. The field is volatile, so a thread that sees it non-null also sees a
     * fully built manager, and at most one manager is created.
     */
    public final dagger.hilt.android.internal.managers.a getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected dagger.hilt.android.internal.managers.a createComponentManager() {
        return new dagger.hilt.android.internal.managers.a(this);
    }

    // Runs the generated injector only once per instance
    protected void inject() {
        if (!injected) {
            injected = true;
            // The cast fails with ClassCastException unless c() returns a FilePreviewInjector. The
            // cast below fails unless the resolved activity is a FilePreviewActivity.
            FilePreviewInjector filePreviewInjector = (FilePreviewInjector) c();
            filePreviewInjector.inject((FilePreviewActivity) e.a.c.d_2.a(this));
        }
    }
}
