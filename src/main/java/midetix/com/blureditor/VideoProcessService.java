/*
 * Base class for IntentService jobs that run ffmpeg and report back through a PendingIntent.
 * FfmpegOutputHandler writes parsed output into the fields here: duration, stream ids, mappings,
 * bitrates and status. StopConversionReceiver reads and resets them when a stop broadcast arrives.
 * Helpers here pick a free output file name, post an ongoing progress notification, manage one
 * shared partial wake lock and rescan files for the media index. pendingResult gets code 2 for
 * progress and code 3 for start and stop messages. Subclasses supply the notification title and
 * text and decide which output lines are known errors.
 */
package midetix.com.blureditor;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.PowerManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import midetix.com.blureditor.util.ShareUtils;

import java.io.File;
import java.util.Date;

public abstract class VideoProcessService extends IntentService {
    protected String outputFilePath;
    protected String videoStreamId;
    protected String audioStreamId;
    protected int lastExitValue = -1;
    /**
     * Holds every ffmpeg output line, each followed by the platform line separator, as appended by
     * FfmpegOutputHandler.
     */
    protected StringBuilder outputLog = null;
    /**
     * Input length in seconds. It is 0 until parsed, and progress is computed only once it is
     * above 0.
     */
    protected double duration = 0;
    protected int errorCode = 0;
    /**
     * Target for code 2 progress and code 3 start and stop messages.
     */
    PendingIntent pendingResult = null;
    protected FfmpegOutputHandler outputHandler = null;
    protected String videoCodec="";
    protected String audioCodec="copy";
    /**
     * Bitrates are empty until found and then end in "k", for example "2500k". Being empty is also
     * what lets parsing try again on later lines.
     */
    protected String videoBitrate="";
    protected String audioBitrate="";
    /**
     * Text left after the "Stream #x -> #x" part of the mapping line. Empty means not yet found.
     */
    protected String videoStreamMapping="";
    protected String audioStreamMapping="";
    protected boolean debugLogging = false;
    protected volatile int passCount = 0;
    /**
     * Stays 0 until an ffmpeg message is recognised. Several of the handler's choices depend on
     * the previous value, and the stop receiver sets -1.
     */
    protected volatile int status = 0;
    /**
     * 0 until the first progress notification. After that it is the notification's shown time, and
     * that change is what makes "conversion_started" go out only once.
     */
    protected long startTime = 0;
    protected String stopAction = "com.fnzstudio.blurvideo.exitffmpg";
    protected BroadcastReceiver stopReceiver = new StopConversionReceiver(this);
    /**
     * Non-null only between the handler's start and finish callbacks, unless the stop receiver
     * clears it first.
     */
    Process ffmpegProcess = null;
    /**
     * Static, so all service instances share one lock. The synchronized getter creates it at most
     * once until releaseWakeLock clears it.
     */
    private volatile static PowerManager.WakeLock wakeLock = null;


    public VideoProcessService(String name) {
        super(name);
        outputLog = new StringBuilder();
    }

