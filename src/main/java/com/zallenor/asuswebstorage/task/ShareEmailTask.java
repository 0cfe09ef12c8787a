/*
 * Sends a share email in two steps after checking that the mail relay is available for "sharing".
 * doInBackground queries the relay status, and only when it is 0 sends once with secondRecipient
 * as the first argument. If that send succeeds, it sends again with thirdRecipient and the two
 * address lists in the other order. resultCode ends at 0 only when all three calls return status
 * 0. onPostExecute only writes debug logs and calls no callback.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.zallenor.asuswebstorage.utility.Logger;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.MailRelayStatusResponse;
import net.obmevia.aws.api.entity.SendShareEmailResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.MailRelayStatusHelper;
import net.obmevia.aws.api.helper.SendShareEmailHelper;

public class ShareEmailTask extends ApiTask {
    public static final String TAG = ShareEmailTask.class.getSimpleName();
    /**
     * firstRecipient is used only as the single entry of toList, built in the constructor.
     */
    private String firstRecipient;
    private String secondRecipient;
    private String thirdRecipient;
    private String subject;
    /**
     * Holds the constructor's message argument, kept apart from the inherited message field.
     */
    private String message2;
    /**
     * Both lists are built once in the constructor and reused by both sends. toList holds
     * firstRecipient and fromList holds the account's userid.
     */
    private ArrayList<String> toList;
    private ArrayList<String> fromList;

    public ShareEmailTask(Context context,ApiConfig apiConfig,String firstRecipient,String secondRecipient,String thirdRecipient,String subject,String message) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.showProgress = false;
        this.firstRecipient = firstRecipient;
        this.secondRecipient = secondRecipient;
        this.thirdRecipient = thirdRecipient;
        this.subject = subject;
        this.message2 = message;
        toList = new ArrayList<>();
        toList.add(firstRecipient);
        fromList = new ArrayList<>();
        fromList.add(apiConfig.userid);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        try {
            Logger.debug(false, TAG, "Success", null);
            // Only codes 0 and -1 are logged, and doInBackground sets no other value.
            if (resultCode == 0) {
                Logger.debug(true,TAG,"Success",null);
            } else if(resultCode == -1) {
                Logger.debug(true,TAG,"Failed",null);
            }
        } catch (Exception ce){
            ce.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            BaseHelper mrHelper = new MailRelayStatusHelper("sharing");
            MailRelayStatusResponse mrResponse = (MailRelayStatusResponse) mrHelper.process(apiConfig);
            // Each step runs only when the one before returned status 0. Any other status falls
            // through to resultCode -1 at the end.
            if (mrResponse.getStatus() == 0) {
                BaseHelper firstHelper = new SendShareEmailHelper(  this.secondRecipient,
                                                                    this.subject,
                                                                    this.message2,
                                                                    this.fromList,
                                                                    this.toList);
                SendShareEmailResponse emailResponse = (SendShareEmailResponse) firstHelper.process(apiConfig);
                if(emailResponse.getStatus() == 0) {

                    // The second send passes toList where the first send passed fromList, and
                    // fromList where it passed toList.
                    BaseHelper secondHelper = new SendShareEmailHelper( this.thirdRecipient,
                                                                        this.subject,
                                                                        this.message2,
                                                                        this.toList,
                                                                        this.fromList);
                    emailResponse = (SendShareEmailResponse) secondHelper.process(apiConfig);

                    if(emailResponse.getStatus() == 0) {
                        // This early return is the only path that keeps resultCode 0.
                        resultCode = 0;
                        return null;
                    }
                }
            }
        } catch (APIException apie){
            // The same code is set again after the block, so this handler only adds logging.
            resultCode = -1;
            Logger.error(false,TAG, apie.getMessage(),apie);
        }
        resultCode = -1;
        return null;
    }
}
