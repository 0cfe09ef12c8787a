/*
 * Loads the comments of one entry, fills in their authors' nicknames, and reports them through the
 * callback. doInBackground first checks the entry with GetEntryInfoHelper, then queries the
 * comment list with EntryCommonHelper and parses the JSON result with Gson into a CommentList.
 * Finally it looks up nicknames for the distinct authors with GetNicknamesHelper. resultCode 1
 * delivers a copy of the entries, -2 delivers errorMessage as another problem, and any other code,
 * including -3, is a failure.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.view.message.CommentList;
import com.zallenor.asuswebstorage.view.message.MessageEntryInfoModel;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.entity.GetNicknamesResponse;
import net.obmevia.aws.api.exception.BackupPCNotExistException;
import net.obmevia.aws.api.exception.EntryNotExistException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.helper.EntryCommonHelper;
import net.obmevia.aws.api.helper.GetEntryInfoHelper;
import net.obmevia.aws.api.helper.GetNicknamesHelper;

public class EntryCommentsTask extends ApiTask {
	public static final String TAG = EntryCommentsTask.class.getName();
	private CommentList comments;
	private boolean showAll;
	private String errorMessage;
	private String entryId;

	public EntryCommentsTask(Context context, ApiConfig apiConfig,
			String entryId, boolean showAll) {
		this.context = context;
		this.apiConfig = apiConfig;
		this.resultCode = -9999;
		this.showProgress = true;
		this.entryId = entryId;
		this.showAll = showAll;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// A null callback throws inside this try, and the exception is only printed, so nothing is
		// reported.
		try {
			
			if(resultCode==1){
				// The entries are copied into a new ArrayList before being handed over.
				callback.taskSuccess(TAG, new ArrayList<MessageEntryInfoModel>(comments.Entries));				
			}else if (resultCode==-2){
				callback.taskOtherProblem(TAG, errorMessage);
			}else{
				callback.taskFail(TAG);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			GetEntryInfoHelper getEntryInfoHelper;
			GetEntryInfoResponse response;
			// entryId must parse as a long; a NumberFormatException falls to the generic catch and
			// gives -3.
			getEntryInfoHelper = new GetEntryInfoHelper(showAll,
					Long.parseLong(entryId));
			response = (GetEntryInfoResponse)getEntryInfoHelper.process(apiConfig);
			if(response!=null){

				// A non-zero status or an infected entry gives -2 without setting errorMessage, so
				// taskOtherProblem receives null.
				if (response.getStatus() == 0 && !response.getIsInfected()) {
					// showAll is sent as "1" or "0", together with the contributor taken from the
					// entry info response.
					HashMap<String, Object> result = new EntryCommonHelper(apiConfig.chameleonDB, apiConfig.isPrivate, apiConfig.userid).queryList(apiConfig, entryId, showAll ? "1" : "0", response.getContributor());
					if (result != null) {
						// This local variable shadows the field, which is written only through
						// this.resultCode.
						int resultCode = (Integer) result.get("status");
						switch (resultCode) {
							case 0:
								Gson gson = new Gson();
								comments = gson.fromJson((String) result.get("result"), CommentList.class);
								// Collects each author once; for example, comments by A, B and A
								// give the list [A, B].
								ArrayList<String> userIdList = new ArrayList<String>();
								for (MessageEntryInfoModel comment : comments.Entries) {
									if (!userIdList.contains(comment.getAuthor()))
										userIdList.add(comment.getAuthor());
								}
								if(userIdList.size()>0){
									GetNicknamesHelper cHelper = new GetNicknamesHelper(
											userIdList);
									GetNicknamesResponse resopnse2 = (GetNicknamesResponse) cHelper
											.process(apiConfig);
				
									// A nickname lookup with a non-zero status still ends with
									// resultCode 1, and the comments keep their nicknames unset.
									if (resopnse2.getStatus() == 0) {
										Map<String, String> users = resopnse2.getUserMaps();
										for (MessageEntryInfoModel comment : comments.Entries) {
											// Authors missing from the returned map keep their
											// nickname unchanged.
											if (users.get(comment.getAuthor())!=null)
												comment.setAuthorNickname(users.get(comment.getAuthor()));
										}
									}
								}
								break;
								default:
								// Any non-zero query status becomes -2 with the status as text;
								// for example, status 5 gives errorMessage "5". A null query
								// result gives -3 instead.
								this.resultCode=-2;
								errorMessage = String.format("%s", result.get("status"));
								return null;
						}					
						// Reached only after status 0; the outcome of the nickname step does not
						// affect it.
						this.resultCode=1;
					} else this.resultCode=-3;
				}else this.resultCode=-2;
			} 	else this.resultCode=-2;

		} catch (IOException ex) {
			ex.printStackTrace();
			errorMessage = ex.getMessage();
			this.resultCode=-3;
		} catch (BackupPCNotExistException|EntryNotExistException|NoPriorityException ex){
			// These three named API exceptions are reported as other problems with their message,
			// not as failures.
			this.resultCode=-2;
			errorMessage =ex.getMessage();
		} catch (Exception ex) {
			// Unlike the IOException branch, this one is logged through Logger; resultCode -3
			// leads to taskFail.
			Logger.error(false, TAG, ex.getMessage(), ex);
			errorMessage = ex.getMessage();
			this.resultCode=-3;
		}
		return null;
	}
}
