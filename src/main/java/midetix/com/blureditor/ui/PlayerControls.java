package midetix.com.blureditor.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The video player's control bar: play/pause, elapsed time, seek bar and total time. show() makes
 * it visible for 3 seconds, after which it hides and tells the player.
 */
public class PlayerControls extends LinearLayout {

    private VideoControl player;
    private final ImageButton playPause;
    private final TextView elapsed;
    private final SeekBar seekBar;
    private final TextView total;
    private boolean dragging;

    private final Runnable hider = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
            player.onControlsHidden();
        }
    };

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            if (getVisibility() == View.VISIBLE) {
                if (!dragging)
                    update();
                postDelayed(this, 500);
            }
        }
    };

    public PlayerControls(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.argb(160, 0, 0, 0));
        setVisibility(View.GONE);

        playPause = new ImageButton(context);
        playPause.setBackgroundColor(Color.TRANSPARENT);
        playPause.setImageResource(android.R.drawable.ic_media_play);
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying())
                    player.pausePlayback();
                else
                    player.startPlayback();
                show();
            }
        });

        elapsed = createTimeText(context);
        total = createTimeText(context);

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    player.seekTo(progress);
                    elapsed.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                removeCallbacks(hider);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                show();
            }
        });

        addView(playPause, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(elapsed, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(total, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView createTimeText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setPadding(8, 0, 8, 0);
        text.setText(formatTime(0));
        return text;
    }

    private static String formatTime(int millis) {
        int seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void setMediaPlayer(VideoControl player) {
        this.player = player;
    }

    /**
     * Adds the bar along the anchor's bottom edge, moving it from any earlier anchor.
     */
    public void setAnchorView(FrameLayout anchor) {
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
        anchor.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void show() {
        if (player == null)
            return;
        setVisibility(View.VISIBLE);
        update();
        removeCallbacks(updater);
        postDelayed(updater, 500);
        removeCallbacks(hider);
        postDelayed(hider, 3000);
    }

    private void update() {
        int duration = Math.max(0, player.getDuration());
        int position = player.getCurrentPosition();
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        elapsed.setText(formatTime(position));
        total.setText(formatTime(duration));
        playPause.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }
}
