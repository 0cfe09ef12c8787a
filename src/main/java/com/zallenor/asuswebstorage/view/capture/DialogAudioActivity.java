/*
 * Records a voice memo from the widget in a dialog-styled activity and returns the recording to
 * its caller. onCreate checks the session and the quick-upload folder. startRecording then sets up
 * a MediaRecorder held on the ASUSWebstorage application object and starts a timer that shows
 * elapsed minutes and seconds. saveFunction stops and releases the recorder, after which
 * finishWithRecording returns the file under "output": as a MediaStore URI string on API 29 and
 * later, or as a cache file path before that. Back and onDestroy release the shared recorder.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.DateFormats;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.MediaIntentHelper;
import com.zallenor.asuswebstorage.utility.StorageDirs;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;

public class DialogAudioActivity extends Activity {
    private static final String TAG = DialogAudioActivity.class.getSimpleName();
    private AlertDialogHelper statusDialog;
    private ApiConfig apiConfig;

    private Handler handler = new Handler();
    private File audioFile = null;

    /**
     * Uptime at which recording began; 0 means not started, and startRecording only schedules the
     * timer from 0.
     */
    private long startTime = 0L;
    /**
     * Stays -999 when there is no config; onCreate only starts recording when it is above 0.
     */
    private long quota = -999L;
    private TextView timeView;
    private int recordState = 1;

    private MediaRecorder.OnErrorListener errorListener = ( mr,  what,  extra) -> {
        Logger.error(true, TAG, "Error: " + what + ", " + extra, null);
    };
    private MediaRecorder.OnInfoListener infoListener = ( mr,  what,  extra) -> {
        Logger.warn(true, TAG, "Warning: " + what + ", " + extra, null);
    };

    Runnable finishTask = () -> {
        this.finishWithRecording();
    };

    Runnable timerTask = new Runnable() {
        public void run() {
            // Example: started at uptime 10000 and run at 73500 gives 63 s, shown as "1:03". The
            // next run is scheduled at 10000 + 64 * 1000 = 74000, so updates land on whole seconds
            // from the start.
            long endingTime = startTime;
            long now = SystemClock.uptimeMillis();
            int secs = (int)((now - endingTime) / 1000L);
            int mins = secs / 60;
            secs %= 60;
            if (secs < 10) {
                timeView.setText("" + mins + ":0" + secs);
            } else {
                timeView.setText("" + mins + ":" + secs);
            }

            int cursecs = mins * 60 + secs;
            handler.postAtTime(this, endingTime + (cursecs + 1) * 1000);
        }
    };

    private String copyRecordingToMediaStore() {
        // Creates a new audio entry named from the current time, then copies the cached recording
        // into it through a file descriptor.
        Uri outputUri = MediaIntentHelper.createCaptureUri(this, 2, "AUDIO_" + DateFormats.fileNameFormat.format(new Date(System.currentTimeMillis())));
        FileOutputStream out = null;
        ParcelFileDescriptor pfd = null;
        String result = null;
        try {
            pfd = this.getContentResolver().openFileDescriptor(outputUri, "rw");
            out = new FileOutputStream(pfd.getFileDescriptor());
            boolean r = StorageDirs.copyChannel(out, new FileInputStream(this.audioFile));
            out.flush();
            out.close();

            // Returns null when copying fails or any step throws, and the caller then puts that
            // null in "output".
            if (r)
                result = outputUri.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null)
                try {out.close();} catch (IOException e) {e.printStackTrace();}
            if (pfd != null)
                try {pfd.close();} catch (IOException e) {e.printStackTrace();}
        }

        return result;
    }

    private void dismissAndFinish(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.finish();
    }

    private void finishWithRecording() {
        if (this.audioFile != null && this.audioFile.exists()) {
            boolean finished = false;
            int attempts = 0;

            // Wait up to five seconds for the recorded file to become accessible
            while (((ASUSWebstorage)this.getApplicationContext()).mediaRecorder == null && !finished) {
                // After five retries the activity finishes without a result. Example: a file that
                // is unreadable for the first two checks costs two one-second sleeps, and the
                // third pass returns it.
                if (attempts < 5) {
                    if (!this.audioFile.canWrite() || !this.audioFile.canRead()) {
                        attempts++;
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }
                        continue;
                    }

                    Intent intent = new Intent();
                    String output = Build.VERSION.SDK_INT >= 29 ? this.copyRecordingToMediaStore() : this.audioFile.getAbsolutePath();
                    intent.putExtra("output", output);
                    this.setResult(RESULT_OK, intent);
                }

                // Both the success path and the out-of-attempts path end here, and finished stops
                // the loop.
                this.finish();
                finished = true;
            }
        }

    }

    private void initViews() {
        this.timeView = (TextView)this.findViewById(R.id.recTime);
        this.startRecording();
    }

    public void backFunction(View view) {
        this.finish();
    }

    protected void startRecording() {
        Logger.info(true, TAG, "do record StartTime:" + this.startTime, null);
        // Only a fresh start (startTime 0) restarts the timer; releaseRecorder clears startTime
        // only when it actually released a recorder.
        if (this.startTime == 0L) {
            this.startTime = SystemClock.uptimeMillis();
            this.handler.removeCallbacks(this.timerTask);
            this.handler.postDelayed(this.timerTask, 100L);
        }

        this.recordState = 1;
        // Each call records to a new timestamp-named file in the cache directory, which
        // copyRecordingToMediaStore later copies from.
        this.audioFile = new File(StorageDirs.getCacheDirPath(this), DateFormats.fileNameFormat.format(new Date(System.currentTimeMillis())) + ".amr");
        // Any recorder still held on the application object, even one from an earlier instance, is
        // released before a new one is made. If release throws, the user sees a status dialog and
        // no recording starts.
        if (this.releaseRecorder()) {
            ((ASUSWebstorage)this.getApplicationContext()).mediaRecorder = new MediaRecorder();
            ((ASUSWebstorage) this.getApplicationContext()).mediaRecorder.setAudioSource(0);
            ((ASUSWebstorage) this.getApplicationContext()).mediaRecorder.setOutputFormat(3);
            ((ASUSWebstorage) this.getApplicationContext()).mediaRecorder.setAudioEncoder(1);
            ((ASUSWebstorage) this.getApplicationContext()).mediaRecorder.setOutputFile(this.audioFile.getAbsolutePath());
            ((ASUSWebstorage) this.getApplicationContext()).mediaRecorder.setOnErrorListener(this.errorListener);
            ((ASUSWebstorage) this.getApplicationContext()).mediaRecorder.setOnInfoListener(this.infoListener);

            try {
                ((ASUSWebstorage) this.getApplicationContext()).mediaRecorder.prepare();
                ((ASUSWebstorage) this.getApplicationContext()).mediaRecorder.start();
                this.handler.postDelayed(this.timerTask, 1000L);
            } catch (Throwable e) {
                e.printStackTrace();
                DialogUtils.showMessageDialogWithListener(this, this.getString(R.string.dialog_audiorecoder_hw_occupied_title), this.getString(R.string.dialog_audiorecoder_hw_occupied_mesg), (dialog, which) -> {
                    DialogAudioActivity.this.dismissAndFinish(dialog, which);
                });
            }
        } else {
            this.statusDialog.showMessage(this.getString(R.string.app_name), this.getString(R.string.cloud_status_999));
            this.statusDialog.show();
        }

    }

    /**
     * Returns true when there was nothing to release or release succeeded; on
     * IllegalStateException it drops the reference and returns false.
     */
    protected boolean releaseRecorder() {
        try {
            if (((ASUSWebstorage)this.getApplicationContext()).mediaRecorder != null) {
                ((ASUSWebstorage)this.getApplicationContext()).mediaRecorder.release();
                ((ASUSWebstorage)this.getApplicationContext()).mediaRecorder = null;
                this.startTime = 0L;
            }

            return true;
        } catch (IllegalStateException e) {
            ((ASUSWebstorage) this.getApplicationContext()).mediaRecorder = null;
            e.printStackTrace();
            return false;
        }
    }

    public void stopRecording() {
        // Order matters: the timer stops first, then the shared recorder is released and nulled,
        // which finishWithRecording needs before it will return the file.
        this.recordState = 2;
        this.handler.removeCallbacks(this.timerTask);
        this.startTime = 0L;
        this.releaseRecorder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(1);
        this.setContentView(R.layout.dialog_upload_audio);
        Logger.info(true, TAG, "start widget record", null);
        this.statusDialog = new AlertDialogHelper(this);
        this.apiConfig = ASUSWebstorage.getApiConfig("0");
        if (this.apiConfig != null) {
            this.quota = ASUSWebstorage.getOrCreateAccount(this.apiConfig.userid).quickUploadFolder;
        }
        // Set before releaseRecorder, which resets it to 0 if an earlier recorder was still held;
        // in that case startRecording restarts the timer from 0.
        this.startTime = SystemClock.uptimeMillis();
        // Recording needs a user id, a token and a quick-upload folder (quota > 0). Anything else goes to login.
        if (this.apiConfig != null && this.apiConfig.userid != null && this.apiConfig.userid.trim().length() != 0 && this.apiConfig.getToken() != null) {
            this.releaseRecorder();
            if (this.quota > 0L) {
                this.initViews();
                return;
            }
        }
        AppNavigator.openLogin(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing here frees the shared recorder when the activity goes away without saving,
        // such as after back.
        this.releaseRecorder();
        this.handler.removeCallbacks(this.timerTask);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For key code 4 the activity finishes through backFunction, and the recorder is released
        // later in onDestroy.
        if (keyCode == 4) {
            this.backFunction(null);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void saveFunction(View view) {
        this.stopRecording();
        // finishTask runs 500 ms later on the handler and calls finishWithRecording once the
        // recorder has been released.
        this.handler.postDelayed(this.finishTask, 500L);
    }
}
