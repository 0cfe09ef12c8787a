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

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * The component tree runs app, then service, then activity, then fragment. View-model components
 * hang off the activity component. Each child holds references to its parents instead of copying
 * their state.
 */
public final class DaggerAppComponent {
    /**
     * Returns a fresh builder on each call. Components built from separate builders share nothing.
     */
    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    public static final class AppComponentBuilder {
        private e.a.b.e.e.a appModule;

        private AppComponentBuilder() {}

        public AppComponentBuilder appModule(e.a.b.e.e.a appModule) {
            // Returns this so calls can chain. If this is called more than once, the last module
            // set wins.
            this.appModule = e.b.b_2.b(appModule);
            return this;
        }

        public ViewModelComponentBase build() {
            e.b.b_2.a(appModule, e.a.b.e.e.a.class);
            // The module is the app component's only state. Every child component reads it through
            // appComponent.appModule.
            return new AppComponentImpl(appModule);
        }
    }

    private static final class AppComponentImpl extends ViewModelComponentBase {
        private final e.a.b.e.e.a appModule;

        private final AppComponentImpl self = this;

        private AppComponentImpl(e.a.b.e.e.a appModuleParam) {
            this.appModule = appModuleParam;

        }

        @Override
        public void injectApplication(ASUSWebstorage application) {
        }

        @Override
        public e.a.b.e.c.b_2 c() {
            // Returns a new builder on each call. All service components share this one app
            // component.
            return new ServiceComponentBuilder(self);
        }

        @Override
        public Set<Boolean> a() {
            // No entries are contributed to this set.
            return Collections.emptySet();
        }
    }

    private static final class ServiceComponentBuilder implements e.a.b.e.c.b_2 {
        private final AppComponentImpl appComponent;

        private ServiceComponentBuilder(AppComponentImpl appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public ServiceComponentBase a() {
            return new ServiceComponentImpl(appComponent);
        }
    }

    private static final class ServiceComponentImpl extends ServiceComponentBase {
        private final AppComponentImpl appComponent;

        /**
         * Holds the only binding of this component. It is assigned once, in initialize().
         */
        private f.a.a provider;

        private final ServiceComponentImpl self = this;

        private ServiceComponentImpl(AppComponentImpl appComponentParam) {
            this.appComponent = appComponentParam;
            initialize();
        }

        @SuppressWarnings("unchecked")
        private void initialize() {
            // One wrapped provider exists per service component instance, and b() always reads
            // through it. Two service components therefore do not share it.
            this.provider = e.b.a.a(new SwitchingProvider<Object>(appComponent, self, 0));
        }

        @Override
        public e.a.b.e.c.a a() {
            return new ActivityComponentBuilder(appComponent, self);
        }

        @Override
        public e.a.b.a b() {
            // This is an unchecked cast, so the provider for id 0 has to yield an e.a.b.a.
            return (e.a.b.a) provider.get();
        }

