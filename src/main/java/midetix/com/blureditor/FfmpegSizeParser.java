/*
 * Collects a video's width, height and rotation from ffmpeg output lines. It writes them into
 * one-element arrays supplied by the caller, so the values outlive this callback. exitFlag[0]
 * turns true when the process ends. When a video line holds no size, an analytics error event
 * carrying that line is sent instead.
 */
package midetix.com.blureditor;

import com.google.android.gms.analytics.HitBuilders;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import midetix.com.blureditor.util.ProcessCallback;

class FfmpegSizeParser implements ProcessCallback {
    final BlurAreaSelectionWithEffectsActivity activity;
    final boolean[] exitFlag;
    final String[] widthOut;
    final String[] heightOut;
    final String[] rotationOut;

    FfmpegSizeParser(BlurAreaSelectionWithEffectsActivity activity, boolean[] exitFlag, String[] widthOut, String[] heightOut, String[] rotationOut) {
        this.activity = activity;
        this.exitFlag = exitFlag;
        this.widthOut = widthOut;
        this.heightOut = heightOut;
        this.rotationOut = rotationOut;
    }

    @Override
    public void onProcessFinished(int exitValue) {
        exitFlag[0] = true;
    }

    @Override
    public void onProcessStarted(Process process) {

    }

    @Override
    public void onOutputLine(String line) {
        if (line.contains(": Video:")) {

            // The size must follow a comma. For example, ", 1280x720 [SAR 1:1" gives width "1280"
            // and height "720". A later video line overwrites earlier values.
            Matcher dimensionMatcher = Pattern.compile(",\\s*[0-9]+x[0-9]+").matcher(line);
            if (dimensionMatcher.find()) {
                String[] dims = dimensionMatcher.group(0).split("x");
                widthOut[0] = dims[0].replace(",", "").trim();
                heightOut[0] = dims[1].trim();
            }
            else {

                ((BlurEditorApplication)activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Error")
                        .setAction("getSelectedAreaWithRespectToOriginalVideo:getFFMPEGResolution:Regex Failed "+line)
                        .build());

            }
        } else if (line.trim().startsWith("rotate")) {
            try {
                // A line such as "rotate : 90" yields "90". A rotate line without a colon throws
                // inside the try and leaves the earlier value.
                rotationOut[0] = line.split(":")[1].trim();
            } catch (Exception ex) {
            }
        }
    }
}
