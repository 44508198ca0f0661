/*
 * Runs once after the gallery's first layout to place list ads between video entries. It measures
 * the list height and unregisters itself. When no processing placement is set it falls back to the
 * AdMob banner; otherwise it inserts a header item and one ad item per extra page of videos into
 * the list adapter. Any exception also falls back to the banner and is reported to analytics.
 */
package midetix.com.blureditor;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;

class GalleryLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final VideoGalleryActivity activity;
    GalleryLayoutListener(VideoGalleryActivity act)
    {
        activity=act;
    }

    public void onGlobalLayout() {
        // Ensure that we only get called back once:
        try
        {
            // The list height is only known after layout has measured it, which is why this work
            // waits for a global layout pass.
            int height=activity.findViewById(R.id.lstGallery).getHeight();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                activity.findViewById(R.id.tvHeader).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            else
                activity.findViewById(R.id.tvHeader).getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // With all three placements null, no items are inserted and only the banner is
                    // loaded.
                    if(((BlurEditorApplication) activity.getApplication()).getProcessing1Placement()==null &&
                            ((BlurEditorApplication) activity.getApplication()).getProcessing2Placement()==null &&
                            ((BlurEditorApplication) activity.getApplication()).getProcessing3Placement()==null )
                        activity.loadAdMobBanner();
                    else {

                // Counts how many rows of ad height plus divider fit in the list. For example,
                // 1000 px over (180 + 20) px gives 5. A result of 0 makes the modulo below throw
                // ArithmeticException, which the catch turns into the banner fallback.
                int itemcount=height/(activity.getResources().getDimensionPixelSize(R.dimen.movie_list_ad_height)+
                        activity.getResources().getDimensionPixelSize(R.dimen.movies_list_divider_height));

                if(activity.videos.size()>0) {
                    // Ceiling division of the video count, taken before the header is added. For
                    // example, 12 videos with itemcount 5 give 3 pages.
                    int pages = activity.videos.size() % itemcount == 0 ? activity.videos.size() / itemcount : activity.videos.size() / itemcount + 1;
                    VideoItem header=new VideoItem();
                    header.type=1;
                    // The type 1 item goes first as the header; pages was computed before this
                    // insert, so the header is not counted.
                    activity.videos.add(0,header);

                    // adtype cycles 2, 3, 1, 2, and so on, so successive ad slots rotate through
                    // the three types.
                    int adtype=2;
                    for (int k = 0; k < pages; k++) {

                        // Page 0 gets no ad. Page k's ad goes at k*itemcount+k, where the +k skips
                        // the header and the k-1 ads already inserted. With itemcount 5, the ads
                        // land at 6 and 12.
                        if (k != 0) {
                            VideoItem item=new VideoItem();
                            item.type=adtype;
                            if(adtype==3)
                                adtype=1;
                            else
                                adtype=adtype+1;
                            // If that index does not fall below videos.size()+k, the ad is placed
                            // at videos.size()-1 instead.
                            if((k*itemcount)<(activity.videos.size()+k)) {

                                ((VideoListAdapter)((ListView)activity.findViewById(R.id.lstGallery)).getAdapter()).addItem(k*itemcount+k,item);
                            }
                            else
                                ((VideoListAdapter)((ListView)activity.findViewById(R.id.lstGallery)).getAdapter()).addItem(activity.videos.size()-1,item);
                        }
                    }

                    ((VideoListAdapter)((ListView)activity.findViewById(R.id.lstGallery)).getAdapter()).notifyDataSetChanged();


                }
                    }
        }
        catch (Exception ex)
        {

            ((BlurEditorApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("AD")
                    .setAction("Video gallery page error ("+ex.toString()+") occurred while loading facebook list ads,showing fallback ads.")
                    .build());
            // Reached on any exception in the block above, including one thrown before this
            // listener was unregistered.
            activity.loadAdMobBanner();
        }
    }
}
