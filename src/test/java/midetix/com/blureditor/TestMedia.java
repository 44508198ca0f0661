/*
 * Runs the machine's ffmpeg and ffprobe as external processes, found on the PATH, to build test
 * clips and read them back as raw frames or stream fields; a failing ffmpeg run throws.
 * sendResultsTo stands in for result delivery that Robolectric lacks by routing a service's
 * PendingIntent results into a screen's onActivityResult. idleUntil interleaves main-looper time
 * with real sleeps, so work on other threads can progress while the tests wait. NoRotationTag is a
 * metadata shadow for clips whose rotation key has to be absent.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: clips made with the machine's ffmpeg, and time for the app's loopers.
 */
final class TestMedia {

    private TestMedia() {}

    /**
     * A test-pattern clip of the given size and length with a sine audio track.
     */
    static File makeVideo(File dir, String name, int width, int height, double seconds) throws Exception {
        // The folder is created first, since external storage may not have it yet; -shortest ends
        // the file with the shorter of the two inputs.
        dir.mkdirs();
        File out = new File(dir, name);
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", out.getPath());
        return out;
    }

    static void ffmpeg(String... args) throws Exception {
        // Prepends "ffmpeg -v error -y", so ffmpeg("-i", "a", "b") runs "ffmpeg -v error -y -i a
        // b": only errors are printed, and outputs are overwritten without asking.
        String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        command[3] = "-y";
        System.arraycopy(args, 0, command, 4, args.length);
        // inheritIO sends ffmpeg's messages to the test's own console; waitFor blocks until the
        // process exits.
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("ffmpeg failed: " + String.join(" ", command));
    }

    /**
     * ffprobe's answer on the first video stream, fields joined with x (e.g. "320x240").
     */
    static String ffprobe(File f, String entries) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entries,
                "-of", "csv=p=0:s=x", f.getPath()).start();
        // stdout is read to its end before waitFor, so the process is not left waiting on a full
        // pipe.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    /**
     * One frame at time t, as raw rgb24.
     */
    static byte[] frame(File f, double t) throws Exception {
        File raw = File.createTempFile("frame", ".rgb");
        // -ss placed before -i seeks in the input; the raw file holds width×height×3 bytes, e.g.
        // 1555200 for a 960x540 frame.
        ffmpeg("-ss", "" + t, "-i", f.getPath(), "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", raw.getPath());
        return Files.readAllBytes(raw.toPath());
    }

    /**
     * Robolectric does not back createPendingResult, so the host's part is played here: the
     * service's results reach the screen as Android delivers them (pause, onActivityResult,
     * resume); afterEach, if given, runs after each one. Returns the service intent.
     */
    static Intent sendResultsTo(final ActivityController<? extends Activity> screen, final Runnable afterEach, Intent service) {
        Context app = RuntimeEnvironment.getApplication();
        // A new action for each call, so each screen's results reach only the receiver made for
        // it.
        String relay = "relay" + System.nanoTime();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                // Results that arrive after the screen has begun finishing, e.g. once an export
                // was stopped, are dropped.
                if (screen.get().isFinishing()) return;
                screen.pause();
                // getResultCode is the code the service sent with the PendingIntent; it is passed
                // on with the data under the service's request code.
                shadowOf(screen.get()).callOnActivityResult(BlurVideoService.resultRequestCode, getResultCode(), data);
                screen.resume();
                if (afterEach != null) afterEach.run();
            }
        }, new IntentFilter(relay));
        // FLAG_MUTABLE lets the sender fill in result data when it sends; the intent returned is
        // the service intent itself, with the extra added.
        return service.putExtra("pending_result", PendingIntent.getBroadcast(app, 0, new Intent(relay), PendingIntent.FLAG_MUTABLE));
    }

    /**
     * Advances the main looper's clock in steps, giving background threads real time in between,
     * until the condition holds or the steps run out.
     */
    static boolean idleUntil(Condition condition, int steps) throws Exception {
        for (int i = 0; i < steps; i++) {
            // Each step is 100 ms of looper time, then 30 ms of real sleep; 10 steps give 1 s of
            // looper time and at least 0.3 s of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.holds()) return true;
            Thread.sleep(30);
        }
        // One last check after the final sleep, so a condition met during that sleep still counts.
        return condition.holds();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** The platform's metadata for files that carry no rotation tag. */
    @Implements(MediaMetadataRetriever.class)
    public static class NoRotationTag extends ShadowMediaMetadataRetriever {
        @Implementation
        protected String extractMetadata(int key) {
            // Only the rotation key gets null; every other key goes to the metadata registered
            // with the parent shadow.
            return key == MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION ? null : super.extractMetadata(key);
        }
    }
}
