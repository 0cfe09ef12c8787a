/*
 * Persists login records (AuthInfo) in AccountTable, keyed by user ID alone. The static methods
 * forward to one shared Ops instance, and each Ops method opens its own AccountTable and closes it
 * in finally. In security mode the user ID is encrypted with the cloud key before storage or
 * lookup and decrypted after reading. saveAccount first makes sure a cloud key exists, generating
 * one when it is empty. Most of these methods catch exceptions and only print them, so a failed
 * read returns null or false and a failed write does not reach the caller.
 */
package com.zallenor.asuswebstorage.database;

import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.data.records.AuthInfo;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Crypto;
import com.zallenor.asuswebstorage.utility.Logger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.security.SecureRandom;

public final class AwsAccountStore {

   private static final String TAG = AwsAccountStore.class.getName();

   /**
    * Shared, stateless helper built through the marker constructor with a null marker.
    */
   public static final Ops ops = new Ops(null);


   public static String getTag() {
      return TAG;
   }

   /**
    * Returns whatever row AccountTable.queryFirstAccount yields first, or null when the table is
    * empty or reading fails.
    */
   public static AuthInfo getFirstAccount(Context context) {
      return ops.getFirstAccount(context);
   }

   public static AuthInfo getAccount(Context context, String userID) {
      return ops.getAccount(context, userID);
   }

   public static void removeAccount(Context context, String userID) {
      ops.removeAccount(context, userID);
   }

   public static void removeAllAccounts(Context context) {
      ops.removeAllAccounts(context);
   }

   public static void saveAccount(Context context, AuthInfo awsAccount) {
      ops.saveAccount(context, awsAccount);
   }

   public static final class Ops {

      private Ops() {
      }

      public Ops(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Existence check by user ID alone, with the ID encrypted in security mode to match the
       * stored form. An exception during the query is printed and reported as false, which sends
       * saveAccount to the insert path.
       */
      private boolean hasAccount(Context context, String userID) {
         AccountTable table = new AccountTable(context);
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

            cursor = table.queryByUserId(u);
            if(cursor != null && cursor.moveToFirst()) {
               found = true;
            }
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            if(cursor != null) {
               cursor.close();
            }

            table.closeDatabase();
         }

         return found;
      }

      /**
       * In security mode only, checks whether getCloudKey returns an empty string; if so, it
       * builds a 16-character random string and saves it in the preferences file named aws. A
       * non-empty key is left untouched, and outside security mode nothing is generated.
       */
      private void ensureCloudKey(Context context) {
         if(ConfigResources.isSecurityMode(context)) {
            String cloudKey = AppPreferences.getCloudKey(context);
            Intrinsics.checkNotNullExpressionValue(cloudKey, "getCloudKey(context)");
            // Generate and store a random 16-character cloud key when none exists yet
            if(cloudKey.length() == 0) {
               StringBuilder newCloudKey = new StringBuilder();
               String chars = "56789abcdefghijklmNOPQRSTUVWXYZABCDEFGHIJKLMnopqrstuvwxyz01234";
               SecureRandom rnd = new SecureRandom();

               for(int i = 0; i < 16; ++i) {
                  // SecureRandom.nextInt(n) gives an index in [0, n), so every character comes
                  // from the alphabet string above.
                  char ch = chars.charAt(rnd.nextInt(chars.length()));
                  newCloudKey.append(ch);
               }

               AppPreferences appPreferences = new AppPreferences(context, "aws");
               appPreferences.saveString("BrireRia_is_Good", newCloudKey.toString());
            }
         }

      }

      /**
       * Temporarily puts the stored, possibly encrypted, ID into authInfo.userId, since
       * table.insertAccount takes only the object. The finally block restores the plain ID so the
       * caller's object is unchanged, even when the insert throws.
       */
      private void insertAccount(Context context, AuthInfo authInfo) {
         Logger.info(true, AwsAccountStore.getTag(), "insert Account : " + authInfo.userId, null);
         String plainUserId = authInfo.userId;
         AccountTable table = new AccountTable(context);
         table.openDatabase();

         try {
            Crypto crypto = new Crypto();
            String storedUserId;
            // In security mode user IDs are stored encrypted with the cloud key
            if(ConfigResources.isSecurityMode(context)) {
               String cloudKey = AppPreferences.getCloudKey(context);
               Intrinsics.checkNotNullExpressionValue(cloudKey, "getCloudKey(context)");
               String userId = authInfo.userId;
               Intrinsics.checkNotNullExpressionValue(userId, "awsAccount.userId");
               storedUserId = crypto.encrypt(cloudKey, userId);
            } else {
               storedUserId = authInfo.userId;
            }

            authInfo.userId = storedUserId;
            table.insertAccount(authInfo);
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            // Restored before closing so the plain ID comes back on success and on failure alike.
            authInfo.userId = plainUserId;
            table.closeDatabase();
         }

      }

      /**
       * Mirror of insertAccount that calls table.updateAccount, with the same swap and restore of
       * userId around the call.
       */
      private void updateAccount(Context context, AuthInfo authInfo) {
         Logger.info(true, AwsAccountStore.getTag(), "update Account : " + authInfo.userId, null);
         String plainUserId = authInfo.userId;
         AccountTable table = new AccountTable(context);
         table.openDatabase();

         try {
            Crypto crypto = new Crypto();
            String storedUserId;
            if(ConfigResources.isSecurityMode(context)) {
               String cloudKey = AppPreferences.getCloudKey(context);
               Intrinsics.checkNotNullExpressionValue(cloudKey, "getCloudKey(context)");
               String userId = authInfo.userId;
               Intrinsics.checkNotNullExpressionValue(userId, "awsAccount.userId");
               storedUserId = crypto.encrypt(cloudKey, userId);
            } else {
               storedUserId = authInfo.userId;
            }

            authInfo.userId = storedUserId;
            table.updateAccount(authInfo);
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            authInfo.userId = plainUserId;
            table.closeDatabase();
         }

      }

