/*
 * A VideoView that measures itself to keep the video's aspect ratio inside the space its parent
 * allows. The video size comes either from setVideoSize or from the file's metadata in
 * setVideoURI, where width and height are swapped for quarter-turned video. onMeasure then shrinks
 * one dimension so the ratio matches that size.
 */
package midetix.com.blureditor;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView
{
	private int videoWidth;
	private int videoHeight;
	private int videoRotation = 0;

	public FullScreenVideoView(Context context)
	{
		super(context);
	}

	public FullScreenVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FullScreenVideoView(Context context, AttributeSet attrs,	int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setVideoSize(int width, int height)
	{
		this.videoWidth = width;
		this.videoHeight = height;

		Log.i("@@@av", "setVideoSize" + width + "x" + height);
	}

	/**
	 * A zero or negative side means the size is unknown, and onMeasure then skips aspect
	 * correction.
	 */
	public boolean hasVideoSize()
	{
		return this.videoWidth > 0 && this.videoHeight > 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Log.i("@@@av", "onMeasure widthMeasureSpec:"+widthMeasureSpec+",heightMeasureSpec:"+heightMeasureSpec);

		// getDefaultSize uses the spec's size under AT_MOST or EXACTLY and the video size only
		// when the spec is UNSPECIFIED.
		int finalWidth = getDefaultSize(this.videoWidth, widthMeasureSpec);
		int finalHeight = getDefaultSize(this.videoHeight, heightMeasureSpec);

		// Padding is removed before fitting, so the measured size is the padded area.
		finalWidth -= this.getPaddingLeft() + this.getPaddingRight();
		finalHeight -= this.getPaddingTop() + this.getPaddingBottom();

		if (this.videoWidth > 0 && this.videoHeight > 0)
		{
			// Compares the two ratios by cross-multiplying, which avoids division. For a 1920x1080
			// video in 1000x1000, 1920000 > 1080000, so the height becomes 1080 * 1000 / 1920 =
			// 562.
			if (this.videoWidth * finalHeight > this.videoHeight * finalWidth)
			{
				Log.i("@@@av", "video too tall, correcting");
				finalHeight = this.videoHeight * finalWidth / this.videoWidth;
			}
			else if (this.videoWidth * finalHeight < this.videoHeight * finalWidth)
			{
				Log.i("@@@av", "video too wide, correcting");
				finalWidth = this.videoWidth * finalHeight / this.videoHeight;
			}
			else
			{
				Log.i("@@@av", "aspect ratio is correct: " + finalWidth + "/" + finalHeight + "="	+ this.videoWidth + "/" + this.videoHeight);
			}
		}

		Log.i("@@@av", "setting size: " + finalWidth + "x" + finalHeight);

		this.setMeasuredDimension(finalWidth, finalHeight);
	}

	@Override
	public void setVideoURI(Uri uri)
	{
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		try
		{
			metaRetriever.setDataSource(this.getContext(), uri);

			// The rotation key needs API 17, and a file with no rotation tag is stored as shown. On
			// older devices, or when the size is missing and parsing throws, the previous size is kept.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				// A tag value such as 45 falls into neither branch below, which leaves the size
				// unchanged.
				String rotation = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
				this.videoRotation = rotation == null ? 0 : Integer.parseInt(rotation);

				if (this.videoRotation % 180 == 0)
				{
					this.videoWidth = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
					this.videoHeight = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				}
				else if (this.videoRotation % 90 == 0)
				{
					// Quarter-turned video: swap width and height
					this.videoWidth = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
					this.videoHeight = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				}
			}
		}
		catch (Exception ex) {
		}
		finally
		{
			// Released on every path, also when reading failed.
			try
			{
				metaRetriever.release();
			}
			catch (Exception ex)
			{
			}
		}

		// Metadata is read first so the size fields hold the new video's dimensions by the time
		// the base class takes the URI.
		super.setVideoURI(uri);
	}
}
