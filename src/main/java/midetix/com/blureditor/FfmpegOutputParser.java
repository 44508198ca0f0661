/*
 * Parses ffmpeg output one line at a time as it arrives. The resolution comes from the stream line
 * containing ": Video:" and the rotation from a "rotate" metadata line. Results go into arrays the
 * caller owns, so the caller reads them after waiting on exitFlag. A later matching line
 * overwrites an earlier value.
 */
package midetix.com.blureditor;

import com.google.android.gms.analytics.HitBuilders;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import midetix.com.blureditor.util.ProcessCallback;

/**
 * Collects width, height and rotation from ffmpeg's text output into the one-element holders
 * passed in. exitFlag[0] becomes true when the process ends.
 */
class FfmpegOutputParser implements ProcessCallback {
    final BlurAreaSelectionWithPreviewActivity activity;
    final boolean[] exitFlag;
    final String[] widths;
    final String[] heights;
    final String[] rotations;

    FfmpegOutputParser(BlurAreaSelectionWithPreviewActivity activity, boolean[] exitFlag, String[] widths, String[] heights, String[] rotations) {
        this.activity = activity;
        this.exitFlag = exitFlag;
        this.widths = widths;
        this.heights = heights;
        this.rotations = rotations;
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
            // The pattern needs a comma, then digits, "x", digits; only the first match on the
            // line is used. For example, ", 1280x720" splits on "x" into width "1280" and height
            // "720".
            Pattern pattern = Pattern.compile(",\\s*[0-9]+x[0-9]+");
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                String[] resolution = matcher.group(0).split("x");
                // The comma and spaces are stripped from the width part; the height part already
                // ends at its last digit.
                widths[0] = resolution[0].replace(",", "").trim();
                heights[0] = resolution[1].trim();
            } else {
                ((BlurEditorApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Error")
                        .setAction("getSelectedAreaWithRespectToOriginalVideo:getFFMPEGResolution:Regex Failed " + line)
                        .build());
            }
        } else if (line.trim().startsWith("rotate")) {
            // A line such as "rotate : 90" yields "90". A line with no colon throws, and the
            // exception is ignored, leaving rotations[0] unchanged.
            try {
                rotations[0] = line.split(":")[1].trim();
            } catch (Exception ignored) {

            }
        }
    }
}
