/*
 * Holds two section switches as 1/0 ints and an optional service gateway string. The default
 * constructor derives all three from ConfigResources using the application context. The cursor
 * constructor reads stored values, but a gateway set in ConfigResources still takes priority over
 * the stored one. toString prints the three fields as name=value lines.
 */
package com.zallenor.asuswebstorage.data.records;

import android.database.Cursor;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.utility.ConfigResources;

public class DisplaySettings {

    // fields
    // my backup
    public int showMyBackup;

    // my collection
    public int showMyCollection;
    
    // user define service gateway
    public String userDefineServiceGateway;

    // constructor
    public DisplaySettings() {
        // Both sections are shown unless the config turns them off below.
        showMyBackup           = 1;
        showMyCollection       = 1;
        userDefineServiceGateway = null;
        
        // Each section starts at 1 and drops to 0 only when its config check is false, so an
        // unchecked option hides that section.
        if(!ConfigResources.isMyBackupChecked(ASUSWebstorage.appContext))
        {
        	showMyBackup = 0;
        }
        
        if(!ConfigResources.isMyCollectionChecked(ASUSWebstorage.appContext))
        {
        	showMyCollection = 0;
        }
        
        // The gateway stays null unless the config supplies one; getStaticServiceGateway is called
        // once to test and again to read.
        if(ConfigResources.getStaticServiceGateway(ASUSWebstorage.appContext) != null)
        {
        	userDefineServiceGateway = ConfigResources.getStaticServiceGateway(ASUSWebstorage.appContext);
        }
        
    }

    /**
     * Columns are read by position: 0 is backup, 1 is collection and 2 is gateway. The stored
     * gateway at column 2 is used only when the config gateway is null; if the config returns a
     * value, column 2 is ignored.
     */
    public DisplaySettings(Cursor cs) {
        this.showMyBackup           = cs.getInt(0);
        this.showMyCollection       = cs.getInt(1);
        this.userDefineServiceGateway = ConfigResources.getStaticServiceGateway(ASUSWebstorage.appContext) != null ? ConfigResources.getStaticServiceGateway(ASUSWebstorage.appContext) : cs.getString(2);
    }

    @Override
    public String toString()
    {
        String str = "showmybackup=" + this.showMyBackup + "\n" +
                     "showmycollection=" + this.showMyCollection + "\n" +
        			 "userDefineServiceGateway=" + this.userDefineServiceGateway;
        
        return str;
    }

}
