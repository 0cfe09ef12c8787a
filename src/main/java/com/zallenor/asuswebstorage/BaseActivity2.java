package com.zallenor.asuswebstorage;

import c.q.b_2;

import e.a.b.e.e.a;

abstract class BaseActivity2 extends b_2 implements e.a.c.b_2 {
   private boolean injected = false;
   private final dagger.hilt.android.internal.managers.d_2 componentManager = new dagger.hilt.android.internal.managers.d_2(new dagger.hilt.android.internal.managers.e_2() {
      @Override
      public Object get() {
         // Each call builds a new app component around a module that holds this instance.
         return DaggerAppComponent.builder().appModule(new a(BaseActivity2.this)).build();
      }
   });

   public final dagger.hilt.android.internal.managers.d_2 getComponentManager() {
      return this.componentManager;
   }

   /**
    * The injected flag limits injection to once per instance, however often this is called.
    */
   protected void inject() {
      if (!this.injected) {
         this.injected = true;
         ((AppInjector)this.c()).injectApplication((ASUSWebstorage) e.a.c.d_2.a(this));
      }

   }

   @Override
   public final Object c() {
      return this.getComponentManager().c();
   }

   @Override
   public void onCreate() {
      // Injection runs before the superclass's onCreate.
      this.inject();
      super.onCreate();
   }
}
