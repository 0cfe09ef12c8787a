/*
 * Persists per-account server configuration (ApiConfig) in AccountConfigTable, keyed by user ID
 * plus area ID. The static methods forward to the single shared Ops instance. Each Ops method
 * opens a fresh AccountConfigTable, does its work, and closes the table in a finally block. When
 * ConfigResources reports security mode, the user ID is encrypted with the cloud key from
 * AppPreferences before it is written or used in a query. getConfig decrypts the stored value back
 * after reading a row. saveConfig works as an upsert: it calls hasConfig first, then either
 * updateConfig or insertConfig.
 */
package com.zallenor.asuswebstorage.database;

import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Crypto;
import com.zallenor.asuswebstorage.utility.Logger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import net.obmevia.aws.api.ApiConfig;

public final class AccountConfigStore {

   /**
    * Fully qualified class name, read through getTag as the log tag by the Ops methods that log.
    */
   private static final String TAG = AccountConfigStore.class.getName();
   /**
    * Single stateless helper; the marker argument is ignored, so null is passed.
    */
   public static final Ops ops = new Ops(null);

   public static String getTag() {
      return TAG;
   }

   /**
    * Returns null when no row matches userID and areaID; see Ops.getConfig.
    */
   public static ApiConfig getAccountConfig(Context context, String userID, String areaID) {
      return ops.getConfig(context, userID, areaID);
   }

   public static void removeAllAccountConfigs(Context context) {
      ops.removeAllConfigs(context);
   }

   /**
    * Writes nothing when the config has no user ID or areaID is empty; see Ops.saveConfig.
    */
   public static void saveAccountConfig(Context context, ApiConfig apiConfig, String areaID) {
      ops.saveConfig(context, apiConfig, areaID);
   }

   public static void updateAccountTokenAndTicket(Context context, String userID, String areaID, String token, String refreshTicket) {
      ops.updateTokenAndTicket(context, userID, areaID, token, refreshTicket);
   }

   /**
    * Holds the database logic and keeps no fields, so all state lives in the table and in
    * AppPreferences.
    */
   public static final class Ops {

      private Ops() {
      }

