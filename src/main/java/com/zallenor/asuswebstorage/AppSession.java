/*
 * Holds one lazily created session per process: signed-in user, API config, token and account.
 * logout() discards it and starts a fresh session flagged as logged out.
 */
package com.zallenor.asuswebstorage;

import com.zallenor.asuswebstorage.data.records.AuthInfo;

import net.obmevia.aws.api.ApiConfig;

public class AppSession {
    private static AppSession instance;

    public AuthInfo currentUser;
    public ApiConfig apiConfig = new ApiConfig();
    public String token = "";
    public String account = "";
    public boolean loggedOut;

    public static AppSession getInstance() {
        if(instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    public void logout() {
        // Clearing the instance first makes the next getInstance() build a new session with
        // default fields.
        instance = null;
        getInstance().loggedOut = true;
        ASUSWebstorage.loadCurrentSession();
        ASUSWebstorage.getOrCreateAccount(ASUSWebstorage.getApiConfig("0").userid);
    }
}
