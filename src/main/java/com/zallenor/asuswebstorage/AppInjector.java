/*
 * Lets the application component inject the application object; BaseActivity2.inject() calls it
 * once per application instance.
 */
package com.zallenor.asuswebstorage;

public interface AppInjector {
    void injectApplication(ASUSWebstorage application);
}
