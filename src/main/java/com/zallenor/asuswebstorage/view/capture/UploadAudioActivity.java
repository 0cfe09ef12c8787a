/*
 * Records audio in segments and returns the result to the calling screen. Start and continue each
 * open a fresh MediaRecorder writing a new AMR-NB file in the cache directory, and pause stops and
 * releases it, so one take can span several segment files listed in recordedPaths. Before playback
 * or saving, mergeRecordings concatenates the segments into one file, which outputFile then points
 * to. The main Handler drives a one-second timer and a 50 ms volume poll for the wave view, and
 * recordState (0 idle, 1 recording, 2 paused) decides which buttons show and whether back asks to
 * save.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.asus.userprivatestorage.R;
import com.bumptech.glide.Glide;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.DateFormats;
import com.zallenor.asuswebstorage.utility.MediaIntentHelper;
import com.zallenor.asuswebstorage.utility.PermissionRequester;
import com.zallenor.asuswebstorage.utility.StorageDirs;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import com.zallenor.asuswebstorage.view.component.SnackbarHelper;
import com.zallenor.asuswebstorage.view.component.WaveLineView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;

public class UploadAudioActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = UploadAudioActivity.class.getSimpleName();
    private PermissionRequester permissionHelper = null;
    private ImageButton cancelButton;

    private WaveLineView waveLineView;

    private Button clearButton;

    private ImageButton startRecordButton;

    private Button completeButton;

    private ImageButton pauseRecordButton;

    private Button continueButton;

    private ImageButton playButton;

    private MediaRecorder mediaRecorder;

    private ApiConfig apiConfig;
    /**
     * Absolute paths of every segment recorded since the last clear, oldest first; after a merge
     * it holds just the merged file.
     */
    private ArrayList<String> recordedPaths = null;
    /**
     * File of the segment being recorded, or the merged file once mergeRecordings has run; null
     * after a delete.
     */
    private File outputFile = null;
    /**
     * Main-thread handler that runs the timer, volume and delayed finish runnables, so they never
     * run at the same time as click handling.
     */
    private Handler handler = new Handler();
    private TextView timeText;

    private Runnable finishRunnable = this::finishWithResult;
    /**
     * Recorded time in milliseconds; it is kept across pause and continue and reset only by
     * stopRecording(true).
     */
    private long elapsedMillis = 0;
    private ImageView recordingImage;

    private AlertDialogHelper confirmDialog;

    private Runnable volumeRunnable = this::updateVolume;
    private int recordState = 0; // 0: nothing, 1: recording, 2: Pause recording

    /**
     * Ticks once a second while recording, adding 1000 ms and showing the total as HH : MM : SS,
     * then posting itself again until a caller removes it.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedMillis += 1000;
            // Example: at 3725000 ms, secondCount is 3725, minute 62 and hour 1; the modulo steps
            // below turn them into 5 and 2, giving "01 : 02 : 05".
            int secondCount = (int) (elapsedMillis / 1000);
            int minute = secondCount / 60;
            int hour = minute / 60;
            String secondString;
            String minuteString;
            String hourString;

            if (secondCount >= (60)) {
                secondCount = secondCount % (60);
            }

            if (minute >= 60) {
                minute = minute % 60;
            }

            if (secondCount < 10) {
                secondString = "0" + secondCount;
            } else {
                secondString = String.valueOf(secondCount);
            }

            if (minute < 10) {
                minuteString = "0" + minute;
            } else {
                minuteString = String.valueOf(minute);
            }

            if (hour < 10) {
                hourString = "0" + hour;
            } else {
                hourString = String.valueOf(hour);
            }
            timeText.setText(hourString + " : " + minuteString + " : " + secondString);

            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Concatenates all segment files into one new AUDIO_ file so that players and the save step
     * see a single recording; with zero or one segment nothing is done.
     */
    private void mergeRecordings() {
        if (recordedPaths.size() <= 1)
            return;
        File aFile = new File(StorageDirs.getCacheDirPath(this),
                "AUDIO_" + DateFormats.fileNameFormat.format(new Date(System.currentTimeMillis())) + ".amr"
        );
        FileOutputStream fileOutput = null;
        FileInputStream fileInput;
        try {
            if (!aFile.exists()) {
                boolean isCreate = aFile.createNewFile();
                if (isCreate)
                    Log.d(TAG, "isCreate" + isCreate);
            }
            fileOutput = new FileOutputStream(aFile);

            for (int i = 0; i < recordedPaths.size(); i++) {
                File file = new File(recordedPaths.get(i));
                fileInput = null;
                try {
                    fileInput = new FileInputStream(file);
                    // The whole segment is read into one buffer sized from available(), so a
                    // single read normally copies the file in one pass.
                    int len = fileInput.available();
                    byte[] buf = new byte[len];
                    // The first segment is copied whole and keeps its header, so the merged file
                    // starts with exactly one header followed by the audio of every segment.
                    if (i == 0) {
                        while (fileInput.read(buf) != -1) {
                            fileOutput.write(buf);
                        }
                    } else {
                        // Later segments skip their 6-byte header
                        int const_length = 6;
                        int tempLength = (len - const_length);
                        while (fileInput.read(buf) != -1) {
                            fileOutput.write(buf, const_length, tempLength);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fileInput != null) {
                        try {
                            fileInput.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Each segment is deleted once it has been copied, even when its copy threw, so
                // the old paths must not be used after this method.
                boolean isDelete = file.delete();
                if (isDelete)
                    Log.d(TAG, "isDelete" + isDelete);
            }
            fileOutput.flush();
            fileOutput.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // outputFile and the list are switched to the merged file whatever the copy outcome, which
        // makes a second call return early, for example when play is pressed before complete.
        outputFile = aFile;
        recordedPaths.clear();
        recordedPaths.add(outputFile.getAbsolutePath());
    }

    // Saves the recorded audio and returns to previous Activity
    private void finishWithResult() {
        // Nothing happens when no recording exists, such as after a delete or before the first
        // start.
        if (outputFile != null && outputFile.exists()) {
            boolean finished = false;
            // The loop body runs at most once, and only while no recorder is active; this holds
            // because the complete button shows only in the paused state, when stopRecording has
            // set the recorder to null.
            while (mediaRecorder == null && !finished) {
                mergeRecordings();

                Intent intent = new Intent();

                String output;
                // From Android 10 the file is copied into a content URI and that URI string is
                // returned; on older versions the cache file path itself is returned. On a failed
                // copy the extra is null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    output = saveToMediaStore(); // returns the saved file URI as a string or null
                } else {
                    output = outputFile.getAbsolutePath();
                }

                intent.putExtra("output", output);

                setResult(RESULT_OK, intent);
                finished = true;
                finish();
            }
        }
    }

    /**
     * Used with three combinations: idle (start only), recording (pause and recording image), and
     * paused (continue, play, clear and complete).
     */
    private void updateButtons(
            boolean showStart, boolean showPause,
            boolean showContinue, boolean showOthers) {
        if (showStart)
            startRecordButton.setVisibility(View.VISIBLE);
        else
            startRecordButton.setVisibility(View.GONE);

        if (showPause) {
            pauseRecordButton.setVisibility(View.VISIBLE);
            recordingImage.setVisibility(View.VISIBLE);
            // The recording image is loaded again through Glide each time the recording controls
            // appear.
            Glide.with(this).load(R.drawable.icon_recording).into(recordingImage);
        } else {
            pauseRecordButton.setVisibility(View.GONE);
            recordingImage.setVisibility(View.GONE);
        }

        if (showContinue)
            continueButton.setVisibility(View.VISIBLE);
        else
            continueButton.setVisibility(View.GONE);

        if (showOthers) {
            playButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
            completeButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            completeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a new segment. Because pause releases the recorder, continuing also comes here and
     * writes to a new timestamped file rather than appending.
     */
    private void startRecording() {
        recordState = 1;
        outputFile = new File(StorageDirs.getCacheDirPath(this),
                DateFormats.fileNameFormat.format(new Date(System.currentTimeMillis())) + ".amr");

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
        // The list is null only before initContentView, which creates it during onCreate.
        if (recordedPaths != null) {
            recordedPaths.add(outputFile.getAbsolutePath());
        }

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();

            // The timer is only scheduled here; elapsedMillis is not reset, so after a continue
            // the clock resumes from the paused value.
            handler.postDelayed(timerRunnable, 1000);
            waveLineView.startVisualizing();
            // Starts the 50 ms volume loop, which keeps reposting itself until the recorder is
            // null.
            updateVolume();

        } catch (Exception e) {
            e.printStackTrace();

            // If prepare or start fails, for example because the microphone is busy, a dialog is
            // shown and the screen closes when it is dismissed; recordState stays 1.
            DialogUtils.showMessageDialogWithListener(
                    this,
                    getString(R.string.dialog_audiorecoder_hw_occupied_title),
                    getString(R.string.dialog_audiorecoder_hw_occupied_mesg),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });

        }
    }

    /**
     * Stops and releases the recorder if one exists; with reset true it also clears the elapsed
     * time. Safe to call repeatedly because the recorder is set to null.
     */
    private void stopRecording(boolean reset) {
        try {
            if (mediaRecorder != null) {
                try {
                    // stop() throws a RuntimeException when no valid audio was captured, for
                    // example right after start; it is caught so release still runs.
                    mediaRecorder.stop();
                } catch (RuntimeException stopException) {
                    stopException.printStackTrace();
                }
                mediaRecorder.release();
                mediaRecorder = null;
            }

            if (reset)
                elapsedMillis = 0;
        } catch (IllegalStateException mediarecordException) {
            mediarecordException.printStackTrace();
        }
    }

    private void updateVolume() {
        if (mediaRecorder != null) {
            // getMaxAmplitude reports the peak since the previous call, so each 50 ms poll sees
            // the peak for that window.
            double rectemp = mediaRecorder.getMaxAmplitude();
            double ratio = rectemp;
            double db = 0;// Level relative to an amplitude of 1
            // Example: an amplitude of 1000 gives 20 × log10(1000) = 60; amplitudes of 0 or 1
            // leave the level at 0, which avoids log10 of zero.
            if (ratio > 1)
                db = 20 * Math.log10(ratio); // Convert to Decibel
            waveLineView.setVolume((int) (db));
            handler.postDelayed(volumeRunnable, 50);
        }
    }

    /**
     * Binds every view and click handler, ensures the segment list exists and puts the screen into
     * the idle state.
     */
    private void initContentView() {
        apiConfig = ASUSWebstorage.getApiConfig("0"); // Get user token and id

        if (apiConfig == null || apiConfig.userid == null || apiConfig.userid.trim().length() == 0
                || apiConfig.getToken() == null) {  // Re-login if token or id is missing
            // Opens the login screen but does not return, so the rest of the setup still runs.
            AppNavigator.openLogin(this);
        }

        confirmDialog = new AlertDialogHelper(this);

        if (recordedPaths == null) {
            recordedPaths = new ArrayList<>();
        }

        cancelButton = findViewById(R.id.audio_cancel_btn);
        cancelButton.setOnClickListener(this);
        waveLineView = findViewById(R.id.audio_view);
        timeText = findViewById(R.id.audio_times);

        clearButton = findViewById(R.id.audio_clear_record);
        clearButton.setOnClickListener(this);

        startRecordButton = findViewById(R.id.audio_start_record);
        startRecordButton.setOnClickListener(this);
        completeButton = findViewById(R.id.audio_complete_record);
        completeButton.setOnClickListener(this);

        pauseRecordButton = findViewById(R.id.audio_pause_record);
        pauseRecordButton.setOnClickListener(this);
        continueButton = findViewById(R.id.audio_continue_record);
        continueButton.setOnClickListener(this);

        playButton = findViewById(R.id.audio_play_btn);
        playButton.setOnClickListener(this);
        recordingImage = findViewById(R.id.audio_recording_image);

        updateButtons(true, false, false, false);
        stopRecording(true);
    }

    /**
     * Only a paused recording prompts to save; when idle or recording the screen closes directly,
     * and onDestroy then stops any active recorder.
     */
    private void handleBackPress() {
        if (recordState == 2) {
            confirmDialog.showDialogWithAllButtons(null,
                    getString(R.string.capture_audio_recorded_save_or_not),
                    getString(R.string.app_yes), v -> onSaveClicked(v),
                    getString(R.string.app_no), v -> onSaveCancelled(v));
            confirmDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Deletion happens only through onDeleteConfirmed; the no button has no listener.
     */
    private void confirmDelete() {
        confirmDialog.showDialogWithAllButtons(getString(R.string.audio_record_delete_title),
                getString(R.string.audio_record_delete_message),
                getString(R.string.app_yes), v -> onDeleteConfirmed(v),
                getString(R.string.app_no), null);
        confirmDialog.show();
    }

    private void requestPermissionsAndRecord() {
        String[] permissions = new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO"
        };
        // The granted callback only shows a snackbar and does not start recording, so after
        // granting the user presses start again.
        permissionHelper = new PermissionRequester(this, permissions, new PermissionRequester.PermissionCallback() {
            @Override
            public void onDenied(String[] deniedPermissions) {
                SnackbarHelper.showSnackbarWithAction(
                        UploadAudioActivity.this,
                        findViewById(R.id.audio_title),
                        R.string.app_permissions_message,
                        R.string.app_permissions_go,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppNavigator.openAppSettings(UploadAudioActivity.this);
                            }
                        });
            }

            @Override
            public void onGranted() {
                SnackbarHelper.showSnackbar(
                        UploadAudioActivity.this,
                        findViewById(R.id.audio_title),
                        R.string.cloud_status_0);
            }
        });
        if (permissionHelper.hasAllPermissions()) {
            // Permissions already granted - proceed
            updateButtons(false, true, false, false);

            // On a fresh start any pending timer tick is removed so the clock starts from zero;
            // when continuing, the time is kept.
            if (elapsedMillis == 0) {
                handler.removeCallbacks(timerRunnable);
            }

            startRecording();
        } else {
            permissionHelper.requestPermissions();
        }
    }

    /**
     * Pause is done by fully stopping the recorder; both loops are removed first so no tick or
     * volume poll runs against the released recorder.
     */
    private void pauseRecording() {
        recordState = 2;
        updateButtons(false, false, true, true);
        waveLineView.stopVisualizing();
        handler.removeCallbacks(volumeRunnable);
        handler.removeCallbacks(timerRunnable);
        stopRecording(false);
    }

    // Copies the recording to a new content URI (Android 10+) and returns it as a string, or null on failure
    private String saveToMediaStore() {
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileOutputStream fileOutputStream = null;
        Uri uri = MediaIntentHelper.createCaptureUri(
                this,
                2,
                "AUDIO_" + DateFormats.fileNameFormat.format(new Date(System.currentTimeMillis())));

        try {
            parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "rw");
            fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
            FileInputStream fileInputStream = new FileInputStream(outputFile);
            // The URI is returned only when copyChannel reports success; every other path,
            // including an exception, ends in null.
            boolean isCopied = StorageDirs.copyChannel(fileOutputStream, fileInputStream);
            fileOutputStream.flush();
            // The stream is closed here and again in finally; the second close is guarded by its
            // own catch.
            fileOutputStream.close();
            if (isCopied)
                return uri.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Saves through the same delayed path as the complete button, 500 ms later.
     */
    private void onSaveClicked(View v) {
        handler.postDelayed(finishRunnable, 500);
        confirmDialog.dismiss();
    }

    /**
     * Leaves without saving; the segment files remain in the cache directory.
     */
    private void onSaveCancelled(View v) {
        confirmDialog.dismiss();
        finish();
    }

    /**
     * Deletes every segment file and returns to the idle state with the clock reset to zero.
     */
    private void onDeleteConfirmed(View v) {
        updateButtons(true, false, false, false);
        stopRecording(true);
        for (int i = 0; i < recordedPaths.size(); i++) {
            File f = new File(recordedPaths.get(i));
            boolean isDelete = f.delete();
            if (isDelete)
                Log.d(TAG, "isDelete" + isDelete);
        }
        recordedPaths.clear();
        outputFile = null;
        recordState = 0;
        timeText.setText("00 : 00 : 00");
        confirmDialog.dismiss();
    }

    /**
     * Back is handled here, and returning false without calling super stops the default back
     * action, so the screen closes only through handleBackPress.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Merges the segments first so the player receives one file.
     */
    protected void openInPlayer() {
        mergeRecordings();
        Intent intent = new Intent();
        ASUSWebstorage.currentActivityName = null;
        intent.setAction(Intent.ACTION_VIEW);
        Uri u;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            u = FileProvider.getUriForFile(this, "com.asus.userprivatestorage.fileProvider", outputFile);
        } else {
            u = Uri.fromFile(outputFile);
        }
        intent.putExtra("output", u);
        intent.setDataAndType(u, "audio/*");

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Start and continue share one path, which checks permissions before recording.
        if (view.getId() == startRecordButton.getId() || view.getId() == continueButton.getId()) {
            requestPermissionsAndRecord();
        } else if (view.getId() == pauseRecordButton.getId()) {
            pauseRecording();
        } else if (view.getId() == completeButton.getId()) {
            handler.postDelayed(finishRunnable, 500);
        } else if (view.getId() == clearButton.getId()) {
            confirmDelete();
        } else if (view.getId() == playButton.getId()) {
            openInPlayer();
        } else if (view.getId() == cancelButton.getId()) {
            handleBackPress();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the wave view and its divider; portrait shows them again and restarts
        // visualizing only while recording.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            waveLineView.setVisibility(View.GONE);
            findViewById(R.id.audio_view_line).setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            waveLineView.setVisibility(View.VISIBLE);
            findViewById(R.id.audio_view_line).setVisibility(View.VISIBLE);
            waveLineView.setBackGroundColor(ContextCompat.getColor(this, R.color.materialdesign_white));

            waveLineView.stopVisualizing();

            if (recordState == 1)
                waveLineView.startVisualizing();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ASUSWebstorage.setTransparentStatusBar(this);
        setContentView(R.layout.activity_audio);
        initContentView();
    }

    /**
     * Removes both loops and stops the recorder so no callback runs after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (waveLineView != null) {
            waveLineView.release();
        }
        handler.removeCallbacks(timerRunnable);
        handler.removeCallbacks(volumeRunnable);
        stopRecording(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (waveLineView != null) {
            waveLineView.pause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        ASUSWebstorage.currentActivityName = getLocalClassName();
        if (waveLineView != null) {
            waveLineView.resume();
        }
    }


    /**
     * Forwards results to the permission helper once one has been created; before any record
     * request the default handling runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
