/*
 * Builds the dependency graph as a chain of nested components, each keeping references to its
 * parents. builder().appModule(...).build() yields the application component; its
 * retainedComponentBuilder() leads to a retained component, then an activity component, then a
 * fragment component. Activity and fragment components hand out a view-model factory backed by
 * FilePreviewViewModelBuilder, which builds one view-model component per request. That component
 * creates FilePreviewViewModel and sets its callback with a FilePreviewRepository on the
 * application context. Every builder's build() throws if a required input was never set.
 */
package com.zallenor.asuswebstorage;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.zallenor.asuswebstorage.preview.FilePreviewRepository;
import com.zallenor.asuswebstorage.view.component.FilePreviewActivity;
import com.zallenor.asuswebstorage.view.folder.FilePreviewFragment;
import com.zallenor.asuswebstorage.viewmodel.FilePreviewViewModel;
import com.zallenor.asuswebstorage.viewmodel.FilePreviewViewModelInjector;
import com.zallenor.asuswebstorage.viewmodel.FilePreviewViewModelKeyProvider;
import com.zallenor.asuswebstorage.viewmodel.FilePreviewViewModelProvider;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

public final class DaggerAppComponent {
    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    public static final class AppComponentBuilder {
        private ApplicationContextModule appModule;

        private AppComponentBuilder() {}

        public AppComponentBuilder appModule(ApplicationContextModule appModule) {
            // Null is rejected here, and build() rejects a builder on which appModule was never
            // called.
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        /**
         * The returned object is an AppComponentImpl; BaseActivity2 keeps it as its single
         * application component.
         */
        public ViewModelComponentBase build() {
            Preconditions.checkBuilderRequirement(appModule, ApplicationContextModule.class);
            return new AppComponentImpl(appModule);
        }
    }

    private static final class AppComponentImpl extends ViewModelComponentBase {
        /**
         * Kept so createFilePreviewRepository() in each view-model component can obtain the
         * application context from it.
         */
        private final ApplicationContextModule appModule;

        /**
         * Refers to this component and is handed to child builders so they can reach it.
         */
        private final AppComponentImpl self = this;

        private AppComponentImpl(ApplicationContextModule appModuleParam) {
            this.appModule = appModuleParam;

        }

        /**
         * Called once from BaseActivity2.inject(); no field of the application is set here.
         */
        @Override
        public void injectApplication(ASUSWebstorage application) {
        }

        /**
         * Each call gives a new builder, and each build() on it a new retained component with its
         * own lifecycle.
         */
        @Override
        public ActivityRetainedComponentBuilder retainedComponentBuilder() {
            return new ServiceComponentBuilder(self);
        }

        @Override
        public Set<Boolean> getDisableFragmentGetContextFix() {
            return Collections.emptySet();
        }
    }

    private static final class ServiceComponentBuilder implements ActivityRetainedComponentBuilder {
        private final AppComponentImpl appComponent;

        private ServiceComponentBuilder(AppComponentImpl appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public ServiceComponentBase build() {
            return new ServiceComponentImpl(appComponent);
        }
    }

    private static final class ServiceComponentImpl extends ServiceComponentBase {
        private final AppComponentImpl appComponent;

        /**
         * DoubleCheck memoizes the lifecycle, so it is created at most once per retained component
         * and every getActivityRetainedLifecycle() call returns the same object.
         */
        private Provider<ActivityRetainedLifecycle> provider;

        private final ServiceComponentImpl self = this;

        private ServiceComponentImpl(AppComponentImpl appComponentParam) {
            this.appComponent = appComponentParam;
            // Must run in the constructor so provider is set before any getter can be called.
            initialize();
        }

        @SuppressWarnings("unchecked")
        private void initialize() {
            this.provider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(appComponent, self, 0));
        }

        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            // Passes both this component and the application component so the activity component
            // and everything it builds can reach both parents.
            return new ActivityComponentBuilder(appComponent, self);
        }

        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            return provider.get();
        }

        /**
         * Maps an integer id to one binding; id 0 is the retained lifecycle, and any other id
         * makes get() throw AssertionError, so a new binding needs its own case.
         */
        private static final class SwitchingProvider<T> implements Provider<T> {
            private final AppComponentImpl appComponent;

            private final ServiceComponentImpl serviceComponent;

            private final int id;

            SwitchingProvider(AppComponentImpl appComponent, ServiceComponentImpl serviceComponent, int id) {
                this.appComponent = appComponent;
                this.serviceComponent = serviceComponent;
                this.id = id;
            }