      /**
       * The table is opened in its own try, so an open failure is only printed and the query is
       * still attempted. Any error from the query is caught too, and the result is then null.
       */
      public final AuthInfo getFirstAccount(Context context) {
         Intrinsics.checkNotNullParameter(context, "context");
         Cursor cursor = null;
         AuthInfo authInfo = null;
         Logger.info(true, AwsAccountStore.getTag(), "get first Account", null);
         AccountTable table = new AccountTable(context);

         try {
            table.openDatabase();
         } catch (Exception e) {
            e.printStackTrace();
         }

         try {
            cursor = table.queryFirstAccount();
            if(cursor != null && cursor.moveToFirst()) {
               authInfo = new AuthInfo(cursor);
               String userId;
               // In security mode the stored ID is decrypted. For example, a row saved for plain
               // ID u holds encrypt(key, u), and this branch returns u.
               if(ConfigResources.isSecurityMode(context)) {
                  Crypto crypto = new Crypto();
                  String cloudKey = AppPreferences.getCloudKey(context);
                  Intrinsics.checkNotNullExpressionValue(cloudKey, "getCloudKey(context)");
                  String storedUserId = authInfo.userId;
                  Intrinsics.checkNotNullExpressionValue(storedUserId, "awsAccount.userId");
                  userId = crypto.decrypt(cloudKey, storedUserId);
               } else {
                  userId = authInfo.userId;
               }

               authInfo.userId = userId;
            }
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            if(cursor != null) {
               cursor.close();
            }

            table.closeDatabase();
         }

         return authInfo;
      }

      /**
       * Same as getFirstAccount, but matched by userID, which is encrypted first in security mode
       * so it compares against the stored form. Returns null if no row matches or anything throws.
       */
      public final AuthInfo getAccount(Context context, String userID) {
         Intrinsics.checkNotNullParameter(context, "context");
         Intrinsics.checkNotNullParameter(userID, "userID");
         Cursor cursor = null;
         AuthInfo authInfo = null;
         Logger.info(true, AwsAccountStore.getTag(), "get Account : " + userID, null);
         AccountTable table = new AccountTable(context);
         table.openDatabase();

         try {
            Crypto crypto = new Crypto();
            String u = userID;
            if(ConfigResources.isSecurityMode(context)) {
               String cloudKey = AppPreferences.getCloudKey(context);
               Intrinsics.checkNotNullExpressionValue(cloudKey, "getCloudKey(context)");
               u = crypto.encrypt(cloudKey, userID);
            }

            cursor = table.queryByUserId(u);
            if(cursor != null && cursor.moveToFirst()) {
               authInfo = new AuthInfo(cursor);
               String userId;
               if(ConfigResources.isSecurityMode(context)) {
                  String cloudKey = AppPreferences.getCloudKey(context);
                  Intrinsics.checkNotNullExpressionValue(cloudKey, "getCloudKey(context)");
                  String storedUserId = authInfo.userId;
                  Intrinsics.checkNotNullExpressionValue(storedUserId, "awsAccount.userId");
                  userId = crypto.decrypt(cloudKey, storedUserId);
               } else {
                  userId = authInfo.userId;
               }

               authInfo.userId = userId;
            }
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            if(cursor != null) {
               cursor.close();
            }

            table.closeDatabase();
         }

         return authInfo;
      }

      /**
       * Deletes by the stored form of userID, encrypted in security mode; errors are printed, not
       * thrown.
       */
      public final void removeAccount(Context context, String userID) {
         Intrinsics.checkNotNullParameter(context, "context");
         Intrinsics.checkNotNullParameter(userID, "userID");
         AccountTable table = new AccountTable(context);
         table.openDatabase();

         try {
            Crypto crypto = new Crypto();
            String u = userID;
            if(ConfigResources.isSecurityMode(context)) {
               String cloudKey = AppPreferences.getCloudKey(context);
               Intrinsics.checkNotNullExpressionValue(cloudKey, "getCloudKey(context)");
               u = crypto.encrypt(cloudKey, userID);
            }

            table.deleteByUserId(u);
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            table.closeDatabase();
         }

      }

      /**
       * Deletes every account row; errors are printed and ignored.
       */
      public final void removeAllAccounts(Context context) {
         Intrinsics.checkNotNullParameter(context, "context");
         AccountTable table = new AccountTable(context);
         table.openDatabase();

         try {
            table.deleteAll();
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            table.closeDatabase();
         }

      }

      /**
       * Upsert: skips null or empty user IDs, makes sure a cloud key exists, then uses hasAccount
       * to choose between updateAccount and insertAccount.
       */
      public final void saveAccount(Context context, AuthInfo awsAccount) {
         Intrinsics.checkNotNullParameter(context, "context");
         Intrinsics.checkNotNullParameter(awsAccount, "awsAccount");
         String userId = awsAccount.userId;
         if(userId != null) {
            Intrinsics.checkNotNullExpressionValue(userId, "awsAccount.userId");
            if(userId.length() > 0) {
               // Called before hasAccount and the write, so any key it generates is already saved
               // when they encrypt the ID.
               this.ensureCloudKey(context);
               String currentUserId = awsAccount.userId;
               Intrinsics.checkNotNullExpressionValue(currentUserId, "awsAccount.userId");
               if(this.hasAccount(context, currentUserId)) {
                  this.updateAccount(context, awsAccount);
               } else {
                  this.insertAccount(context, awsAccount);
               }
            }
         }

      }
   }
}
