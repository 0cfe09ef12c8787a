/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), a crash-report
 * host that no registry here serves. The app only declares a field of this type
 * (ASUSWebstorage.crashReporter) and reads it; nothing is reported.
 */
package com.google.firebase.crashlytics;

/**
 * Empty; Crashlytics offers getInstance and recordException.
 */
public class FirebaseCrashlytics {
}
