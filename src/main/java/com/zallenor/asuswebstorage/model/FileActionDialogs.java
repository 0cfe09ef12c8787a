/*
 * Builds the text-input dialogs for renaming files, folders and folder paths, for creating plain
 * and collaboration folders, and for renaming a pending upload before it is stored. One shared
 * AutoCompleteTextView and the currently shown AlertDialogHelper are held as fields, and every
 * show method replaces the dialog while reusing that field. Each confirm handler dismisses the
 * dialog, trims the typed text and checks it with ASUSWebstorage.validateFileName. On a non-zero
 * result it shows an error message whose OK button reopens the same input dialog with the rejected
 * name. Accepted input starts the matching task, and completion is reported through empty
 * protected hooks that a subclass can override.
 */
package com.zallenor.asuswebstorage.model;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.fileentry.ShareKey;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.task.CreateFolderTask;
import com.zallenor.asuswebstorage.task.CreateSharedFolderTask;
import com.zallenor.asuswebstorage.task.FileRenameTask;
import com.zallenor.asuswebstorage.task.FolderRenameTask;
import com.zallenor.asuswebstorage.task.StoreItemTask;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FolderCreateResponse;

public class FileActionDialogs {

	private Context context;
	/**
	 * Replaced by every show method. Handlers read this field when clicked, so they dismiss and
	 * reuse whichever dialog was shown last, including to display the validation error.
	 */
	private AlertDialogHelper dialog;

	/**
	 * A single field shared by all dialogs, so its text, hint and selection menu carry over from
	 * one dialog to the next. Handlers read its text after the dialog is dismissed, which works
	 * because the view object outlives the dialog.
	 */
	private AutoCompleteTextView inputField;

	/**
	 * Creates the shared input field once and sets its selection menu, its Done key and, in
	 * security mode, a hint. The Context is kept for strings, toasts and tasks.
	 */
	public FileActionDialogs(Context ctx) {
		this.context = ctx;
		this.inputField = new AutoCompleteTextView(this.context);
		this.inputField.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
				// Keep only cut, copy, select all and paste in the selection menu
				for (int i = 0; i < menu.size(); ) {
					int itemId = menu.getItem(i).getItemId();
					if ((itemId == android.R.id.cut) || (itemId == android.R.id.copy)
							|| (itemId == android.R.id.selectAll) || (itemId == android.R.id.paste)) {
						i++;
						continue;
					}

					// Removing an item shifts the later ones down, so i is not advanced here. It
					// only moves past kept items, so the loop ends once every remaining item is
					// one of the four.
					menu.removeItem(itemId);
				}
				return true;
			}

			@Override
			public boolean onPrepareActionMode(android.view.ActionMode arg0, Menu arg1) {
				// Returning false reports that the menu was not changed on refresh.
				return false;
			}

			@Override
			public void onDestroyActionMode(android.view.ActionMode arg0) {
			}

