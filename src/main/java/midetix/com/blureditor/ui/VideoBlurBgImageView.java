package midetix.com.blureditor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.ImageView;

import com.enrique.stackblur.c;

/**
 * Shows a blurred copy of the current video frame behind the video. The frame is grabbed at a
 * quarter of the texture's size, which keeps the blur cheap enough for the UI thread, and the
 * radius is scaled down to match. It is refreshed after each seek and once a second while playing.
 */
public class VideoBlurBgImageView extends ImageView {

    private static final int SCALE = 4;

    private final c blurer = new c();
    private MediaPlayer player;
    private TextureView textureView;
    // The effects screen starts at blur level 4, i.e. radius 20.
    private int radius = 20;

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
            if (player != null && isPlaying())
                postDelayed(this, 1000);
        }
    };

    public VideoBlurBgImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public VideoBlurBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void attachPlayer(MediaPlayer mediaPlayer, TextureView textureView) {
        this.player = mediaPlayer;
        this.textureView = textureView;
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Give the texture a moment to show the new frame.
                removeCallbacks(refresher);
                postDelayed(refresher, 200);
            }
        });
        removeCallbacks(refresher);
        post(refresher);
    }

    public void applyBlur(int radius, TextureView textureView) {
        this.radius = radius;
        this.textureView = textureView;
        refresh();
    }

    private boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            // released player
            return false;
        }
    }

    private void refresh() {
        if (textureView == null || textureView.getWidth() < SCALE || textureView.getHeight() < SCALE)
            return;
        Bitmap frame = textureView.getBitmap(textureView.getWidth() / SCALE, textureView.getHeight() / SCALE);
        if (frame == null)
            return;
        if (radius <= 0) {
            setImageBitmap(frame);
            return;
        }
        blurer.a(frame);
        setImageBitmap(blurer.a(Math.max(1, radius / SCALE)));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(refresher);
        super.onDetachedFromWindow();
    }
}
