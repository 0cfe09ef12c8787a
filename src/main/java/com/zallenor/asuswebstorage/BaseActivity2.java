/*
 * Application base class that owns the root dependency component and injects the application
 * through it. The component manager builds that component through the supplier on first request,
 * from DaggerAppComponent with an ApplicationContextModule wrapping this application. onCreate()
 * runs inject() before super.onCreate(), and the injected flag keeps repeated calls from injecting
 * twice.
 */
package com.zallenor.asuswebstorage;

import androidx.multidex.MultiDexApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class BaseActivity2 extends MultiDexApplication implements GeneratedComponentManager<Object> {
   private boolean injected = false;
   private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
      @Override
      public Object get() {
         // The cast to AppInjector in inject() holds because this builder returns
         // AppComponentImpl, which implements it.
         return DaggerAppComponent.builder().appModule(new ApplicationContextModule(BaseActivity2.this)).build();
      }
   });

   public final ApplicationComponentManager getComponentManager() {
      return this.componentManager;
   }

   protected void inject() {
      if (!this.injected) {
         this.injected = true;
         ((AppInjector)this.generatedComponent()).injectApplication(UnsafeCasts.<ASUSWebstorage>unsafeCast(this));
      }

   }

   @Override
   public final Object generatedComponent() {
      return this.getComponentManager().generatedComponent();
   }

   @Override
   public void onCreate() {
      // Injection runs before the superclass so its members are set before that work starts.
      this.inject();
      super.onCreate();
   }
}
