package midetix.com.blureditor;

import android.os.Looper;

import java.io.File;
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
        dir.mkdirs();
        File out = new File(dir, name);
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", out.getPath());
        return out;
    }

    static void ffmpeg(String... args) throws Exception {
        String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        command[3] = "-y";
        System.arraycopy(args, 0, command, 4, args.length);
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("ffmpeg failed: " + String.join(" ", command));
    }

    /**
     * Advances the main looper's clock in steps, giving background threads real time in between,
     * until the condition holds or the steps run out.
     */
    static boolean idleUntil(Condition condition, int steps) throws Exception {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.holds()) return true;
            Thread.sleep(30);
        }
        return condition.holds();
    }

    interface Condition {
        boolean holds() throws Exception;
    }
}
