/*
 * Collects the video resolution from ffmpeg's output lines for the crop activity. Results go into
 * single-element arrays shared with the caller: width and height strings when a stream line
 * matches, and a flag set once the process ends. A video stream line with no recognisable size is
 * reported to analytics instead.
 */
package midetix.com.blureditor;

import com.google.android.gms.analytics.HitBuilders;

import midetix.com.blureditor.util.ProcessCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FfmpegOutputListener implements ProcessCallback {
    final CropAreaSelectionWithPreviewActivity activity;
    final boolean[] exitFlag;
    final String[] widths;
    final String[] heights;

    FfmpegOutputListener(CropAreaSelectionWithPreviewActivity activity, boolean[] exitFlag, String[] widths, String[] heights) {
        this.activity = activity;
        this.exitFlag = exitFlag;
        this.widths = widths;
        this.heights = heights;
    }

    @Override
    public void onProcessFinished(int exitValue) {
        // The end of the process sets the flag, whether or not a resolution was parsed.
        exitFlag[0] = true;
    }

    @Override
    public void onProcessStarted(Process ps) {

    }

    @Override
    public void onOutputLine(String line) {
        if (line.contains(": Video:")) {
            // Matches a comma followed by a size such as ", 1280x720". Splitting on x and dropping
            // the comma gives width 1280 and height 720.
            Pattern pattern = Pattern.compile(",\\s*[0-9]+x[0-9]+");
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                // A later matching line overwrites values taken from an earlier one.
                String resSplit[] = matcher.group(0).split("x");
                widths[0] = resSplit[0].replace(",", "").trim();
                heights[0] = resSplit[1].trim();
            } else {
                ((BlurEditorApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Error")
                        .setAction("getCroppedAreaWithRespectToOriginalVideo:getFFMPEGResolution:Regex Failed " + line)
                        .build());
            }
        }
    }
}
