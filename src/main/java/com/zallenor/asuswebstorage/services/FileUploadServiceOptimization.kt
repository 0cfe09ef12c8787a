/*
 * Runs a foreground service that periodically uploads files while a user session is valid.
 * `onCreate` posts an ongoing notification on the "autoUpload" channel. `onStartCommand` either
 * schedules a Timer, given the "autoUploadAction" action and an interval in minutes, or shuts
 * everything down. Each timer pass first logs in if the stored token is empty, then runs
 * `FileUploadManager.startUpload` when both storage permissions are granted. A login error posts a
 * separate error notification and calls `shutdown`, which stops the service, the timer and the
 * uploader and clears `started`.
 */
package com.zallenor.asuswebstorage.services

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import com.asus.userprivatestorage.R
import com.zallenor.asuswebstorage.ASUSWebstorage
import com.zallenor.asuswebstorage.filebrowser.LoginHelper
import com.zallenor.asuswebstorage.filebrowser.LoginHelper.LoginResult
import com.zallenor.asuswebstorage.upload.FileUploadManager
import com.zallenor.asuswebstorage.view.UploadQueueFragment
import com.zallenor.asuswebstorage.view.common.SplashActivity
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity
import net.obmevia.aws.api.exception.ChangePasswordException
import net.obmevia.aws.api.exception.PasswordEmptyException
import java.util.Timer
import java.util.TimerTask

