/*
 * Keeps the media seek bar and elapsed-time label in step with playback. It does this by reposting
 * itself every 100 ms while the video plays.
 */
package midetix.com.blureditor;

import android.widget.SeekBar;
import android.widget.TextView;

class ProgressUpdater implements Runnable
{
    final BlurAreaSelectionWithEffectsActivity activity;
    ProgressUpdater( final BlurAreaSelectionWithEffectsActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // The seek bar and label are updated only while the seek bar is in the current layout.
        if(activity.findViewById(R.id.mediaSeekBar)!=null)
        {
            ( (SeekBar) activity.findViewById( R.id.mediaSeekBar ) ).setProgress( activity.getCurrentPosition() );
            ( (TextView) activity.findViewById( R.id.txtVideoProgress ) ).setText( activity.formatTime( activity.getCurrentPosition() ) );
        }
        // Reposting activity.seekBarRunnable creates the loop, which stops on the first run after
        // playback stops.
        if(activity.isVideoPlaying())
            activity.findViewById(R.id.mediaSeekBar).postDelayed( activity.seekBarRunnable, 100 );
    }
}
