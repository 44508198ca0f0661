/*
 * Binds a list of VideoItem rows to a gallery list, drawing video rows with a thumbnail, details
 * and an action button. Rows whose type is above zero are drawn as native ads from one of three
 * gallery placements held by the application. Binding an ad row also asks the application to load
 * its own placement and the next one (1 then 2, 2 then 3, 3 then 1) when either has no usable ad,
 * so ads are fetched ahead as the list scrolls. The last bound native ad is kept and unregistered
 * before another is bound.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.NativeAd;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VideoListAdapter extends BaseAdapter {
    /**
     * This is the caller's list itself, not a copy, so edits made here change the caller's list
     * too.
     */
    private ArrayList<VideoItem> items;
    private LayoutInflater inflater;
    Context context;
    /**
     * The native ad last bound to a view, unregistered at the start of each ad bind.
     */
    private Ad nativeAd;
    private String actionLabel;
    /**
     * The placement whose icon and placement id go with nativeAd.
     */
    private AdCache adHolder = null;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    public VideoListAdapter(Context ctx, ArrayList<VideoItem> data, String action) {
        super();
        context = ctx;
        items = data;
        inflater = (LayoutInflater)  context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        actionLabel = action;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return items.get(i).id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Any positive type is drawn as an ad; a positive type other than 1, 2 or 3 leaves
        // nativeAd as it was and draws that ad again.
        if(items.get(i).type > 0)
        {
            return  getAdView(i, view, viewGroup);
        }
        return getVideoView(i, view, viewGroup);
    }

    @NonNull
    private View getVideoView(int i, View view, ViewGroup viewGroup) {
        VideoItem video = items.get(i);
        // A recycled view is reused only if it has the video layout, checked by its duration text
        // view; ad and placeholder views are replaced.
        if(view == null || view.findViewById(R.id.txtDuration) == null) {
            view = inflater.inflate(R.layout.movie_list_item, viewGroup, false);
        }
        TextView txtDuration = (TextView) view.findViewById(R.id.txtDuration);
        txtDuration.setText(video.durationText);
        TextView txtTitle = (TextView) view.findViewById(R.id.txtVideoName);
        txtTitle.setText(video.title);
        TextView txtDetails = (TextView) view.findViewById(R.id.txtDetails);
        // dateModified is in seconds, so it is multiplied by 1000 for Date, which takes milliseconds.
        String details = String.format(context.getString(R.string.galleryListItemText),video.sizeText, video.resolution, dateFormat.format(new Date(video.dateModified * 1000)));
        txtDetails.setText(details);
        Button btnAction = (Button) view.findViewById(R.id.btnVideoAction);
        btnAction.setText(actionLabel);
        // Each bind creates a new listener holding this row's position, so recycled buttons open
        // the right video.
        btnAction.setOnClickListener(new VideoClickListener(this, i));
        ImageView imgQueue = (ImageView) view.findViewById(R.id.imgQueue);
        // The thumbnail is fetched from MediaStore synchronously during every bind.
        imgQueue.setImageBitmap(getThumbnail(video.id, context));
        return view;
    }

    public Bitmap getThumbnail(long id, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 keeps the full MICRO_KIND resolution with no further downscaling.
        options.inSampleSize = 1;
        return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, options);
    }

    private View getAdView(int i, View view, ViewGroup viewGroup)
    {
        // context must be an Activity whose application is the BlurEditorApplication.
        BlurEditorApplication app = (BlurEditorApplication)((Activity)context).getApplication();
        VideoItem item = items.get(i);
        try
        {
            // Failures while unregistering are ignored, so binding goes on.
            if(nativeAd != null)
                ((NativeAd)nativeAd).unregisterView();
        }
        catch(Exception e)
        {
            //ignore
        }
        if(item.type == 1)
        {
            nativeAd = app.getGallery1Ad();
            adHolder = app.getGallery1Placement();
            // getAd is null when the placement never loaded or its ad is an hour old, and either
            // case requests a fresh load.
            if(app.getGallery1Ad() == null || app.getGallery1Placement().getAd() == null) app.loadGallery1Ad();
            // Also requests the next placement, ahead of its own row.
            if(app.getGallery2Ad() == null || app.getGallery2Placement().getAd() == null) app.loadGallery2Ad();
        }
        else if(item.type == 2)
        {
            nativeAd = app.getGallery2Ad();
            adHolder = app.getGallery2Placement();
            if(app.getGallery2Ad() == null || app.getGallery2Placement().getAd() == null) app.loadGallery2Ad();
            if(app.getGallery3Ad() == null || app.getGallery3Placement().getAd() == null) app.loadGallery3Ad();
        }
        else if(item.type == 3)
        {
            nativeAd = app.getGallery3Ad();
            adHolder = app.getGallery3Placement();
            if(app.getGallery3Ad() == null || app.getGallery3Placement().getAd() == null) app.loadGallery3Ad();
            if(app.getGallery1Ad() == null || app.getGallery1Placement().getAd() == null) app.loadGallery1Ad();
        }
        if(nativeAd != null) {
            // Reuses the view only when it already has the ad layout.
            if(view == null || view.findViewById(R.id.native_ad_title) == null) {
                view = inflater.inflate(R.layout.facebook_native_ad_video_gallery_template, viewGroup, false);
            }
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            Button actionButton = (Button) view.findViewById(R.id.native_ad_call_to_action);
            actionButton.setText(((NativeAd) nativeAd).getAdCallToAction());
            TextView adTitle = (TextView) view.findViewById(R.id.native_ad_title);
            adTitle.setText(((NativeAd) nativeAd).getAdTitle());
            TextView adDescription = (TextView) view.findViewById(R.id.ad_desc);
            adDescription.setText(((NativeAd) nativeAd).getAdBody());
            // The icon is set only once the placement's icon download has finished; the
            // ad_cover_image view shows it.
            if(adHolder.iconImage != null) ((ImageView) view.findViewById(R.id.ad_cover_image)).setImageBitmap(adHolder.iconImage);
            ((NativeAd) nativeAd).registerViewForInteraction(view);
            // Sent on every bind, so an ad row that scrolls back into view is counted again.
            app.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Facebook ad action")
                    .setAction(adHolder.placementId + " shown.")
                    .build());
        }
        else {
            // With no ad available, the row becomes a placeholder inflated without a parent; it
            // lacks native_ad_title, so a later ad bind inflates a fresh view.
            view = inflater.inflate(R.layout.null_item, null);
        }
        return view;
    }

    public void removeItem(int which) {
        // Notifies at once, so the list redraws without the removed row.
        items.remove(which);
        notifyDataSetChanged();
    }

    public void addItem(int which, VideoItem item) {
        // Unlike removeItem and setVideoPath, this does not notify observers, so a redraw needs
        // notifyDataSetChanged from the caller.
        items.add(which,item);
    }
    public void setVideoPath(int which, String path) {
        VideoItem item = items.get(which);
        item.path = path;
        // The title becomes the new file's name: "/sdcard/a/clip.mp4" gives "clip.mp4".
        item.title = new File(path).getName();
        items.set(which,item);
        notifyDataSetChanged();
    }
}