            @SuppressWarnings("unchecked")
            @Override
            public T get() {
                switch (id) {
                    case 0: return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
                    default: throw new AssertionError(id);
                }
            }
        }
    }

    private static final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
        private final AppComponentImpl appComponent;

        private final ServiceComponentImpl serviceComponent;

        private Activity activity;

        private ActivityComponentBuilder(AppComponentImpl appComponent,
                                         ServiceComponentImpl serviceComponent) {
            this.appComponent = appComponent;
            this.serviceComponent = serviceComponent;
        }

        @Override
        public ActivityComponentBuilder activity(Activity activity) {
            // Stores the activity for build(). Calling activity again replaces it.
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public ActivityComponentBase build() {
            // Throws when activity(...) was never called on this builder.
            Preconditions.checkBuilderRequirement(activity, Activity.class);
            // Each call to build() builds a new activity component, even from the same builder.
            return new ActivityComponentImpl(appComponent, serviceComponent, activity);
        }
    }

    private static final class ActivityComponentImpl extends ActivityComponentBase {
        private final AppComponentImpl appComponent;

        private final ServiceComponentImpl serviceComponent;

        private final ActivityComponentImpl self = this;

        private ActivityComponentImpl(AppComponentImpl appComponentParam,
                                      ServiceComponentImpl serviceComponentParam, Activity activityParam) {
            this.appComponent = appComponentParam;
            this.serviceComponent = serviceComponentParam;

        }

        @Override
        public FragmentComponentBuilder fragmentComponentBuilder() {
            // Each call gives a new builder carrying all three ancestors.
            return new FragmentComponentBuilder(appComponent, serviceComponent, self);
        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Builds a new value on each call from the view-model key set and a fresh
            // FilePreviewViewModelBuilder. Fragments reach it through
            // FragmentComponentImpl.getHiltInternalFactoryFactory().
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new FilePreviewViewModelBuilder(appComponent, serviceComponent));
        }

        @Override
        public void inject(FilePreviewActivity activity) {
        }

        /**
         * Only FilePreviewViewModel is offered. Adding a view model needs its key here and a
         * matching entry in FilePreviewViewModelComponent.getHiltViewModelMap().
         */
        public Set<String> getViewModelKeys() {
            return Collections.singleton(FilePreviewViewModelKeyProvider.getKey());
        }
    }

    private static final class FragmentComponentBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
        private final AppComponentImpl appComponent;

        private final ServiceComponentImpl serviceComponent;

        /**
         * Fragment components built from here delegate view-model factory lookup to this activity
         * component.
         */
        private final ActivityComponentImpl activityComponent;

        private Fragment fragment;

        private FragmentComponentBuilder(AppComponentImpl appComponent,
                                         ServiceComponentImpl serviceComponent, ActivityComponentImpl activityComponent) {
            this.appComponent = appComponent;
            this.serviceComponent = serviceComponent;
            this.activityComponent = activityComponent;
        }

        @Override
        public FragmentComponentBuilder fragment(Fragment fragment) {
            // Calling fragment again replaces the stored fragment.
            this.fragment = Preconditions.checkNotNull(fragment);
            return this;
        }

        @Override
        public FragmentComponentBase build() {
            Preconditions.checkBuilderRequirement(fragment, Fragment.class);
            return new FragmentComponentImpl(appComponent, serviceComponent, activityComponent, fragment);
        }
    }

    private static final class FragmentComponentImpl extends FragmentComponentBase {
        private final AppComponentImpl appComponent;

        private final ServiceComponentImpl serviceComponent;

        private final ActivityComponentImpl activityComponent;

        private final FragmentComponentImpl self = this;

        private FragmentComponentImpl(AppComponentImpl appComponentParam,
                                      ServiceComponentImpl serviceComponentParam,
                                      ActivityComponentImpl activityComponentParam, Fragment fragmentParam) {
            this.appComponent = appComponentParam;
            this.serviceComponent = serviceComponentParam;
            this.activityComponent = activityComponentParam;

        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Delegates to the activity, so a fragment sees the same view-model keys as its
            // activity.
            return activityComponent.getHiltInternalFactoryFactory();
        }

        @Override
        public void inject(FilePreviewFragment fragment) {

        }
    }

    private static final class FilePreviewViewModelBuilder implements ViewModelComponentBuilder {
        private final AppComponentImpl appComponent;

        private final ServiceComponentImpl serviceComponent;

        /**
         * Required by build() and handed to the view-model component.
         */
        private SavedStateHandle handle;

        private ViewModelLifecycle viewModelLifecycle;

        private FilePreviewViewModelBuilder(AppComponentImpl appComponent,
                                            ServiceComponentImpl serviceComponent) {
            this.appComponent = appComponent;
            this.serviceComponent = serviceComponent;
        }

        @Override
        public FilePreviewViewModelBuilder savedStateHandle(SavedStateHandle handle) {
            // Calling savedStateHandle again replaces the stored handle.
            this.handle = Preconditions.checkNotNull(handle);
            return this;
        }

        @Override
        public FilePreviewViewModelBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
            // build() throws if this was never called, so it must be set along with the handle.
            this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
            return this;
        }

        /**
         * Both inputs may be set in any order before build(); each call creates a new view-model
         * component.
         */
        @Override
        public ViewComponentBase build() {
            Preconditions.checkBuilderRequirement(handle, SavedStateHandle.class);
            Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
            return new FilePreviewViewModelComponent(appComponent, serviceComponent, handle);
        }
    }

    private static final class FilePreviewViewModelComponent extends ViewComponentBase {
        private final AppComponentImpl appComponent;

        private final ServiceComponentImpl serviceComponent;

        /**
         * Not wrapped in DoubleCheck, so each get() creates and injects a new FilePreviewViewModel
         * with its own repository.
         */
        private Provider<FilePreviewViewModel> filePreviewViewModelProvider;

        private final FilePreviewViewModelComponent self = this;

        private FilePreviewViewModelComponent(AppComponentImpl appComponentParam,
                                              ServiceComponentImpl serviceComponentParam, SavedStateHandle handleParam) {
            this.appComponent = appComponentParam;
            this.serviceComponent = serviceComponentParam;

            // The provider must exist before getHiltViewModelMap() is called, so it is created
            // during construction.
            initialize(handleParam);

        }

        @SuppressWarnings("unchecked")
        private void initialize(final SavedStateHandle handleParam) {
            this.filePreviewViewModelProvider = new SwitchingProvider<FilePreviewViewModel>(appComponent, serviceComponent, self, 0);
        }

        @Override
        public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
            // The map key is the fully qualified class name of FilePreviewViewModel. The raw cast
            // is needed because generics are invariant: Provider<FilePreviewViewModel> is not a
            // Provider<ViewModel>.
            return Collections.<String, Provider<ViewModel>>singletonMap("com.zallenor.asuswebstorage.viewmodel.FilePreviewViewModel", ((Provider) (filePreviewViewModelProvider)));
        }

        /**
         * Sets the callback on an already created view model and returns that same instance,
         * letting the provider create and inject in one expression.
         */
        private FilePreviewViewModel injectFilePreviewViewModel(FilePreviewViewModel instance) {
            FilePreviewViewModelInjector.injectCallback(instance, createFilePreviewRepository());
            return instance;
        }

        /**
         * Creates a new repository on each call, using the context from the application
         * component's ApplicationContextModule.
         */
        private FilePreviewRepository createFilePreviewRepository() {
            return new FilePreviewRepository(ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.appModule));
        }

        /**
         * Same id scheme as the retained component's provider: id 0 is FilePreviewViewModel, and
         * other ids throw.
         */
        private static final class SwitchingProvider<T> implements Provider<T> {
            private final AppComponentImpl appComponent;

            private final ServiceComponentImpl serviceComponent;

            private final FilePreviewViewModelComponent viewModelComponent;

            private final int id;

            SwitchingProvider(AppComponentImpl appComponent, ServiceComponentImpl serviceComponent,
                              FilePreviewViewModelComponent viewModelComponent, int id) {
                this.appComponent = appComponent;
                this.serviceComponent = serviceComponent;
                this.viewModelComponent = viewModelComponent;
                this.id = id;
            }

            @SuppressWarnings("unchecked")
            @Override
            public T get() {
                switch (id) {
                    case 0: // com.zallenor.asuswebstorage.viewmodel.FilePreviewViewModel 
                    // The view model is created first, then injected; the cast only widens the
                    // result back to T.
                    return (T) ((FilePreviewViewModel) viewModelComponent.injectFilePreviewViewModel(FilePreviewViewModelProvider.create()));

                    default: throw new AssertionError(id);
                }
            }
        }
    }
}
