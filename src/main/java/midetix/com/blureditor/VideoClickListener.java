/*
 * Opens the video at the list position captured when the row was bound; the adapter's context must
 * be the VideoGalleryActivity.
 */
package midetix.com.blureditor;

import android.view.View;

class VideoClickListener implements View.OnClickListener {
    final int position;
    final VideoListAdapter adapter;

    VideoClickListener(VideoListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ((VideoGalleryActivity) adapter.context).openVideo(position);
    }
}