      /**
       * Accepts and ignores the marker so the outer class can build the instance with new
       * Ops(null).
       */
      public Ops(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Copies the row at the cursor's current position into a new ApiConfig, so the caller must
       * move the cursor onto a row first. Several column names differ from the field names:
       * hashPassword fills hashedPwd, usedcapacity fills usedquota, and dpm and wopi fill
       * dpmServer and wopiServer. The capacity column is spelled cpacity. Any schema change must
       * keep these pairs in step. In security mode the userid read here is still the stored,
       * encrypted form.
       */
      private ApiConfig readConfig(Cursor cursor) {
         ApiConfig config = new ApiConfig();
         config.userid = cursor.getString(cursor.getColumnIndex("userid"));
         config.accountid = cursor.getString(cursor.getColumnIndex("accountid"));
         config.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
         config.avatarid = cursor.getString(cursor.getColumnIndex("avatarid"));
         config.deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
         config.accessCode = cursor.getString(cursor.getColumnIndex("accessCode"));
         config.MySyncFolderId = cursor.getString(cursor.getColumnIndex("mySyncFolderId"));
         config.MyRecycleBinId = cursor.getString(cursor.getColumnIndex("myRecycleBinId"));
         config.packageDisplay = cursor.getString(cursor.getColumnIndex("packageDisplay"));
         config.ServiceGateway = cursor.getString(cursor.getColumnIndex("serviceGateway"));
         config.hashedPwd = cursor.getString(cursor.getColumnIndex("hashPassword"));
         config.setToken(cursor.getString(cursor.getColumnIndex("token")));
         config.areaid = cursor.getString(cursor.getColumnIndex("areaid"));
         config.setInfoRelay(cursor.getString(cursor.getColumnIndex("inforelay")));
         config.mediaRelay = cursor.getString(cursor.getColumnIndex("mediarelay"));
         config.searchServer = cursor.getString(cursor.getColumnIndex("searchserver"));
         config.setWebRelay(cursor.getString(cursor.getColumnIndex("webrelay")));
         config.capacity = cursor.getString(cursor.getColumnIndex("cpacity"));
         config.expireDate = cursor.getString(cursor.getColumnIndex("expireDate"));
         config.startOnUrl = cursor.getString(cursor.getColumnIndex("startOnUrl"));
         config.spsUrl = cursor.getString(cursor.getColumnIndex("spsUrl"));
         config.navigat = cursor.getString(cursor.getColumnIndex("navigat"));
         config.chameleonDB = cursor.getString(cursor.getColumnIndex("chameleonDB"));
         config.omniSearch = cursor.getString(cursor.getColumnIndex("omniSearch"));
         config.offlinePreview = cursor.getInt(cursor.getColumnIndex("offlinePreview"));
         config.collaborationOffline = cursor.getInt(cursor.getColumnIndex("collaborationOffline"));
         config.filesizeLimit = cursor.getInt(cursor.getColumnIndex("filesizeLimit"));
         config.setInfoIndex(cursor.getInt(cursor.getColumnIndex("inforelay_index")));
         config.setWebIndex(cursor.getInt(cursor.getColumnIndex("webrelay_index")));
         config.maxFileSize = cursor.getLong(cursor.getColumnIndex("maxFileSize"));
         config.diskFreeSpace = cursor.getLong(cursor.getColumnIndex("diskfreespace"));
         config.homecloudusedspacemb = cursor.getLong(cursor.getColumnIndex("homecloudusedspacemb"));
         config.usedquota = cursor.getString(cursor.getColumnIndex("usedcapacity"));
         config.commercialid = cursor.getString(cursor.getColumnIndex("commercialid"));
         config.enableCreatePublicShare = cursor.getInt(cursor.getColumnIndex("enableCreatePublicShare"));
         config.enableDownloadAndOpen = cursor.getInt(cursor.getColumnIndex("enableDownloadAndOpen"));
         config.enableOmniApp = cursor.getInt(cursor.getColumnIndex("enableOmniApp"));
         config.enableSps = cursor.getString(cursor.getColumnIndex("enableSps"));
         config.shareGroup = cursor.getInt(cursor.getColumnIndex("shareGroup"));
         config.isAdministrator = cursor.getInt(cursor.getColumnIndex("isAdministrator"));
         config.isFullTxtSearch = cursor.getInt(cursor.getColumnIndex("isFullTxtSearch"));
         config.enablePrivacyRiskAlarm = cursor.getInt(cursor.getColumnIndex("enablePrivacyRiskAlarm"));
         config.blockPrivacyRiskDownload = cursor.getInt(cursor.getColumnIndex("blockPrivacyRiskDownload"));
         config.privacyThreshold = cursor.getInt(cursor.getColumnIndex("privacyThreshold"));
         config.activatedDate = cursor.getString(cursor.getColumnIndex("activatedDate"));
         config.packageAttrs = cursor.getString(cursor.getColumnIndex("packageAttrs"));
         config.setMailRelay(cursor.getString(cursor.getColumnIndex("mailrelay")));
         config.setMailIndex(cursor.getInt(cursor.getColumnIndex("mailrelay_index")));
         config.accountType = cursor.getString(cursor.getColumnIndex("account_type"));
         config.pwdExpiredTime = cursor.getLong(cursor.getColumnIndex("pwd_expired_time"));
         config.refreshticket = cursor.getString(cursor.getColumnIndex("refreshticket"));
         config.enableOfficeDocOnlineEdit = cursor.getInt(cursor.getColumnIndex("enableOfficeDocOnlineEdit"));
         config.enableDownloadWhiteList = cursor.getInt(cursor.getColumnIndex("enableDownloadWhiteList"));
         config.dpmServer = cursor.getString(cursor.getColumnIndex("dpm"));
         config.wopiServer = cursor.getString(cursor.getColumnIndex("wopi"));
         return config;
      }

      /**
       * Inserts a new row for apiConfig. The ID to store is handed to the table as a separate
       * argument, so apiConfig.userid itself stays plain for the caller. Nothing is caught here,
       * so a failure propagates after the finally block closes the database.
       */
      private void insertConfig(Context context, ApiConfig apiConfig) {
         Logger.info(true, AccountConfigStore.getTag(), "insert Account config : " + apiConfig.userid, null);
         AccountConfigTable table = new AccountConfigTable(context);
         table.openDatabase();

         try {
            // Created on every call but used only when security mode is on.
            Crypto crypto = new Crypto();
            String encryptUserID;
            // In security mode user IDs are stored encrypted with the cloud key
            if(ConfigResources.isSecurityMode(context)) {
               String cloudKey = AppPreferences.getCloudKey(context);
               Intrinsics.checkNotNullExpressionValue(cloudKey, "getCloudKey(context)");
               String userid = apiConfig.userid;
               Intrinsics.checkNotNullExpressionValue(userid, "apiConfig.userid");
               encryptUserID = crypto.encrypt(cloudKey, userid);
            } else {
               encryptUserID = apiConfig.userid;
            }

            // Throws if the ID to store is null, for example when encrypt returned null, so no row
            // is written with a null key.
            Intrinsics.checkNotNullExpressionValue(encryptUserID, "encryptUserID");
            table.insertConfig(apiConfig, encryptUserID);
         } finally {
            table.closeDatabase();
         }

      }

      /**
       * Same ID handling as insertConfig, but updates the existing row found by the stored ID and
       * areaID; failures likewise propagate after the table is closed.
       */
      private void updateConfig(Context context, ApiConfig apiConfig, String areaID) {
         Logger.info(true, AccountConfigStore.getTag(), "update Account config : " + apiConfig.userid, null);
         AccountConfigTable table = new AccountConfigTable(context);
         table.openDatabase();

         try {
            Crypto crypto = new Crypto();
            String encryptUserID;
            if(ConfigResources.isSecurityMode(context)) {
               String cloudKey = AppPreferences.getCloudKey(context);
               Intrinsics.checkNotNullExpressionValue(cloudKey, "getCloudKey(context)");
               String userid = apiConfig.userid;
               Intrinsics.checkNotNullExpressionValue(userid, "apiConfig.userid");
               encryptUserID = crypto.encrypt(cloudKey, userid);
            } else {
               encryptUserID = apiConfig.userid;
            }

            Intrinsics.checkNotNullExpressionValue(encryptUserID, "encryptUserID");
            table.updateConfig(apiConfig, encryptUserID, areaID);
         } finally {
            table.closeDatabase();
         }

      }

      /**
       * Reports whether a row exists for this user and area. The user ID goes through the same
       * transformation that insertConfig and updateConfig apply when storing it, so in security
       * mode the query compares encrypted values. A false result from moveToFirst means the result
       * is empty.
       */
      public final boolean hasConfig(Context context, String userID, String areaID) {
         Intrinsics.checkNotNullParameter(context, "context");
         Intrinsics.checkNotNullParameter(userID, "userID");
         Intrinsics.checkNotNullParameter(areaID, "areaID");
         AccountConfigTable table = new AccountConfigTable(context);
         table.openDatabase();
         Cursor cursor = null;
         boolean found = false;

         try {
            Crypto crypto = new Crypto();
            String u = userID;
            if(ConfigResources.isSecurityMode(context)) {
               String cloudKey = AppPreferences.getCloudKey(context);
               Intrinsics.checkNotNullExpressionValue(cloudKey, "getCloudKey(context)");
               u = crypto.encrypt(cloudKey, userID);
            }

            cursor = table.queryByUserAndArea(u, areaID);
            if(cursor != null && cursor.moveToFirst()) {
               found = true;
            }
         } finally {
            // The cursor is closed before the database so no open cursor outlives its connection.
            if(cursor != null) {
               cursor.close();
            }

            table.closeDatabase();
         }

         return found;
      }

      /**
       * Looks up the row as hasConfig does, then rebuilds an ApiConfig from it. In security mode
       * it replaces the stored user ID with its decrypted form. Returns null when the cursor is
       * null or no row matches. Exceptions are not caught.
       */
      public final ApiConfig getConfig(Context context, String userID, String areaID) {
         Intrinsics.checkNotNullParameter(context, "context");
         Intrinsics.checkNotNullParameter(userID, "userID");
         Intrinsics.checkNotNullParameter(areaID, "areaID");
         ApiConfig apiConfig = null;
         Cursor cursor = null;
         Logger.info(true, AccountConfigStore.getTag(), "get Account config : " + userID, null);
         AccountConfigTable table = new AccountConfigTable(context);
         table.openDatabase();

         try {
            Crypto crypto = new Crypto();
            String u = userID;
            if(ConfigResources.isSecurityMode(context)) {
               String cloudKey = AppPreferences.getCloudKey(context);
               Intrinsics.checkNotNullExpressionValue(cloudKey, "getCloudKey(context)");
               u = crypto.encrypt(cloudKey, userID);
            }

            cursor = table.queryByUserAndArea(u, areaID);
            if(cursor != null && cursor.moveToFirst()) {
               apiConfig = this.readConfig(cursor);
               String decryptedUserID;
               if(ConfigResources.isSecurityMode(context)) {
                  String cloudKey = AppPreferences.getCloudKey(context);
                  Intrinsics.checkNotNullExpressionValue(cloudKey, "getCloudKey(context)");
                  String userid = apiConfig.userid;
                  Intrinsics.checkNotNullExpressionValue(userid, "apiConfig.userid");
                  // Decrypts with the same cloud key that built the query. For example, a call
                  // with plain ID u finds the row stored as encrypt(key, u), and this step turns
                  // that value back into u.
                  decryptedUserID = crypto.decrypt(cloudKey, userid);
               } else {
                  decryptedUserID = apiConfig.userid;
               }

               apiConfig.userid = decryptedUserID;
            }
         } finally {
            if(cursor != null) {
               cursor.close();
            }

            table.closeDatabase();
         }

         return apiConfig;
      }

      /**
       * Deletes every stored config regardless of user or area; exceptions propagate after the
       * table is closed.
       */
      public final void removeAllConfigs(Context context) {
         Intrinsics.checkNotNullParameter(context, "context");
         Logger.info(true, AccountConfigStore.getTag(), "remove all Account config", null);
         AccountConfigTable table = new AccountConfigTable(context);
         table.openDatabase();

         try {
            table.deleteAll();
         } finally {
            table.closeDatabase();
         }

      }

      /**
       * Upsert entry point. Returns without writing when apiConfig.userid is null or empty, or
       * when areaID is empty. Otherwise hasConfig decides between updateConfig and insertConfig.
       * Each of these calls opens and closes its own table connection.
       */
      public final void saveConfig(Context context, ApiConfig apiConfig, String areaID) {
         Intrinsics.checkNotNullParameter(context, "context");
         Intrinsics.checkNotNullParameter(apiConfig, "apiConfig");
         Intrinsics.checkNotNullParameter(areaID, "areaID");
         String userid = apiConfig.userid;
         if(userid != null) {
            Intrinsics.checkNotNullExpressionValue(userid, "apiConfig.userid");
            if(userid.length() > 0 && areaID.length() > 0) {
               String currentUserid = apiConfig.userid;
               Intrinsics.checkNotNullExpressionValue(currentUserid, "apiConfig.userid");
               if(this.hasConfig(context, currentUserid, areaID)) {
                  this.updateConfig(context, apiConfig, areaID);
               } else {
                  this.insertConfig(context, apiConfig);
               }
            }
         }

      }

      /**
       * Changes only the token and refresh ticket of the row for this user and area. userID is
       * encrypted first in security mode so it matches the stored key. All five arguments must be
       * non-null, or the Intrinsics checks throw before the database is opened.
       */
      public final void updateTokenAndTicket(Context context, String userID, String areaID, String token, String refreshTicket) {
         Intrinsics.checkNotNullParameter(context, "context");
         Intrinsics.checkNotNullParameter(userID, "userID");
         Intrinsics.checkNotNullParameter(areaID, "areaID");
         Intrinsics.checkNotNullParameter(token, "token");
         Intrinsics.checkNotNullParameter(refreshTicket, "refreshTicket");
         Logger.info(true, AccountConfigStore.getTag(), "update Account token and ticket : " + userID, null);
         AccountConfigTable table = new AccountConfigTable(context);
         table.openDatabase();

         try {
            Crypto crypto = new Crypto();
            String u = userID;
            if(ConfigResources.isSecurityMode(context)) {
               String cloudKey = AppPreferences.getCloudKey(context);
               Intrinsics.checkNotNullExpressionValue(cloudKey, "getCloudKey(context)");
               u = crypto.encrypt(cloudKey, userID);
            }

            table.updateTokenAndRefreshTicket(u, areaID, token, refreshTicket);
         } finally {
            table.closeDatabase();
         }

      }
   }
}