        /**
         * Dispatches on id so one class can serve several bindings. Only id 0 exists; any other id
         * throws AssertionError.
         */
        private static final class SwitchingProvider<T> implements f.a.a<T> {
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
                    case 0: return (T) dagger.hilt.android.internal.managers.c_2.a();
                    default: throw new AssertionError(id);
                }
            }
        }
    }

    private static final class ActivityComponentBuilder implements e.a.b.e.c.a {
        private final AppComponentImpl appComponent;

        private final ServiceComponentImpl serviceComponent;

        private Activity activity;

        private ActivityComponentBuilder(AppComponentImpl appComponent,
                                         ServiceComponentImpl serviceComponent) {
            this.appComponent = appComponent;
            this.serviceComponent = serviceComponent;
        }

        @Override
        public ActivityComponentBuilder b(Activity activity) {
            // Stores the activity for a(). Calling b again replaces it.
            this.activity = e.b.b_2.b(activity);
            return this;
        }

        @Override
        public ActivityComponentBase a() {
            e.b.b_2.a(activity, Activity.class);
            // Each call to a() builds a new activity component, even from the same builder.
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
        public e.a.b.e.c.c_2 c() {
            return new FragmentComponentBuilder(appComponent, serviceComponent, self);
        }

        @Override
        public e.a.b.e.d.a.c_2 a() {
            // Builds a new value on each call from the app module, the view-model key set and a
            // fresh FilePreviewViewModelBuilder. Fragments reach it through
            // FragmentComponentImpl.a().
            return e.a.b.e.d.b_2.a(e.a.b.e.e.b_2.a(appComponent.appModule), getViewModelKeys(), new FilePreviewViewModelBuilder(appComponent, serviceComponent));
        }

        @Override
        public void inject(FilePreviewActivity activity) {
        }

        /**
         * Only FilePreviewViewModel is offered. Adding a view model needs its key here and a
         * matching entry in FilePreviewViewModelComponent.a().
         */
        public Set<String> getViewModelKeys() {
            return Collections.singleton(FilePreviewViewModelKeyProvider.getKey());
        }
    }

    private static final class FragmentComponentBuilder implements e.a.b.e.c.c_2 {
        private final AppComponentImpl appComponent;

        private final ServiceComponentImpl serviceComponent;

        private final ActivityComponentImpl activityComponent;

        private Fragment fragment;

        private FragmentComponentBuilder(AppComponentImpl appComponent,
                                         ServiceComponentImpl serviceComponent, ActivityComponentImpl activityComponent) {
            this.appComponent = appComponent;
            this.serviceComponent = serviceComponent;
            this.activityComponent = activityComponent;
        }

        @Override
        public FragmentComponentBuilder b(Fragment fragment) {
            // Calling b again replaces the stored fragment.
            this.fragment = e.b.b_2.b(fragment);
            return this;
        }

        @Override
        public FragmentComponentBase a() {
            e.b.b_2.a(fragment, Fragment.class);
            // Each fragment component points at the activity component that created its builder.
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
        public e.a.b.e.d.a.c_2 a() {
            // Delegates to the activity, so a fragment sees the same view-model keys and module as
            // its activity.
            return activityComponent.a();
        }

        @Override
        public void inject(FilePreviewFragment fragment) {

        }
    }

    private static final class FilePreviewViewModelBuilder implements e.a.b.e.c.d_2 {
        private final AppComponentImpl appComponent;

        private final ServiceComponentImpl serviceComponent;

        private SavedStateHandle handle;

        private FilePreviewViewModelBuilder(AppComponentImpl appComponent,
                                            ServiceComponentImpl serviceComponent) {
            this.appComponent = appComponent;
            this.serviceComponent = serviceComponent;
        }

        @Override
        public FilePreviewViewModelBuilder b(SavedStateHandle handle) {
            // Calling b again replaces the stored handle.
            this.handle = e.b.b_2.b(handle);
            return this;
        }

        @Override
        public ViewComponentBase a() {
            e.b.b_2.a(handle, SavedStateHandle.class);
            return new FilePreviewViewModelComponent(appComponent, serviceComponent, handle);
        }
    }

    private static final class FilePreviewViewModelComponent extends ViewComponentBase {
        private final AppComponentImpl appComponent;

        private final ServiceComponentImpl serviceComponent;

        /**
         * This provider is not wrapped the way the service provider is. Each get() therefore runs
         * create() and injection again.
         */
        private f.a.a<FilePreviewViewModel> filePreviewViewModelProvider;

        private final FilePreviewViewModelComponent self = this;

        private FilePreviewViewModelComponent(AppComponentImpl appComponentParam,
                                              ServiceComponentImpl serviceComponentParam, SavedStateHandle handleParam) {
            this.appComponent = appComponentParam;
            this.serviceComponent = serviceComponentParam;

            initialize(handleParam);

        }

        @SuppressWarnings("unchecked")
        private void initialize(final SavedStateHandle handleParam) {
            this.filePreviewViewModelProvider = new SwitchingProvider<FilePreviewViewModel>(appComponent, serviceComponent, self, 0);
        }

        @Override
        public Map<String, f.a.a<ViewModel>> a() {
            // The map key is the fully qualified class name of FilePreviewViewModel. The raw cast
            // is needed because generics are invariant: f.a.a<FilePreviewViewModel> is not an
            // f.a.a<ViewModel>.
            return Collections.<String, f.a.a<ViewModel>>singletonMap("com.zallenor.asuswebstorage.viewmodel.FilePreviewViewModel", ((f.a.a) (filePreviewViewModelProvider)));
        }

        private FilePreviewViewModel injectFilePreviewViewModel(FilePreviewViewModel instance) {
            // Every injection builds its own FilePreviewRepository, so view models never share one
            // through this path.
            FilePreviewViewModelInjector.injectCallback(instance, createFilePreviewRepository());
            // Returns the same instance so get() can inject and return in one expression.
            return instance;
        }

        private FilePreviewRepository createFilePreviewRepository() {
            // Built from the app module, so every repository created here depends on the same
            // module instance.
            return new FilePreviewRepository(e.a.b.e.e.c_2.a(appComponent.appModule));
        }

        private static final class SwitchingProvider<T> implements f.a.a<T> {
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
                // Only id 0 exists, and initialize() always passes 0.
                switch (id) {
                    case 0: // com.zallenor.asuswebstorage.viewmodel.FilePreviewViewModel 
                    return (T) ((FilePreviewViewModel) viewModelComponent.injectFilePreviewViewModel(FilePreviewViewModelProvider.create()));

                    default: throw new AssertionError(id);
                }
            }
        }
    }
}
