package midetix.com.blureditor;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

import midetix.com.blureditor.ui.PlayerControls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player screen opened on a file:// clip, as the app's own "play with" row opens it: a touch
 * shows the control bar, which pauses, resumes and seeks the video, then hides itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {

    /** These screens read the licence status into a static: leave it unread for the next test. */
    @After
    public void forgetStatus() {
        // Reset after each test, since the static would otherwise carry this test's value into the
        // next.
        BlurEditorApplication.cachedStatus = -3;
    }

    @Test
    public void touchShowsControlsThatPauseResumeAndSeek() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = TestMedia.makeVideo(app.getCacheDir(), "play.mp4", 320, 240, 3);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(clip), "video/*")
                .setClass(app, VideoPlayerActivity.class);
        ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class, view).setup();
        VideoPlayerActivity player = screen.get();
        VideoView video = player.findViewById(R.id.videoView);
        ShadowVideoView shadowVideo = shadowOf(video);
        assertEquals(Uri.fromFile(clip).toString(), shadowVideo.getVideoURIString());
        // The host's part: the media framework has prepared the 3 s clip.
        shadowVideo.setDuration(3000);
        // Only after the prepared callback does the screen start the video.
        shadowVideo.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(video.isPlaying());

        // The controls are the second child of the video container.
        PlayerControls controls = (PlayerControls) ((ViewGroup) player.findViewById(R.id.videoSurfaceContainer)).getChildAt(1);
        assertEquals(View.GONE, controls.getVisibility());
        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(View.VISIBLE, controls.getVisibility());
        // The 3000 ms duration is shown in the fourth child as "00:03".
        assertEquals("00:03", ((TextView) controls.getChildAt(3)).getText().toString());

        View playPause = controls.getChildAt(0);
        playPause.performClick();
        assertFalse(video.isPlaying());
        playPause.performClick();
        assertTrue(video.isPlaying());

        // Tap three quarters along the laid-out seek bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SeekBar bar = (SeekBar) controls.getChildAt(2);
        // The track lies between the paddings: with left padding 10, width 330 and right padding
        // 10, x is 10 + 310 * 0.75 = 242.5.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.75f;
        t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        // Three quarters of 3000 ms is 2250; the 60 ms tolerance absorbs the rounding of the touch
        // to a bar position.
        assertEquals(2250, video.getCurrentPosition(), 60);
        // 2250 ms shows as "00:02", whole seconds with the remainder dropped.
        assertEquals("00:02", ((TextView) controls.getChildAt(1)).getText().toString());

        // After a little over three idle seconds with no touch, the bar hides itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(View.GONE, controls.getVisibility());

        // Paused, then the device turns: once the video is ready again it stays paused there.
        playPause.performClick();
        // recreate() stands in for turning the device, and a new VideoView is found in the new
        // layout.
        video = screen.recreate().get().findViewById(R.id.videoView);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertFalse(video.isPlaying());
        // The paused position survives recreation, within the same tolerance as the seek.
        assertEquals(2250, video.getCurrentPosition(), 60);
    }
}
