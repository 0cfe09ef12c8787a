package com.zallenor.asuswebstorage.view.folder;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.b0;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import e.a.b.d.a;
import e.a.c.b_2;
import e.a.c.c_2;
import e.a.c.d_2;

public abstract class HiltFragment extends Fragment implements b_2
{

    // Lazily created in getComponentManager() with double-checked locking.
    private volatile FragmentComponentManager componentManager;
    // Used to ensure that createComponentManager() is thread safe.
    private final Object componentManagerLock = new Object();
    /**
     * Created once and then reused. Later calls to initializeContext keep the first wrapper.
     */
    private ContextWrapper contextWrapper;
    /**
     * Both attach overrides call inject(). This flag makes injection happen only once.
     */
    private boolean injected = false;
    private boolean disableGetContextFix;

    @Override
    public void t0(Activity activity) {
        super.t0(activity);

        // The fragment must not be attached again to a different activity.
        ContextWrapper contextWrapper = this.contextWrapper;
        // Passes when there is no wrapper yet, or when the activity is the same one the existing
        // wrapper was built for.
        c_2.c(
                contextWrapper == null ||
                        FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt " +
                        "Fragments should not be retained."
        );

        initializeContext();

        inject();
    }

    @Override
    public void u0(Context context) {
        super.u0(context);

        initializeContext();

        inject();
    }

    @Override
    public Context v() {
        // Returns null while the superclass has no context, unless the flag from a.a is set.
        if (super.v() == null && !disableGetContextFix) {
            return null;
        }

        initializeContext();
        return contextWrapper;
    }

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    HiltFragment() {
        super();
    }

    private void initializeContext() {
        if (contextWrapper == null) {
            // Wraps the host context so that it refers to this fragment.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.v(), this);

            // Read only once, when the wrapper is first created.
            disableGetContextFix = a.a(super.v());
        }
    }

    @Override
    public LayoutInflater G0(Bundle savedInstanceState) {
        // Clones the default inflater into a context that refers to this fragment.
        LayoutInflater defaultInflater = super.G0(savedInstanceState);
        return defaultInflater.cloneInContext(FragmentComponentManager.createContextWrapper(defaultInflater, this));
    }

    @Override
    public b0.b_2 w() {
        // Wraps the default factory so that injected ViewModels can be created for this fragment.
        return e.a.b.e.d.a.b(this, super.w());
    }

    /**
     * Returns the component manager used to inject the Fragment.
     */
    public final FragmentComponentManager getComponentManager() {
        // The field is volatile, so a thread that skips the lock still sees a fully constructed
        // manager.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    // Injects the fragment once, on the first attach.
    protected void inject() {
        if (!injected) {
            // Set before the injection runs, so a re-entrant or failed call does not inject again.
            injected = true;
            FragmentInjector injector = (FragmentInjector) c();
            // Subclasses that are not FilePreviewFragment fail this cast with ClassCastException.
            injector.inject((FilePreviewFragment) d_2.a(this));
        }
    }

    @Override
    public final Object c() {
        return getComponentManager().generatedComponent();
    }

}
