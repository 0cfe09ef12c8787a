package com.zallenor.asuswebstorage.view.folder;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.MutableCreationExtras;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltFragment extends Fragment implements GeneratedComponentManager<Object>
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The fragment must not be attached again to a different activity.
        ContextWrapper contextWrapper = this.contextWrapper;
        // Passes when there is no wrapper yet, or when the activity is the same one the existing
        // wrapper was built for.
        Preconditions.checkState(
                contextWrapper == null ||
                        FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt " +
                        "Fragments should not be retained."
        );

        initializeContext();

        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        initializeContext();

        inject();
    }

    @Override
    public Context getContext() {
        // Returns null while the superclass has no context, unless the fix is disabled.
        if (super.getContext() == null && !disableGetContextFix) {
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
        SavedStateHandleSupport.enableSavedStateHandles(this);
    }

    private void initializeContext() {
        if (contextWrapper == null) {
            // Wraps the host context so that it refers to this fragment.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);

            // Read only once, when the wrapper is first created.
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // Clones the default inflater into a context that refers to this fragment.
        LayoutInflater defaultInflater = super.onGetLayoutInflater(savedInstanceState);
        return defaultInflater.cloneInContext(FragmentComponentManager.createContextWrapper(defaultInflater, this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so that injected ViewModels can be created for this fragment.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * What the Hilt factory creates a ViewModel from: this fragment's saved state, store and
     * arguments, and the application.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        MutableCreationExtras extras = new MutableCreationExtras();
        if (getActivity() != null) {
            extras.set(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY, requireActivity().getApplication());
        }
        extras.set(SavedStateHandleSupport.SAVED_STATE_REGISTRY_OWNER_KEY, this);
        extras.set(SavedStateHandleSupport.VIEW_MODEL_STORE_OWNER_KEY, this);
        if (getArguments() != null) {
            extras.set(SavedStateHandleSupport.DEFAULT_ARGS_KEY, getArguments());
        }
        return extras;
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
            FragmentInjector injector = (FragmentInjector) generatedComponent();
            // Subclasses that are not FilePreviewFragment fail this cast with ClassCastException.
            injector.inject(UnsafeCasts.<FilePreviewFragment>unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

}