    /**
     * The lock is reference counted, so each acquire needs its own release before the lock is
     * actually let go.
     */
    protected static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            //lazy loading: first call, create wakeLock via PowerManager.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "midetix.com.videocrop.video_process_service");
            wakeLock.setReferenceCounted(true);
        }
        return wakeLock;

    }

    /**
     * Bumps a trailing digit until no file exists at outputFilePath, and points outputFilePath at each
     * candidate. For example "clip.mp4" gives "clip1.mp4", "clip1.mp4" gives "clip2.mp4" and
     * "clip9" gives "clip10". If outputFilePath does not exist at the start, outputFile is returned
     * unchanged.
     */
    protected File getUniqueOutputFile(String destFolder, File outputFile) {
        while (new File(outputFilePath).exists()) {
            try {
                // Works on the name after the last slash. A name with no dot gets an empty
                // extension.
                String sourceFileName = outputFilePath.substring(outputFilePath.lastIndexOf("/") + 1);
                String extension="";
                if (sourceFileName.contains(".")) {
                    extension = sourceFileName.substring(
                            sourceFileName.lastIndexOf("."), sourceFileName.length());
                    sourceFileName = sourceFileName.substring(0, sourceFileName.lastIndexOf("."));
                }
                // lastChar stays 0 when the name ends in a non-digit or in 0, and then 1 is
                // appended instead of replacing a digit, so "clip0" becomes "clip01".
                int lastChar = 0;
                try {
                    lastChar = Integer.parseInt(String.valueOf(sourceFileName.charAt(sourceFileName.length() - 1)));
                } catch (Exception ex) {
                }
                sourceFileName = sourceFileName.substring(0, lastChar == 0 ? sourceFileName.length() : sourceFileName.length() - 1) +
                        (lastChar + 1);
                outputFile = new File(destFolder, sourceFileName + extension);
                outputFilePath = outputFile.getAbsolutePath();
            } catch (Exception ex) {
                break;
            }
        }
        return outputFile;
    }

    public abstract String getContentText();

    /**
     * String.replace changes every ".webm" in the path, not only the extension. For example,
     * "clip.webm" becomes "clip.mp4".
     */
    protected String toMp4Path(File outputFile) {
        return outputFile.getAbsolutePath().replace(".webm", ".mp4");
    }

    /**
     * Progress is a percentage sent with code 2. Nothing is sent or shown while pendingResult is
     * null.
     */
    protected void publishProgress(double progress) {

        Intent output = new Intent();
        output.putExtra("RESULT", progress);
        try {
            if (pendingResult != null) {
                showProgressNotification((int) progress);
                pendingResult.send(this, 2, output);
            }
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reached only from publishProgress after pendingResult was checked for null, and the code 3
     * send below depends on that check.
     */
    protected void showProgressNotification(int progress) {

        // The first call fixes startTime and announces the start once. resetState zeroes
        // startTime, so the next run announces again.
        if (startTime == 0) {
            startTime = (new Date()).getTime();

            Intent output = new Intent();
            output.putExtra("RESULT", "conversion_started");
            try {
                pendingResult.send(this, 3, output);
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }

        Intent notificationIntent = new Intent(this,
                NotificationActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                123422230, notificationIntent, 0);

        // setOnlyAlertOnce plays the sound only on the first notify for this id, not on every
        // progress update. setOngoing keeps the user from swiping the notification away.
        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(getNotificationTitle())
                .setContentText(getContentText())
                .setSmallIcon(R.drawable.notification_icon)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent).setOngoing(true).setWhen(startTime)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_NOTIFICATION)
                .setOnlyAlertOnce(true)
                .setProgress(100, progress, false).build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id as cancelNotification, so each update replaces the previous one and the
        // cancel removes it.
        notificationManager.notify(698320, notification);
    }

    public abstract String getNotificationTitle();

    public abstract boolean isKnownError(String outputLine);

    /**
     * updateStatusFromLine passes true, so the result there depends only on the audio mapping
     * mentioning "aac".
     */
    protected boolean canCopyAudio(boolean inRegexFound) {
        return inRegexFound && audioStreamMapping.contains("aac");
    }

    /**
     * Reads the single character after "Stream #0:" as the index. For example, "    Stream
     * #0:1(und): Video: h264" gives "#0:1". A line that starts directly with "Stream #0:" gets
     * "#0:0".
     */
    protected boolean parseVideoStream(String line) {
        boolean vsMatch=false;
        if (line.contains("Stream #0:") && line.contains("Video:")) {
            if (line.indexOf("Stream #0:") > 0)
                videoStreamId = "#0:"+line.substring(line.indexOf("Stream #0:") + ("Stream #0:").length(), line.indexOf("Stream #0:") + ("Stream #0:").length() + 1);
            else
                videoStreamId = "#0:0";
            vsMatch = true;
        }
        return vsMatch;
    }

    /**
     * Uses the same single-character rule as parseVideoStream, but an unindented line falls back
     * to "#0:1".
     */
    protected boolean parseAudioStream(String line) {
        boolean asMatch=false;
        if (line.contains("Stream #0:") && line.contains("Audio:")) {
            if (line.indexOf("Stream #0:") > 0)
                audioStreamId = "#0:"+line.substring(line.indexOf("Stream #0:") + ("Stream #0:").length(), line.indexOf("Stream #0:") + ("Stream #0:").length() + 1);
            else
                audioStreamId = "#0:1";
            asMatch = true;
        }
        return asMatch;
    }

    /**
     * Each registration needs a matching unregisterStopReceiver call before the service is
     * destroyed, or the platform reports a leaked receiver.
     */
    protected void registerStopReceiver() {

        IntentFilter stopFilter = new IntentFilter();
        stopFilter.addAction(stopAction);
        registerReceiver(stopReceiver, stopFilter);
    }

    protected void unregisterStopReceiver() {
        unregisterReceiver(stopReceiver);
    }

    /**
     * Returns the name after the last slash of outputPath, while the scan uses outputFile's
     * absolute path.
     */
    protected String registerOutputFile(String outputPath, File outputFile) {
        String name = outputPath.substring(outputPath.lastIndexOf("/") + 1);
        //Register output file with Android OS
        ShareUtils.scanMedia(getApplicationContext(), new String[]{outputFile.getAbsolutePath()});

        return name;
    }

    protected void releaseWakeLock() {

        // getWakeLock creates a fresh, unheld lock when none exists, and in that case nothing is
        // released.
        PowerManager.WakeLock wl = getWakeLock(getApplicationContext());
        // Releases only when held. Clearing the static field once no acquire is left makes the
        // next getWakeLock create a new lock.
        if (wl.isHeld()) {
            try {
                wl.release();
                if (!wl.isHeld())
                    wakeLock = null;
            } catch (Exception ex) {
                Log.e(getClass().getSimpleName(), "Exception when releasing wakelock", ex);
            }
        }
    }

    protected void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

// I am using hard-coded notification Id here.
        notificationManager.cancel(698320);
    }

    /**
     * Handles an encoder error that names the audio stream. It sets 2 when aac audio can be copied
     * and status is below 2, or when status is 4, and 10 otherwise. Lines for any other stream
     * also get 10.
     */
    protected void updateStatusFromLine(String line) {
        if (line.contains(audioStreamId)) {
            if ((canCopyAudio(true) && status < 2) || status==4)
                status = 2;
            else
                status = 10;
        } else
            status = 10;
    }

    protected void deleteOutputFile() {
        try {
            // On any failure only outputFilePath itself is rescanned. Otherwise the containing folder
            // is rescanned so the media index drops the deleted file.
            File outputFile = new File(outputFilePath);
            outputFile.delete();
            // For example, "/sdcard/out/clip.mp4" gives the folder "/sdcard/out".
            String outputFolder = outputFile.getAbsolutePath().substring(0, outputFile.getAbsolutePath().lastIndexOf("/"));

            ShareUtils.scanMedia(getApplicationContext(), new String[]{new File(outputFolder).getAbsolutePath()});
        } catch (Exception ex) {
            ShareUtils.scanMedia(getApplicationContext(), new String[]{outputFilePath});
        }
    }
}
