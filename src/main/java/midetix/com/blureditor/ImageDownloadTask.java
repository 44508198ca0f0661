/*
 * Downloads one ad image off the main thread and stores it on an AdCache, keeping the
 * application's memory counter in step. Type 1 stores the icon and type 2 the cover. After an
 * icon, if the cache wants a cover, a second task is chained for it. When the chain ends, the
 * cache is marked loaded with the ad and a fresh loadTime, and loading is cleared.
 */
package midetix.com.blureditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.facebook.ads.Ad;
import com.facebook.ads.NativeAd;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * 1 for the icon, 2 for the cover; any other value stores no bitmap and then behaves like an
     * icon step.
     */
    private int type = 0;
    final AdCache owner;
    private Ad ad = null ;

    public ImageDownloadTask(AdCache owner, int type, Ad nativeAd) {
        super();
        this.owner = owner;
        this.type = type;
        this.ad = nativeAd;
    }

    /**
     * Returns null when the connection fails or the data cannot be decoded; the connection is
     * disconnected whenever it was opened.
     */
    protected Bitmap downloadBitmap(String... param) {
        Bitmap bitmap = null;
        HttpURLConnection httpConnection = null;

        try {
            httpConnection = (HttpURLConnection) new URL(param[0])
                    .openConnection();
            httpConnection.setDoInput(true);
            httpConnection.connect();
            InputStream input = httpConnection.getInputStream();

            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException e) {
            // Log exception
            e.printStackTrace();
        } finally {
            if (httpConnection != null) httpConnection.disconnect();
        }

        return bitmap;
    }

    protected void onImageLoaded(Bitmap bitmap) {
        if(bitmap != null) {
            if(type == 1) {
                // Memory usage is tracked in KB: a 200x200 ARGB_8888 bitmap is 160000 bytes, so
                // 156 KB. The old image's share is subtracted before the new one is added.
                if(owner.iconImage != null) {
                    ((BlurEditorApplication)owner.context).addMemoryUsage(-owner.iconImage.getByteCount() / 1024);
                    owner.iconImage = null;
                }
                owner.iconImage = bitmap;
                ((BlurEditorApplication)owner.context).addMemoryUsage(owner.iconImage.getByteCount() / 1024);
            } else if(type == 2) {
                if(owner.coverImage != null) {
                    ((BlurEditorApplication)owner.context).addMemoryUsage(-owner.coverImage.getByteCount() / 1024);
                    owner.coverImage = null;
                }
                owner.coverImage = bitmap;
                ((BlurEditorApplication)owner.context).addMemoryUsage(owner.coverImage.getByteCount() / 1024);
            }
        }
        // A null bitmap still reaches this point, so a failed icon download still chains the cover
        // or finishes the load.
        if(type != 2 && owner.loadCover) {
            // load remote cover image
            try {
                String coverUrl = ((NativeAd)ad).getAdCoverImage().getUrl();
                // The chained task's onPreExecute keeps loading true, so the cache stays busy
                // until the cover step finishes.
                new ImageDownloadTask(owner, 2, ad).execute(coverUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // With loadTime set here, getAd serves this ad for the next hour and isReloadAllowed
            // holds off reloads for 15 s.
            owner.loaded = true;
            owner.ad = ad;
            owner.loadTime = (new Date()).getTime();
            owner.loading = false;
        }
    }

    @Override
    protected Bitmap doInBackground(String... param) {
        return downloadBitmap(param);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        onImageLoaded(bitmap);
    }

    @Override
    protected void onPreExecute() {
        owner.loading = true;
    }
}
