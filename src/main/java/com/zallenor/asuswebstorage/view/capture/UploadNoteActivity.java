/*
 * Lets the user type a text note and, on confirm, writes it as a UTF-8 ".txt" file named from the
 * current time into the directory from StorageDirs.getCacheDirPath. It then finishes with
 * RESULT_OK and puts the file's absolute path under MediaStore.EXTRA_OUTPUT. The confirm button
 * shows only while the text is non-empty. Cancel and the back key follow one rule: empty text
 * closes at once, otherwise a yes/no dialog either saves through the same saveNote path or
 * discards and finishes. Discard and empty-close paths clear ASUSWebstorage.lastError before
 * finishing.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.DateFormats;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.StorageDirs;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;

public class UploadNoteActivity extends AppCompatActivity implements View.OnClickListener {
	public static final String TAG = UploadNoteActivity.class.getSimpleName();

	private EditText noteEditText;
	private Button confirmButton;
	private ImageButton cancelButton;

	private ApiConfig apiConfig;
	private AlertDialogHelper dialogHelper;

	/**
	 * Hides the soft keyboard only when some view holds focus, because the window token comes from
	 * that view.
	 */
	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (this.getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void initContentView() {
		// Account "0" needs a config with a non-blank userid and a token, or the login screen is
		// opened; the setup below still runs in either case.
		apiConfig = ASUSWebstorage.getApiConfig("0");
		if (apiConfig == null || apiConfig.userid == null
				|| apiConfig.userid.trim().length() == 0
				|| apiConfig.getToken() == null) {
			AppNavigator.openLogin(this);
		}
		dialogHelper = new AlertDialogHelper(this);

		noteEditText = (EditText) this.findViewById(R.id.note_content);
		// The watcher reads confirmButton, which is assigned a few lines later; this works because
		// the callback fires only after the user edits text. Example: typing "a" shows the button,
		// and deleting it hides the button again.
		noteEditText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					confirmButton.setVisibility(View.VISIBLE);
				} else {
					confirmButton.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		confirmButton = (Button) findViewById(R.id.note_confirm);
		// Starts hidden because the note is empty when the screen opens; the watcher toggles it
		// from then on.
		confirmButton.setVisibility(View.GONE);
		confirmButton.setOnClickListener(this);


		cancelButton = (ImageButton)this.findViewById(R.id.note_cancel_btn);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * Writes the whole string as UTF-8, replacing any existing file at that path, and returns
	 * false if opening or writing threw. The finally block closes the writer on every path,
	 * including after a failure partway through the write.
	 */
	private boolean writeNoteFile(final String filePath, final String context) {
		boolean result = true;
		Writer writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(filePath), "UTF-8"));
			writer.write(context);
			writer.close();
		} catch (UnsupportedEncodingException ex) {
			Logger.error(false, TAG, ex.getMessage(), ex);
			result = false;
		} catch (FileNotFoundException ex) {
			Logger.error(false, TAG, ex.getMessage(), ex);
			result = false;
		} catch (IOException ex) {
			Logger.error(false, TAG, ex.getMessage(), ex);
			result = false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ex) {
					Logger.error(false, TAG, ex.getMessage(), null);
				}
			}
		}

		Logger.debug(false, TAG, "Your file has been written:" + filePath, null);
		return result;
	}

	private void onSaveChosen(View view) {
		saveNote();
	}

	/**
	 * Discard from the cancel-button prompt closes the dialog, clears the shared error and
	 * finishes with no result set.
	 */
	private void onDiscardChosen(View view) {
		dialogHelper.dismiss();
		ASUSWebstorage.lastError = null;
		finish();
	}

	/**
	 * Back-key counterpart of onSaveChosen; both go through saveNote, so the file and the result
	 * are produced the same way.
	 */
	private void onSaveChosenOnBack(View view) {
		saveNote();
	}

	private void onDiscardChosenOnBack(View view) {
		dialogHelper.dismiss();
		ASUSWebstorage.lastError = null;
		finish();
	}

	/**
	 * OK handler for the save-error dialog; saveNote already cleared lastError before the failure.
	 */
	private void onErrorDismissed(View view) {
		finish();
	}

	/**
	 * Requires external storage to be mounted, even though the file goes to the StorageDirs cache
	 * path. The name is DateFormats.fileNameFormat of now plus ".txt", so a save whose time
	 * formats to an existing name overwrites that file. On success the method returns early. Each
	 * failure branch only configures the dialog, and the shared show call at the end displays it.
	 */
	private void saveNote() {
		ASUSWebstorage.lastError = null;
		
		if(Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) { 
			String content = noteEditText.getText().toString();
			File file = new File(StorageDirs.getCacheDirPath(this),
					DateFormats.fileNameFormat.format(new Date(System.currentTimeMillis())) + ".txt");
			boolean result = writeNoteFile(file.getAbsolutePath(), content);
			if(result) { 
				Intent resultIntent = new Intent();
				// The caller reads the saved file's absolute path from this extra.
				resultIntent.putExtra(MediaStore.EXTRA_OUTPUT, file.getAbsolutePath());
				setResult(Activity.RESULT_OK, resultIntent);
				this.finish();
				return;
			} else { 
				dialogHelper.showMessageWithOk(null, getString(R.string.alert_save_note_err),
						new View.OnClickListener() { 
							@Override
							public void onClick(View v) {
								onErrorDismissed(v);
							}
						});
			}
		} else { 
			dialogHelper.showMessage(null, getString(R.string.dialog_sdcard_error));
		}
		dialogHelper.show();
	}

	@Override
	public void onClick(View v) {
		// Confirm saves without asking; cancel asks only when there is text to lose.
		if (v.getId() == confirmButton.getId()) {
			hideKeyBoard();
			saveNote();
		} else if (v.getId() == cancelButton.getId()) {
			hideKeyBoard();
			if (noteEditText.getText().toString().length() == 0) {
				ASUSWebstorage.lastError = null;
				this.finish();
			} else {
				dialogHelper.showDialogWithAllButtons(null, getString(R.string.capture_SD_file_save_or_not),
                        getString(R.string.app_yes), this::onSaveChosen,
                        getString(R.string.app_no), this::onDiscardChosen
						);
				dialogHelper.show();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Hides the keyboard after a handled configuration change, using the note field's window
		// token rather than the current focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the keyboard stays hidden when the window first appears.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedInstanceState);
		ASUSWebstorage.setTransparentStatusBar(this);
		setContentView(R.layout.activity_note);
		initContentView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Mirrors the cancel button: empty text finishes at once, otherwise the save-or-discard
		// prompt appears. Returning false without calling super keeps the default back handling
		// from also closing the screen while the prompt is open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideKeyBoard();
			if (noteEditText.getText().toString().length() == 0) {
				ASUSWebstorage.lastError = null;
				this.finish();
			} else {
				dialogHelper.showDialogWithAllButtons(null, getString(R.string.capture_SD_file_save_or_not),
                        getString(R.string.app_yes), (view)-> onSaveChosenOnBack(view),
                        getString(R.string.app_no), (view) -> onDiscardChosenOnBack(view));
                dialogHelper.show();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
