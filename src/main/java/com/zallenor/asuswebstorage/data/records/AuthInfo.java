/*
 * Holds one account's sign-in and device values as strings. The no-argument constructor fills
 * empty defaults, and the cursor constructor reads a stored row by column name. The only setter
 * changes just the camera upload guide flag.
 */
package com.zallenor.asuswebstorage.data.records;

import android.database.Cursor;

public class AuthInfo {

    // fields
    // user id
    public String userId;

    // hashed password
    public String hashPwd;

    // encrypted password
    public String encryptPwd;

    // auth type
    public String type;

    // device id
    public String deviceId;

    // device name
    public String deviceName;

    // Access code
    public String accessCode;

    // Has shown guide flags
    public String hasShowGuide;
    public String hasShowCameraUploadGuide;

    // constructor
    public AuthInfo() {
        userId           = "";
        hashPwd          = "";
        encryptPwd       = "";
        // type is the only field given a non-empty default; all the others start as empty strings
        // rather than null.
        type             = "1";
        deviceId         = "";
        deviceName       = "";
        accessCode       = "";
        hasShowGuide     = "";
        hasShowCameraUploadGuide = "";
    }

    /**
     * Each column is looked up by name, so the query's column order does not matter. Every named
     * column must still be selected, because getColumnIndex returns -1 for a missing column and
     * getString cannot read that index.
     */
    public AuthInfo(Cursor cs) {
        this.userId             = cs.getString(cs.getColumnIndex("userId"));
        this.hashPwd            = cs.getString(cs.getColumnIndex("hashPwd"));
        this.encryptPwd         = cs.getString(cs.getColumnIndex("encryptPwd"));
        this.type               = cs.getString(cs.getColumnIndex("type"));
        this.deviceId           = cs.getString(cs.getColumnIndex("deviceId"));
        this.deviceName         = cs.getString(cs.getColumnIndex("deviceName"));
        this.accessCode         = cs.getString(cs.getColumnIndex("accessCode"));
        this.hasShowGuide       = cs.getString(cs.getColumnIndex("hasShowGuide"));
        this.hasShowCameraUploadGuide = cs.getString(cs.getColumnIndex("hasShowCameraUploadGuide"));
    }
    
    /**
     * The parameter is named hasShowGuide, but only hasShowCameraUploadGuide is assigned; the
     * hasShowGuide field keeps its value.
     */
    public void setHasShowCameraUploadGuide(String hasShowGuide)
    {
    	this.hasShowCameraUploadGuide = hasShowGuide;
    }
}