class FileUploadServiceOptimization : Service() {
    private var uploadTimer: Timer? = null
    /**
     * Created on the first timer pass that has both storage permissions, then reused by later
     * passes and stopped in `shutdown`.
     */
    private var uploader: FileUploadManager? = null
    /**
     * Set when the foreground notification is posted and cleared by `shutdown`. Timer passes read
     * it to stop work once a shutdown has happened.
     */
    private var started: Boolean = false
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        startForegroundNotification()
    }

    override fun onDestroy() {
        shutdown()
        super.onDestroy()
    }

    @SuppressLint("WrongConstant")
    private fun startForegroundNotification() {
        // Guards against posting the foreground notification twice until `shutdown` resets the
        // flag.
        if (started) return
        started = true
        val fileUserIdConfig = ASUSWebstorage.getApiConfig("0")
        val browserAction = Intent(applicationContext, BaseDrawerActivity::class.java).apply {
            putExtra("userId", fileUserIdConfig.userid)
            putExtra("deviceId", fileUserIdConfig.deviceId)
            putExtra("taskTAG", UploadQueueFragment.TAG17)
        }
        // From Android 12 a PendingIntent needs an explicit mutability flag. Earlier versions use
        // `FLAG_CANCEL_CURRENT`, so an existing PendingIntent matching request code 9 and this
        // intent is replaced.
        val debugFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_CANCEL_CURRENT
        }
        val pendingIntent = PendingIntent.getActivity(
            this,
            9,
            browserAction,
            debugFlags
        )
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O. The channel is recreated when the language changed,
        // so its texts follow the new locale, or when "autoUpload" is missing, since the builder
        // below posts to it.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (ASUSWebstorage.isLanguageChanged() || manager.getNotificationChannel("autoUpload") == null))) {
            ASUSWebstorage.createNotificationChannels(
                false,
                false,
                true,
                false
            )
        }
        val notificationBuilder = NotificationCompat.Builder(this, "autoUpload").apply {
            setTicker(getString(R.string.app_name))
            setContentTitle(getString(R.string.app_name))
            setContentText(getString(R.string.fixed_notification))
            setSmallIcon(R.drawable.icon_uploading_done)
            setOngoing(true)
            setPriority(NotificationCompat.PRIORITY_LOW)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android Q the tap target is set as a full-screen intent, and on earlier
                // versions as the content intent. Either way it opens the upload queue for the
                // stored user and device.
                setFullScreenIntent(pendingIntent, true)
            }else {
                setContentIntent(pendingIntent)
            }
        }.build()
        // Adds `FLAG_NO_CLEAR` on top of `setOngoing`, so the user cannot swipe the notification
        // away.
        notificationBuilder.flags = notificationBuilder.flags or Notification.FLAG_NO_CLEAR
        // Foreground notification id 9999999 differs from the error notification id 6789, so the
        // two never replace each other.
        startForeground(9999999, notificationBuilder)
    }

    private fun shutdown() {
        // `stopForeground(true)` also removes the ongoing notification. The timer is cancelled and
        // dropped so a later `scheduleUpload` starts a new one.
        stopForeground(true)
        stopSelf()
        uploadTimer?.cancel()
        uploadTimer?.purge()
        uploadTimer = null
        started = false
        uploader?.stopUpload()
    }

    private fun scheduleUpload(interval: Long) {
        // -1 means no schedule, and in that case any timer already running is left in place.
        if (interval != -1L) {
            // Only one timer runs at a time, because a new schedule cancels the previous one
            // first.
            uploadTimer?.cancel()
            uploadTimer?.purge()
            uploadTimer = Timer()
            // Delay 0 runs the first pass at once. The period turns minutes into milliseconds,
            // e.g. 15 becomes 900000 ms. An interval of 0 gives a period of 0, which
            // `Timer.schedule` rejects with IllegalArgumentException.
            uploadTimer?.schedule(object : TimerTask() {
                override fun run() {
                    val fileUserIdConfig = ASUSWebstorage.getApiConfig("0")
                    // An empty or null token means no session, so a login is tried before any
                    // upload, with `handleError` as the failure callback.
                    if (fileUserIdConfig.token.isNullOrEmpty()) {
                        LoginHelper.loginAndNotify(applicationContext, fileUserIdConfig, null, ::handleError)
                        // Re-reads the config after the login attempt. The pass stops if the token
                        // is still empty or if `shutdown` has already cleared `started`, e.g.
                        // through `handleError`.
                        if (!started || ASUSWebstorage.getApiConfig("0").token.isNullOrEmpty()) {
                            return
                        }
                    }
                    // Uploads need both read and write external storage permissions, and without
                    // them this pass does nothing.
                    if (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkCallingOrSelfPermission(
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED) {

                        if (uploader == null) {
                            uploader = FileUploadManager()
                        }
                        uploader!!.startUpload()
                    }
                }
                // Maps login failures to a `LoginResult` for the error notification, then stops
                // the whole service. Any exception other than the two password cases counts as NG.
                private fun handleError(result : Throwable) {
                    showNotification(when(result) {
                        is ChangePasswordException -> LoginResult.PASSWORD_EXPIRED
                        is PasswordEmptyException -> LoginResult.PASSWORD_EMPTY
                        else -> LoginResult.NG
                    })
                    shutdown()
                }
            }, 0, interval * 60 * 1000)
        }
    }

    @SuppressLint("WrongConstant")
    private fun showNotification(status: LoginResult) {
        val manager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (ASUSWebstorage.isLanguageChanged() || manager.getNotificationChannel(
                "autoUpload"
            ) == null))
        ) {
            ASUSWebstorage.createNotificationChannels(false, false, true, false)
        }

        val browserAction = Intent(applicationContext, SplashActivity::class.java)
        val debugFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_CANCEL_CURRENT
        }
        val pendingIntent = PendingIntent.getActivity(this, 9, browserAction, debugFlags)

        // PASSWORD_EXPIRED and PASSWORD_EMPTY get their own messages, and every other result shows
        // the generic login-failed text.
        @StringRes val errorStringRes = when (status) {
            LoginResult.PASSWORD_EXPIRED -> {
                R.string.password_message_expired
            }
            LoginResult.PASSWORD_EMPTY -> {
                R.string.reset_password_message
            }
            else -> {
                R.string.system_alert_login_failed
            }
        }

        val errorString = getString(errorStringRes)
        val notificationBuilder = NotificationCompat.Builder(this, "autoUpload")
            .setSmallIcon(R.drawable.icon_information)
            .setContentTitle(getString(R.string.app_name))
            .setTicker(getString(R.string.app_name))
            .setStyle(NotificationCompat.BigTextStyle().bigText(errorString))
            .setContentText(errorString)
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis())
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            notificationBuilder.setFullScreenIntent(pendingIntent, true)
                .setChannelId("autoUpload")
        }else {
            notificationBuilder.setContentIntent(pendingIntent)
        }
        val upload = notificationBuilder.build()
        // Cancelling before notifying re-posts id 6789 as a new alert rather than silently
        // updating an existing one.
        manager.cancel(6789)
        manager.notify(6789, upload)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any start without this action, including a null intent, shuts the service down.
        if (intent?.action == "autoUploadAction") {
            val api = ASUSWebstorage.getApiConfig("0")
            val account = ASUSWebstorage.getOrCreateAccount(api.userid)
            // The interval is in minutes, since scheduleUpload multiplies it by 60 * 1000. A value
            // of -1 means no schedule. The one given to startAutoUpload wins over the stored one.
            val interval = intent.getLongExtra("interval", account.refreshInterval.toLong())
            scheduleUpload(interval)
        } else {
            shutdown()
        }

        // `START_STICKY` lets the system restart the service after it is killed. A restart that
        // delivers a null intent reaches the `shutdown` branch above.
        return START_STICKY
    }

    companion object
}
