/*
 * Shows a one-field note dialog and saves the typed text as a UTF-8 .txt file in the app cache
 * directory, handing the file's absolute path back to the caller. onCreate reads the quick-upload
 * folder id for account "0"'s user; with no positive id it opens login instead of the layout, so
 * noteInput is never set. saveFunction is reached from the keyboard's Go action through
 * onEditorAction and as a public View handler. It either returns RESULT_OK with the path, or shows
 * an error dialog whose dismissal finishes the activity.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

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

public class DialogNoteActivity extends Activity implements TextView.OnEditorActionListener {
	private static final String TAG = DialogNoteActivity.class.getSimpleName();
    /**
     * -999 is the placeholder until onCreate loads the account's quickUploadFolder; saveFunction
     * treats any negative value as having no target folder.
     */
    private long targetFolderId = -999;
    private AlertDialogHelper alertDialog;
    private ApiConfig apiConfig;

	private EditText noteInput;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.alertDialog = new AlertDialogHelper(this);
		apiConfig = ASUSWebstorage.getApiConfig(0+"");
		targetFolderId = ASUSWebstorage.getOrCreateAccount(apiConfig.userid).quickUploadFolder;
		// Only a positive folder id shows the note layout; zero or a negative id sends the user to
		// login instead.
		if (targetFolderId > 0) {
			setContentView(R.layout.dialog_upload_note);
			noteInput = (EditText) findViewById(R.id.upload_note);
			noteInput.setOnEditorActionListener(this);
		} else {
			AppNavigator.openLogin(this);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// True is returned for every action, so other IME actions count as handled without saving.
		if (actionId == EditorInfo.IME_ACTION_GO) {
			saveFunction(v);
		}
		return true;
	}

	public void cancelFunction(View view) {
		finish();
	}

	public void saveFunction(View view) {
		if (targetFolderId<0)
		{
			alertDialog.showMessageWithOk(null, getString(R.string.alert_save_note_err),
					(view1)->onSaveFailedDismiss(view1));
			alertDialog.show();
		} else {
			String note = noteInput.getText().toString();
			// The name is the current time formatted by DateFormats.fileNameFormat with ".txt"
			// appended, placed in the app cache directory.
			File outputFile = new File(StorageDirs.getCacheDirPath(this), 
				DateFormats.fileNameFormat.format(new Date(System.currentTimeMillis()))+".txt");
			// A blank or whitespace-only note writes nothing and closes the dialog without setting
			// a result.
			if (note.trim().length()>0) {
				if (writeNoteFile(outputFile.getAbsolutePath(), note)) {
					Intent out = new Intent();
					// The caller reads the saved path from the MediaStore.EXTRA_OUTPUT ("output")
					// extra.
					out.putExtra(MediaStore.EXTRA_OUTPUT, outputFile.getAbsolutePath());
					setResult(Activity.RESULT_OK, out);
					finish();
				}
				else {
					alertDialog.showMessageWithOk(null, getString(R.string.alert_save_note_err), (view1)->onSaveErrorDismiss(view1));
					alertDialog.show();
				}
			}
			else {
				finish();			
			}
		} 
	}
	
    private void onSaveErrorDismiss(View v) {
    	alertDialog.dismiss();
		finish();
    }
    
    /**
     * Writes the note as UTF-8, replacing any existing file, and returns true only when both write
     * and close succeed; each exception is logged and leaves false. The finally block closes again
     * so the stream is released when write throws.
     */
    private boolean writeNoteFile(String filename, String note) {
    	Writer out = null;
		boolean success = false;
		try {
			out = new BufferedWriter(new OutputStreamWriter(
		          new FileOutputStream(filename), "UTF8"));
			out.write(note);
			out.close();
			success = true;
		} catch (UnsupportedEncodingException ex) {
			Logger.error(false, TAG, ex.getMessage(), null);
		} catch (FileNotFoundException ex) {
			Logger.error(false, TAG, ex.getMessage(), null);
		} catch (IOException ex) {
			Logger.error(false, TAG, ex.getMessage(), null);
		} finally {
			try {
				if (out!=null) {
					out.close();
				}
			} catch (IOException e) {
				Logger.error(false, TAG, e.getMessage(), null);
			}
		}
		
		Logger.info(true, TAG, "Your file has been written:"+filename, null);
		return success;	
    }
    
    private void onSaveFailedDismiss(View v) {
		alertDialog.dismiss();
		finish();
	}
}