			@Override
			public boolean onActionItemClicked(android.view.ActionMode arg0, MenuItem arg1) {
				// Returning false leaves clicks on the kept standard items to the text view's
				// default handling.
				return false;
			}
		});
		// Shows a Done action on the keyboard instead of a newline or next key.
		this.inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		if (ConfigResources.isSecurityMode(ctx)) {
			// The security-mode hint is set only here. The create dialogs skip their own hint in
			// this mode, so this one stays in place.
			this.inputField.setHint((int)R.string.gov_search_reservewords);
		}
	}

	/**
	 * Confirm handler for the file rename dialog. The extension that was cut off for display is
	 * added back to the typed base name, and the full name is validated before FileRenameTask is
	 * started for the entry at pos.
	 */
	private void renameFile(String suffix, ApiConfig config, BrowseAdapter adapter, int pos, FolderBrowseModel folderNode,
			View fview) {
		// The dialog is dismissed before the field is read. On a validation error the same helper
		// object is reused to show the message.
		dialog.dismiss();
		String newname = inputField.getEditableText().toString().trim() + suffix;

		int validate_result= ASUSWebstorage.validateFileName(newname);
		// validateFileName returns 0 for an accepted name. A result of 1 selects the
		// please_enter_correct_keyword message, and any other value selects cloud_status_213.
		if(validate_result != 0){
			String tilte;
			String msg;
			View.OnClickListener clistener;
	        if(validate_result == 1){
	        	tilte = context.getString(R.string.dialog_tilte_rename_file);
	        	msg = context.getString(R.string.please_enter_correct_keyword);
	        	clistener = new View.OnClickListener() {
					@Override
					public void onClick(View pview) {
						dialog.dismiss();
						// Passes the full name with its suffix back. showRenameFileDialog strips
						// the last extension again, so typing abc for report.pdf gives abc.pdf
						// here and the reopened field shows abc.
						showRenameFileDialog(config, adapter, pos, folderNode, newname);
					}
				};
	        }else{
	        	tilte = context.getString(R.string.dialog_tilte_rename_file);
	        	msg = context.getString(R.string.cloud_status_213);
	        	clistener = new View.OnClickListener() {
					@Override
					public void onClick(View pview) {
						dialog.dismiss();
						showRenameFileDialog(config, adapter, pos, folderNode, newname);
					}
				};
	        }
	        dialog.showMessageWithOk(tilte, msg, clistener);
	        dialog.show();
			return;
		}
		(new FileRenameTask(context, config, adapter, pos, newname, true, folderNode)).executeOn(null,null);
	}

	/**
	 * Splits the entry's display name at its last dot: for report.final.pdf the suffix is .pdf and
	 * the field shows report.final. Only the base name can be edited, and the suffix is captured
	 * for renameFile. An optional namebase replaces the prefilled text with its own last extension
	 * removed, while the suffix still comes from the entry.
	 */
	public void showRenameFileDialog(ApiConfig config, BrowseAdapter adapter, int pos, FolderBrowseModel folderNode,
			String... namebase) {
		int index = ((FileEntry)adapter.getItems().get(pos)).displayName.lastIndexOf(".");
		String suffix = "";
		if ((index > -1) && (index < ((FileEntry)adapter.getItems().get(pos)).displayName.length())) {
			suffix = ((FileEntry)adapter.getItems().get(pos)).displayName.substring(index).trim();
		}
		// From here on index refers to namebase[0] rather than the display name, so the next
		// branch cuts the retried name; for example, abc.pdf becomes abc.
		if ((namebase != null) && (namebase.length > 0)) {
			index = namebase[0].lastIndexOf(".");
		}
		String name = "";
		if ((namebase != null) && (namebase.length > 0)) {
			if ((index > -1) && (index < namebase[0].length())) {
				name = namebase[0].substring(0, index);
			} else {
				name = namebase[0];
			}
		} else if ((index > -1) && (index < ((FileEntry)adapter.getItems().get(pos)).displayName.length())) {
			name = ((FileEntry)adapter.getItems().get(pos)).displayName.substring(0, index);
		} else {
			name = ((FileEntry)adapter.getItems().get(pos)).displayName;
		}

		// suffix is reassigned above, so the lambda captures this effectively final copy instead.
		String fileSuffix = suffix;
		this.dialog = new AlertDialogHelper(this.context);
		this.dialog.showTextInputDialog(this.inputField,
				this.context.getString(R.string.dialog_tilte_rename_file), name,
				this.context.getString(R.string.app_ok),
				fview -> renameFile(fileSuffix, config, adapter, pos, folderNode, fview));
		this.dialog.show();
	}

	/**
	 * Prefills the field with namebase[0], so callers must pass at least one name. Unlike file
	 * rename, no extension is split off.
	 */
	public void showRenameFolderDialog(ApiConfig config, BrowseAdapter adapter, int pos, final String... namebase) {
		this.dialog = new AlertDialogHelper(this.context);
		this.dialog.showTextInputDialog(this.inputField,
				this.context.getString(R.string.dialog_tilte_rename_folder),
				namebase[0], this.context.getString(R.string.app_ok), new RenameFolderClickListener(this, config, adapter, pos));
		this.dialog.show();
	}

	/**
	 * Opens the create-folder dialog. CreateFolderClickListener carries the ids and the flag
	 * through to the task.
	 */
	public void showCreateFolderDialog(ApiConfig config, String parentFolderId, String folderId, boolean isParent,
			String... namebase) {
		// Outside security mode the generic hint is set on the shared field, and it stays there
		// for later dialogs.
		if(!ConfigResources.isSecurityMode(context)) this.inputField.setHint((int)R.string.hint_msg);
		this.dialog = new AlertDialogHelper(this.context);
		this.dialog.showViewDialogWithTitle(this.inputField,
				this.context.getString(R.string.dialog_create_new_title),
				this.context.getString(R.string.dialog_create_new_create_butt), new CreateFolderClickListener(this, config, parentFolderId, folderId, isParent));
		this.dialog.show();
	}

	/**
	 * Same dialog as showCreateFolderDialog but with a collaboration title. The confirm button
	 * goes to createCollaborationFolder through a lambda rather than a nested listener class.
	 */
	public void showCreateCollaborationFolderDialog(ApiConfig config, String parentFolderId, String folderId, boolean isParent,
			String... namebase) {
		if(!ConfigResources.isSecurityMode(context)) this.inputField.setHint((int)R.string.hint_msg);
		this.dialog = new AlertDialogHelper(this.context);
		this.dialog.showViewDialogWithTitle(this.inputField,
				this.context.getString(R.string.menu_sdcard_add_collaboration_folder),
				this.context.getString(R.string.dialog_create_new_create_butt),
				view -> createCollaborationFolder(config, parentFolderId, folderId, isParent, view));
		this.dialog.show();
	}

	/**
	 * OK handler of the error message: closes the message and reopens the collaboration dialog
	 * with the rejected name.
	 */
	private void reopenCreateFolderDialog(ApiConfig config, String parentFolderId, String folderId, boolean isParent, String newname, View pview) {
		dialog.dismiss();
		showCreateCollaborationFolderDialog(config, parentFolderId, folderId, isParent, newname);
	}

	/**
	 * Validates the trimmed name in the same way as the other handlers, then runs
	 * CreateSharedFolderTask under parentFolderId. Both failure callbacks show the same long
	 * toast.
	 */
	private void createCollaborationFolder(ApiConfig config, String parentFolderId, String folderId, boolean isParent, View fview) {
		dialog.dismiss();
		String newname = inputField.getEditableText().toString().trim();
		int validate_result= ASUSWebstorage.validateFileName(newname);
		if(validate_result != 0){
			String tilte;
			String msg;
			View.OnClickListener clistener;
	        if(validate_result == 1){
	        	tilte = context.getString(R.string.menu_sdcard_add_collaboration_folder);
	        	msg = context.getString(R.string.please_enter_correct_keyword);
	        	clistener = new View.OnClickListener() {
					@Override
					public void onClick(View pview) {
						reopenCreateFolder(config, parentFolderId, folderId, isParent, newname, pview);
					}
				};
	        }else{
	        	tilte = context.getString(R.string.menu_sdcard_add_collaboration_folder);
	        	msg = context.getString(R.string.cloud_status_213);
	        	clistener = new View.OnClickListener() {
					@Override
					public void onClick(View pview) {
						reopenCreateFolderDialog(config, parentFolderId, folderId, isParent, newname, pview);
					}
				};
	        }
	        dialog.showMessageWithOk(tilte, msg, clistener);
	        dialog.show();
			return;
		}
		ApiTask task = new CreateSharedFolderTask(this.context, config, parentFolderId, null, newname, isParent);
		task.setCallback(new TaskCallback() {

			@Override
			public void taskFail(Object arg0) {
				Toast.makeText(context.getApplicationContext(),
					    (int)R.string.capture_confirm_ng_createfolder,
					    Toast.LENGTH_LONG).show();
			}

			@Override
			public void taskOtherProblem(Object arg0, Object arg1) {
				Toast.makeText(context.getApplicationContext(),
					    (int)R.string.capture_confirm_ng_createfolder,
					    Toast.LENGTH_LONG).show();
			}

			@Override
			public void taskSuccess(Object arg0, Object arg1) {
				// The success result is cast to FolderCreateResponse. onCreateFinished runs before
				// onFolderCreated receives the new id, which is the same order NewFolderTask uses.
				FolderCreateResponse fcres = (FolderCreateResponse)arg1;
				onCreateFinished();
				onFolderCreated(fcres.getId());
			}
		});
		task.executeOn(null,null);
	}

	/**
	 * Same steps as reopenCreateFolderDialog. The validate_result == 1 branch uses this method.
	 */
	private void reopenCreateFolder(ApiConfig config, String parentFolderId, String folderId, boolean isParent, String newname, View pview) {
		dialog.dismiss();
		showCreateCollaborationFolderDialog(config, parentFolderId, folderId, isParent, newname);
	}

	/**
	 * Same suffix split as showRenameFileDialog, but on the upload's file name: photo.jpg shows
	 * photo and keeps .jpg for RenameItemClickListener.
	 */
	public void showRenameItemDialog(final UploadItem item, String... namebase) {
		int index = item.uploadFileName.lastIndexOf(".");
		String suffix = "";
		if ((index > -1) && (index < item.uploadFileName.length())) {
			suffix = item.uploadFileName.substring(index).trim();
		}
		if ((namebase != null) && (namebase.length > 0)) {
			index = namebase[0].lastIndexOf(".");
		}
		String name = "";
		if ((namebase != null) && (namebase.length > 0)) {
			if ((index > -1) && (index < namebase[0].length())) {
				name = namebase[0].substring(0, index);
			} else {
				name = namebase[0];
			}
		} else if ((index > -1) && (index < item.uploadFileName.length())) {
			name = item.uploadFileName.substring(0, index);
		} else {
			name = item.uploadFileName;
		}

		this.dialog = new AlertDialogHelper(this.context);
		this.dialog.showTextInputDialog(this.inputField, this.context.getString(R.string.long_click_rename), name,
				this.context.getString(R.string.app_ok), new RenameItemClickListener(this, suffix, item));
		this.dialog.show();
	}

	/**
	 * Splits the entry's display name with ShareKey into a name, kept as the alias, and a path,
	 * shown for editing. Only the path can be changed in this dialog.
	 */
	public void showRenameFolderBaseDialog(ApiConfig config, BrowseAdapter adapter, int pos, final String... namebase) {
		final FileEntry folder_entry = (FileEntry)adapter.getItems().get(pos);
		ShareKey k = new ShareKey(folder_entry.displayName);
		String alias = k.getName();
		String path = k.getPath();
		this.dialog = new AlertDialogHelper(this.context);
		this.dialog.showTextInputDialog(this.inputField,
				this.context.getString(R.string.dialog_tilte_rename_folder), path,
				this.context.getString(R.string.app_ok), new RenameFolderPathClickListener(this, config, adapter, pos, alias));
		this.dialog.show();
	}

	/**
	 * Empty hooks called after the tasks finish; a subclass can override them to refresh its own
	 * views.
	 */
	protected void onFolderCreated(long folderid) {
	}

	protected void onFolderRenamed() {
		
	}

	protected void onUploadStarted() {
	}

	/**
	 * Called before onFolderCreated on both folder-creation paths.
	 */
	protected void onCreateFinished() {
	}

	/**
	 * Confirm handler for showCreateFolderDialog. It is a static class with an explicit owner
	 * reference, through which it reaches the owner's private dialog and field.
	 */
	static class CreateFolderClickListener implements View.OnClickListener {
	    final FileActionDialogs owner;
	    final ApiConfig config;
	    final String parentFolderId;
	    final String folderId;
	    final boolean isParent;

	    CreateFolderClickListener(FileActionDialogs owner, ApiConfig config, String parentFolderId, String folderId, boolean isParent) {
	        this.owner = owner;
	        this.config = config;
	        this.parentFolderId = parentFolderId;
	        this.folderId = folderId;
	        this.isParent = isParent;
	    }

	    @Override
	    public void onClick(View fview) {
	        this.owner.dialog.dismiss();
	        String newname = this.owner.inputField.getEditableText().toString().trim();
	        int validate_result = ASUSWebstorage.validateFileName(newname);
	        if (validate_result != 0) {
	            AlertDialogHelper alertDialogHelper;
	            String string;
	            String string2;
	            View.OnClickListener dviewOnClickListener;
	            if (validate_result == 1) {
	                alertDialogHelper = this.owner.dialog;
	                string = this.owner.context.getString(R.string.long_click_rename);
	                string2 = this.owner.context.getString(R.string.please_enter_correct_keyword);
	                dviewOnClickListener = new CreateRetryClickListener(this, newname);
	            } else {
	                alertDialogHelper = this.owner.dialog;
	                string = this.owner.context.getString(R.string.long_click_rename);
	                string2 = this.owner.context.getString(R.string.cloud_status_213);
	                dviewOnClickListener = new CreateRetryKeywordClickListener(this, newname);
	            }
	            alertDialogHelper.showMessageWithOk(string, string2, dviewOnClickListener);
	            this.owner.dialog.show();
	            return;
	        }
	        // parentFolderId is passed as the source folder and null as the destination.
	        // NewFolderTask reports success back through this listener's owner.
	        new NewFolderTask(this, this.owner.context, this.config, this.parentFolderId, null, newname, this.isParent).executeOn(null, null);
	    }
	}

	/**
	 * Reopens the create dialog, passing the rejected name as namebase.
	 */
	static class CreateRetryClickListener implements View.OnClickListener {
	    final CreateFolderClickListener parent;
	    final String name;

	    CreateRetryClickListener(CreateFolderClickListener parent, String name) {
	        this.parent = parent;
	        this.name = name;
	    }

	    @Override
	    public void onClick(View pview) {
	        this.parent.owner.dialog.dismiss();
	        this.parent.owner.showCreateFolderDialog(this.parent.config, this.parent.parentFolderId, this.parent.folderId, this.parent.isParent, this.name);
	    }
	}

	/**
	 * Same reopen step, used for the cloud_status_213 message.
	 */
	static class CreateRetryKeywordClickListener implements View.OnClickListener {
	    final CreateFolderClickListener parent;
	    final String name;

	    CreateRetryKeywordClickListener(CreateFolderClickListener parent, String name) {
	        this.parent = parent;
	        this.name = name;
	    }

	    @Override
	    public void onClick(View pview) {
	        this.parent.owner.dialog.dismiss();
	        this.parent.owner.showCreateFolderDialog(this.parent.config, this.parent.parentFolderId, this.parent.folderId, this.parent.isParent, this.name);
	    }
	}

	/**
	 * Adds the owner's hooks to CreateFolderTask's own folder-created handling.
	 */
	static class NewFolderTask extends CreateFolderTask {
	    final CreateFolderClickListener parent;

	    NewFolderTask(CreateFolderClickListener parent, Context context, ApiConfig config, String srcFolder, String destFolder, String newFolder,
	            boolean overwrite) {
	        super(context, config, srcFolder, destFolder, newFolder, overwrite);
	        this.parent = parent;
	    }

	    @Override
	    protected void onFolderCreated(long folderId) {
	        // The base handling runs first, then onCreateFinished and onFolderCreated in that
	        // order.
	        super.onFolderCreated(folderId);
	        this.parent.owner.onCreateFinished();
	        this.parent.owner.onFolderCreated(folderId);
	    }
	}

	/**
	 * Confirm handler for showRenameFolderDialog. The whole trimmed text becomes the new folder
	 * name, with no suffix handling.
	 */
	static class RenameFolderClickListener implements View.OnClickListener {
	    final FileActionDialogs owner;
	    final ApiConfig config;
	    final BrowseAdapter adapter;
	    final int pos;

	    RenameFolderClickListener(FileActionDialogs owner, ApiConfig config, BrowseAdapter adapter, int pos) {
	        this.owner = owner;
	        this.config = config;
	        this.adapter = adapter;
	        this.pos = pos;
	    }

	    @Override
	    public void onClick(View fview) {
	        this.owner.dialog.dismiss();
	        String newName = this.owner.inputField.getEditableText().toString().trim();
	        int validate_result = ASUSWebstorage.validateFileName(newName);
	        if (validate_result != 0) {
	            AlertDialogHelper alertDialogHelper;
	            String string;
	            String string2;
	            View.OnClickListener dviewOnClickListener;
	            if (validate_result == 1) {
	                alertDialogHelper = this.owner.dialog;
	                string = this.owner.context.getString(R.string.dialog_tilte_rename_folder);
	                string2 = this.owner.context.getString(R.string.please_enter_correct_keyword);
	                dviewOnClickListener = new RenameFolderRetryClickListener(this, newName);
	            } else {
	                alertDialogHelper = this.owner.dialog;
	                string = this.owner.context.getString(R.string.dialog_tilte_rename_folder);
	                string2 = this.owner.context.getString(R.string.cloud_status_213);
	                dviewOnClickListener = new RenameFolderRetryKeywordClickListener(this, newName);
	            }
	            alertDialogHelper.showMessageWithOk(string, string2, dviewOnClickListener);
	            this.owner.dialog.show();
	            return;
	        }
	        // The entry is looked up by pos at click time, so the adapter's item at pos must still
	        // be the folder that was shown.
	        new RenameFolderTask(this, this.owner.context, this.config, (FileEntry)this.adapter.getItems().get(this.pos), newName, true).executeOn(null, null);
	    }
	}

	/**
	 * Reopens the folder rename dialog prefilled with the rejected name.
	 */
	static class RenameFolderRetryClickListener implements View.OnClickListener {
	    final RenameFolderClickListener parent;
	    final String name;

	    RenameFolderRetryClickListener(RenameFolderClickListener parent, String name) {
	        this.parent = parent;
	        this.name = name;
	    }

	    @Override
	    public void onClick(View pview) {
	        this.parent.owner.dialog.dismiss();
	        this.parent.owner.showRenameFolderDialog(this.parent.config, this.parent.adapter, this.parent.pos, this.name);
	    }
	}

	static class RenameFolderRetryKeywordClickListener implements View.OnClickListener {
	    final RenameFolderClickListener parent;
	    final String name;

	    RenameFolderRetryKeywordClickListener(RenameFolderClickListener parent, String name) {
	        this.parent = parent;
	        this.name = name;
	    }

	    @Override
	    public void onClick(View pview) {
	        this.parent.owner.dialog.dismiss();
	        this.parent.owner.showRenameFolderDialog(this.parent.config, this.parent.adapter, this.parent.pos, this.name);
	    }
	}

	/**
	 * On success it runs the base task's handling, refreshes the list and then calls
	 * onFolderRenamed.
	 */
	static class RenameFolderTask extends FolderRenameTask {
	    final RenameFolderClickListener parent;

	    RenameFolderTask(RenameFolderClickListener parent, Context context, ApiConfig config, FileEntry srcFolderEntry, String name, boolean overwrite) {
	        super(context, config, srcFolderEntry, name, overwrite);
	        this.parent = parent;
	    }

	    @Override
	    protected void onSuccess() {
	        super.onSuccess();
	        this.parent.adapter.notifyDataSetChanged();
	        this.parent.owner.onFolderRenamed();
	    }
	}

	/**
	 * Confirm handler for showRenameFolderBaseDialog. Only the edited path is validated, and the
	 * alias held in name stays unchanged.
	 */
	static class RenameFolderPathClickListener implements View.OnClickListener {
	    final FileActionDialogs owner;
	    final ApiConfig config;
	    final BrowseAdapter adapter;
	    final int pos;
	    final String name;

	    RenameFolderPathClickListener(FileActionDialogs owner, ApiConfig config, BrowseAdapter adapter, int pos, String name) {
	        this.owner = owner;
	        this.config = config;
	        this.adapter = adapter;
	        this.pos = pos;
	        this.name = name;
	    }

	    @Override
	    public void onClick(View fview) {
	        this.owner.dialog.dismiss();
	        String newPath = this.owner.inputField.getEditableText().toString().trim();
	        int validate_result = ASUSWebstorage.validateFileName(newPath);
	        if (validate_result != 0) {
	            AlertDialogHelper alertDialogHelper;
	            String string;
	            String string2;
	            View.OnClickListener dviewOnClickListener;
	            if (validate_result == 1) {
	                alertDialogHelper = this.owner.dialog;
	                string = this.owner.context.getString(R.string.dialog_tilte_rename_folder);
	                string2 = this.owner.context.getString(R.string.please_enter_correct_keyword);
	                dviewOnClickListener = new RenameFolderPathRetryClickListener(this, newPath);
	            } else {
	                alertDialogHelper = this.owner.dialog;
	                string = this.owner.context.getString(R.string.dialog_tilte_rename_folder);
	                string2 = this.owner.context.getString(R.string.cloud_status_213);
	                dviewOnClickListener = new RenameFolderPathRetryKeywordClickListener(this, newPath);
	            }
	            alertDialogHelper.showMessageWithOk(string, string2, dviewOnClickListener);
	            this.owner.dialog.show();
	            return;
	        }
	        // The new name is sent as "<name>:<path>"
	        new FolderRenameTask(this.owner.context, this.config, (FileEntry)this.adapter.getItems().get(this.pos), this.name + ":" + newPath, true).executeOn(null, null);
	    }
	}

	/**
	 * Reopens the path dialog for the same entry at pos.
	 */
	static class RenameFolderPathRetryClickListener implements View.OnClickListener {
	    final RenameFolderPathClickListener parent;
	    final String name;

	    RenameFolderPathRetryClickListener(RenameFolderPathClickListener parent, String name) {
	        this.parent = parent;
	        this.name = name;
	    }

	    @Override
	    public void onClick(View pview) {
	        this.parent.owner.dialog.dismiss();
	        this.parent.owner.showRenameFolderBaseDialog(this.parent.config, this.parent.adapter, this.parent.pos, this.name);
	    }
	}

	static class RenameFolderPathRetryKeywordClickListener implements View.OnClickListener {
	    final RenameFolderPathClickListener parent;
	    final String name;

	    RenameFolderPathRetryKeywordClickListener(RenameFolderPathClickListener parent, String name) {
	        this.parent = parent;
	        this.name = name;
	    }

	    @Override
	    public void onClick(View pview) {
	        this.parent.owner.dialog.dismiss();
	        this.parent.owner.showRenameFolderBaseDialog(this.parent.config, this.parent.adapter, this.parent.pos, this.name);
	    }
	}

	/**
	 * Confirm handler for showRenameItemDialog: it appends the kept suffix, then stores the upload
	 * item under the new name.
	 */
	static class RenameItemClickListener  implements View.OnClickListener {

	    final FileActionDialogs owner;
	    final String suffix;
	    final UploadItem item;

	    RenameItemClickListener(FileActionDialogs owner, String suffix, UploadItem item) {
	        this.owner = owner;
	        this.suffix = suffix;
	        this.item = item;
	    }

	    @Override
	    public void onClick(View fview) {
	        this.owner.dialog.dismiss();
	        String newname = this.owner.inputField.getEditableText().toString().trim();
	        newname = newname + this.suffix;
	        // The field is read again here, so validation checks the typed base name without the
	        // suffix; for example, abc rather than abc.jpg.
	        int validate_result = ASUSWebstorage.validateFileName(
	                this.owner.inputField.getEditableText().toString().trim());
	        if (validate_result != 0) {
	            AlertDialogHelper alertDialogHelper;
	            String string;
	            String string2;
	            View.OnClickListener dviewOnClickListener;
	            if (validate_result == 1) {
	                alertDialogHelper = this.owner.dialog;
	                string = this.owner.context.getString(R.string.long_click_rename);
	                string2 = this.owner.context.getString(R.string.please_enter_correct_keyword);
	                // The retry name includes the suffix, and showRenameItemDialog strips it off
	                // again for the field.
	                dviewOnClickListener = new RenameItemRetryClickListener(this, newname);
	            } else {
	                alertDialogHelper = this.owner.dialog;
	                string = this.owner.context.getString(R.string.long_click_rename);
	                string2 = this.owner.context.getString(R.string.cloud_status_213);
	                dviewOnClickListener = new RenameItemRetryKeywordClickListener(this, newname);
	            }
	            alertDialogHelper.showMessageWithOk(string, string2, dviewOnClickListener);
	            this.owner.dialog.show();
	            return;
	        }
	        // The toast and onUploadStarted follow directly after the task is started.
	        new StoreItemTask(this.owner.context, this.item, newname).executeOn(null, null);
	        Toast.makeText(this.owner.context.getApplicationContext(), R.string.dialog_upload_waiting, Toast.LENGTH_LONG).show();
	        this.owner.onUploadStarted();
	    }
	}

	/**
	 * Reopens the item rename dialog for the same upload with the rejected name.
	 */
	static class RenameItemRetryClickListener implements View.OnClickListener {
	    final RenameItemClickListener parent;
	    final String name;

	    RenameItemRetryClickListener(RenameItemClickListener parent, String name) {
	        this.parent = parent;
	        this.name = name;
	    }

	    @Override
	    public void onClick(View pview) {
	        this.parent.owner.dialog.dismiss();
	        this.parent.owner.showRenameItemDialog(this.parent.item, this.name);
	    }
	}

	static class RenameItemRetryKeywordClickListener implements View.OnClickListener {
	    final RenameItemClickListener parent;
	    final String name;

	    RenameItemRetryKeywordClickListener(RenameItemClickListener parent, String name) {
	        this.parent = parent;
	        this.name = name;
	    }

	    @Override
	    public void onClick(View pview) {
	        this.parent.owner.dialog.dismiss();
	        this.parent.owner.showRenameItemDialog(this.parent.item, this.name);
	    }
	}

}
