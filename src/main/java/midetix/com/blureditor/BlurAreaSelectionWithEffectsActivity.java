package midetix.com.blureditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.analytics.HitBuilders;

import midetix.com.blureditor.ui.VideoBlurBgImageView;
import midetix.com.blureditor.util.BitmapDecoder;
import midetix.com.blureditor.util.ShareUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class BlurAreaSelectionWithEffectsActivity extends Activity implements TextureView.SurfaceTextureListener {

    /**
     * Surface target for the video. onCreate shrinks it to 1x1 before the surface exists, and its
     * laid-out width or height later gives the size of the side strips next to the video.
     */
    TextureView textureView;
    /**
     * Created in openVideo, released and set to null in onSurfaceTextureDestroyed, and released
     * again in onDestroy; null before the surface is available.
     */
    MediaPlayer mediaPlayer;
    /**
     * Side in pixels of the square preview frame that onActivityResult uses to work out how much
     * room is left for the side strips.
     */
    private final int previewSize =720;
    /**
     * Video rotation in degrees; 90 or 270 makes putBlurExtras use videoHeight as the displayed
     * width.
     */
    int videoRotation;
    /**
     * Only created when the intent carries extras, so onPreviewReady dismisses it inside a try
     * that absorbs a null.
     */
    ProgressDialog progressDialog;
    /**
     * Built once on first use by showGoProDialog and reused for every later showing.
     */
    Dialog proDialog =null;

    /**
     * Height greater than width marks a portrait video, which puts the strips on the left and
     * right; otherwise they go on the top and bottom.
     */
    protected int videoWidth =0;
    protected int videoHeight =0;
    /**
     * Raw resource ids of the first and second effect image; -1 means none, and a right id of -1
     * means a single full-frame effect.
     */
    int leftEffectRes =-1;
    int rightEffectRes =-1;
    /**
     * Base strength that computeChromaPower multiplies by a size step; kept across instance state.
     */
    int blurIntensity =4;
    /**
     * Alpha of the effect layer, 0 to 255; -1 means not chosen yet, so only the first effect
     * selection sets it.
     */
    int transparency =-1;
    long lastGestureTime=0;

    /**
     * Playback position in milliseconds taken in onPause. onPreviewReady only autoplays while it
     * is 0, and onResume clears it once used.
     */
    private int resumePosition;
    private boolean wasPlayingBeforeResume=false;
    /**
     * Only saved to and restored from instance state in this class.
     */
    private int blurAreaType=0;
    /**
     * Gate for every playback wrapper; onSurfaceTextureDestroyed clears it when the player goes
     * away.
     */
    boolean mediaPrepared=false;
    /**
     * Set when play is requested before the player is ready, so the start can happen once it is
     * prepared.
     */
    boolean playWhenReady=false;
    /**
     * Seek target in milliseconds kept while the player is not prepared.
     */
    long pendingSeekPosition =0;

    /**
     * Convert the millisecond values into proper time string
     *
     * @param millis values to be converted
     * @return string representation of the provided time value.
     */
    String formatTime(long millis)
    {
        String output;

        // Zero, negative and sub-second values all give "00:00", because the seconds part
        // truncates to 0.
        if(millis>0)
        {
            // Each unit is taken off before the next is read. 3,725,000 ms gives hours 1, leaving
            // 125,000; minutes 2, leaving 5,000; seconds 5, so "01:02:05".
            long hours=TimeUnit.MILLISECONDS.toHours(millis);
            long remaining=millis-TimeUnit.HOURS.toMillis(hours);
            long minutes=TimeUnit.MILLISECONDS.toMinutes(remaining);
            remaining -=TimeUnit.MINUTES.toMillis(minutes);
            long seconds=TimeUnit.MILLISECONDS.toSeconds(remaining);

            // The hours field only shows for an hour or more; 65,000 ms gives "01:05".
            if(hours>0)
            {
                output=String.format("%02d:%02d:%02d", hours, minutes, seconds);
            } else
            {
                output=String.format("%02d:%02d", minutes, seconds);
            }

        } else
        {
            output=String.format("%02d:%02d", 0, 0);
        }
        return output;
    }

    /**
     * Opens the path of the "selectedVideo" extra, prepares the player on the calling thread, then
     * points its output at the surface. Any failure is passed to the same error listener the
     * player uses, with MEDIA_ERROR_IO as the extra code.
     */
    private void openVideo(SurfaceTexture surface) {
        try
        {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(((VideoItem)getIntent().getSerializableExtra("selectedVideo")).path);
            mediaPlayer.setOnPreparedListener(new VideoPreparedListener3(this));
            mediaPlayer.setOnCompletionListener(new VideoCompletionListener4(this));
            mediaPlayer.setOnErrorListener(new VideoErrorListener4(this));
        }catch (Exception ex)
        {
            ex.printStackTrace();
            // A video that cannot be opened ends in the preview error dialog, as a player error does.
            new VideoErrorListener4(this).onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }
        try {
            // prepare() blocks until the source is ready; an IOException here ends setup before a
            // surface is attached.
            mediaPlayer.prepare();
        } catch (IOException e1) {
            e1.printStackTrace();
            new VideoErrorListener4(this).onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }
        // The surface is attached only after a successful prepare, so a failed video never draws
        // onto the texture.
        mediaPlayer.setSurface(new Surface(surface));
    }

    /**
     * Displays ad that is loaded by the {@link BlurEditorApplication} class
     */
    private void setupFacebookAd() {
        // Fills the ad container only when the application holds a loaded editing-page ad and the
        // layout has the container; otherwise it only logs a failure, and only for users who are
        // not ad-free.
        if (((BlurEditorApplication) getApplication()).getEditingPageAd() != null && findViewById(R.id.face_book_native_ad) != null) {


            // Screens of at least 600dp smallest width use the large layout; its height is set to
            // WRAP_CONTENT so the container, otherwise kept hidden, becomes visible.
            if(getResources().getConfiguration().smallestScreenWidthDp >=600) {//load large ad for large screen devices
                findViewById(R.id.face_book_native_ad_large).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                Button btnCallToAction = (Button) findViewById(R.id.face_book_native_ad_large).findViewById(R.id.native_ad_call_to_action);
                btnCallToAction.setCompoundDrawables(null, null, null, null);
                TextView tvHeader = (TextView) findViewById(R.id.face_book_native_ad_large).findViewById(R.id.native_ad_title);
                TextView tvDesc = (TextView) findViewById(R.id.face_book_native_ad_large).findViewById(R.id.ad_desc);
                ImageView adIcon = (ImageView) findViewById(R.id.face_book_native_ad_large).findViewById(R.id.ad_cover_image);

                btnCallToAction.setText(((NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd()).getAdCallToAction());
                tvHeader.setText(((NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd()).getAdTitle());
                tvDesc.setText(((NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd()).getAdBody());
                // A cover image already cached on the placement is shown directly; otherwise the
                // ad's icon is downloaded into the same view.
                if (((BlurEditorApplication) getApplication()).getEditingPagePlacement().coverImage != null) {
                    adIcon.setImageBitmap(((BlurEditorApplication) getApplication()).getEditingPagePlacement().coverImage);
                } else {
                    NativeAd.downloadAndDisplayImage(((NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd()).getAdIcon(), adIcon);
                }
                ((NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd()).registerViewForInteraction(findViewById(R.id.face_book_native_ad_large));
            }
            else// load small ad for small screen devices
            {
                // Small-screen branch: same fields as the large one, plus an AdChoices view and a
                // tracker event for the shown ad.
                findViewById(R.id.face_book_native_ad_small).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                TextView tvHeader = (TextView) findViewById(R.id.face_book_native_ad_small).findViewById(R.id.native_ad_title);
                TextView tvDesc = (TextView) findViewById(R.id.face_book_native_ad_small).findViewById(R.id.ad_desc);
                ImageView adIcon = (ImageView) findViewById(R.id.face_book_native_ad_small).findViewById(R.id.ad_icon);

                ((Button)findViewById(R.id.face_book_native_ad_small).findViewById(R.id.native_ad_call_to_action)).setText(((NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd()).getAdCallToAction());
                tvHeader.setText(((NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd()).getAdTitle());
                tvDesc.setText(((NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd()).getAdBody());
                if (((BlurEditorApplication) getApplication()).getEditingPagePlacement().coverImage != null) {
                    adIcon.setImageBitmap(((BlurEditorApplication) getApplication()).getEditingPagePlacement().coverImage);
                } else {
                    NativeAd.downloadAndDisplayImage(((NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd()).getAdIcon(), adIcon);
                }

                LinearLayout choiseLayout= (LinearLayout) findViewById(R.id.face_book_native_ad_small).findViewById(R.id.native_adchoicesView);
                // The AdChoices view is added only when the holder is empty, so calling this again
                // does not stack a second copy.
                if(choiseLayout.getChildCount()==0)
                {
                    AdChoicesView adChoicesView = new AdChoicesView(this, (NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd(), true);
                    choiseLayout.addView(adChoicesView, 0);
                }

                ((NativeAd) ((BlurEditorApplication) getApplication()).getEditingPageAd()).registerViewForInteraction(findViewById(R.id.face_book_native_ad_small));


                ((BlurEditorApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Facebook ad action").setAction(((BlurEditorApplication) getApplication()).getEditingPagePlacement().placementId + " shown.").build());


            }
        }
        else if(!((BlurEditorApplication) getApplication()).isAdFree()){

            ((BlurEditorApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("AD").setAction("Blur editor area selection page:error occurred while loading facebook ad.").build());
        }
    }

    final void setupTouchPreview(){
        // Touches on the preview frame go through a GestureDetector whose callbacks are handled by
        // EffectGestureHandler, built with this device's touch slop and timing from
        // ViewConfiguration.
        GestureDetector gd=new GestureDetector(this,new GestureHandler( new EffectGestureHandler(this),ViewConfiguration.get(this)));

        findViewById(R.id.frmPreview).setOnTouchListener(new GestureTouchListener(this, gd));
    }

    /**
     * Called from onCreate, when this new activity has not yet created a player, so the release is
     * skipped there and only the listener is returned.
     */
    private View.OnClickListener createDoneListener() {
        if(mediaPlayer!=null){
            mediaPlayer.release();
        }
        return new ApplyBlurClickListener(this);
    }

    @NonNull
    private View.OnClickListener createBackListener() {
        return new BackButtonClickListener2(this);
    }

    private View.OnClickListener createSettingsListener() {
        return new NoCropSettingsClickListener(this);
    }

    /**
     * Clears both crop slots, "a" and "b": their rectangles, the picked image paths and any
     * cropped files on disk. Called in onCreate and before every effect choice, so a new upload
     * always starts by filling slot "a".
     */
    private void clearCropPreferences() {
        SharedPreferences videoeffectgalleryprefrences=getSharedPreferences("videoeffectgalleryprefrences",Context.MODE_PRIVATE);

        SharedPreferences.Editor editor=videoeffectgalleryprefrences.edit();
        editor.remove("CropAreaXPositiona");
        editor.remove("CropAreaYPositiona");
        editor.remove("CropAreaWidtha");
        editor.remove("CropAreaHeighta");
        editor.remove("SelectedImagea");

        // The stored path is read and its file deleted before the key is removed, since the path
        // exists only in this preference; a failed delete is ignored.
        if(videoeffectgalleryprefrences.contains("croppedFileLocationa"))
        {
            new File(videoeffectgalleryprefrences.getString("croppedFileLocationa","")).delete();
            editor.remove("croppedFileLocationa");
        }

        editor.remove("CropAreaXPositionb");
        editor.remove("CropAreaYPositionb");
        editor.remove("CropAreaWidthb");
        editor.remove("CropAreaHeightb");
        editor.remove("SelectedImageb");

        if(videoeffectgalleryprefrences.contains("croppedFileLocationb"))
        {
            new File(videoeffectgalleryprefrences.getString("croppedFileLocationb","")).delete();
            editor.remove("croppedFileLocationb");
        }
        // apply() writes in the background, but the in-memory values change at once, so the
        // contains checks in onActivityResult already see the cleared slots.
        editor.apply();
    }


    /**
     * True only for users who are not ad-free and whose "freeInstaBlurVideos" count is above 5: a
     * count of 6 needs a watermark, a count of 5 does not.
     */
    private boolean isWatermarkRequired() {
        return !((BlurEditorApplication) getApplication()).isAdFree()
                && (getSharedPreferences("appprefrences", Context.MODE_PRIVATE)
                .getInt("freeInstaBlurVideos", 0) > 5);
    }

    private void showGoProDialog() {
        // The dialog reuses the generic confirmation layout with the "remember" box hidden; it
        // cannot be cancelled, so one of the two buttons must close it.
        if (proDialog == null) {
            proDialog = new Dialog(this);
            proDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View convertView = LayoutInflater.from(this).inflate(R.layout.confirmation_dialoge, null);

            proDialog.setCancelable(false);
            ((TextView) convertView.findViewById(R.id.tvHeader)).setText(getString(R.string.txtGOProTitle));
            ((TextView) convertView.findViewById(R.id.tvMessage)).setText(getString(R.string.txtGOProMessage));
            convertView.findViewById(R.id.chkRemember).setVisibility(View.GONE);
            ((Button) convertView.findViewById(R.id.btnPositive)).setText(getString(R.string.txtGOProTitle));

            convertView.findViewById(R.id.btnPositive).setOnClickListener(new GoProClickListener(this));
            ((Button) convertView.findViewById(R.id.btnNegative)).setText(getString(R.string.txtNoThanks));
            convertView.findViewById(R.id.btnNegative).setOnClickListener(new NoThanksClickListener(this));
            proDialog.setContentView(convertView);

        }
        proDialog.show();
    }

    final void loadAdsWhenLaidOut(){
        // Does nothing once the activity is finishing. Otherwise it fills the ad and waits for the
        // preview frame's next layout pass through EffectsPreviewLayoutListener.
        if (!isFinishing()) {
            setupFacebookAd();

            findViewById(R.id.frmPreview).getViewTreeObserver().addOnGlobalLayoutListener(new EffectsPreviewLayoutListener(this));
        }
    }

    /**
     * Scales blurIntensity by the longer side of the video in steps of about 200 pixels. With
     * blurIntensity 4: 1920x1080 is above 1600, giving 32; 1280x720 falls in the 1200 step, giving
     * 24; below 400 the value stays 4. The top step is strict, so exactly 1600 gets the 7x step.
     */
    private int computeChromaPower() {
        int size=0;
        if(videoWidth > videoHeight)
        {
            size=videoWidth;
        }
        else
        {
            size=videoHeight;
        }
        int blur_power=blurIntensity;
        {
            if(size > 1600)
            {
                blur_power=8 * blurIntensity;
            }
            else if(size>=1400)
            {
                blur_power=7 * blurIntensity;
            }
            else if(size>=1200)
            {
                blur_power=6 * blurIntensity;
            }
            else if(size>=1000)
            {
                blur_power=5 * blurIntensity;
            }
            else if(size>=800)
            {
                blur_power=4 * blurIntensity;
            }
            else if(size>=600)
            {
                blur_power=3 * blurIntensity;
            }
            else if(size>=400)
            {
                blur_power=2 * blurIntensity;
            }
        }
        return blur_power;
    }

    /**
     * Runs once the preview is ready. At most one of three things happens: the go-pro dialog, the
     * opacity tip, or autoplay from the start.
     */
    final void onPreviewReady() {
        try {
            // Wrapped in a try because progressDialog is null when the intent had no extras.
            progressDialog.dismiss();
        } catch (Exception e) {
        }

        // The go-pro dialog comes first while a watermark is needed and its "shown" flag is not
        // yet set; the tip comes next while the media controls have no tag and the tip flag is
        // unset.
        if (isWatermarkRequired()
                && !getSharedPreferences("appprefrences", MODE_PRIVATE)
                .getBoolean("goProInstaNotificationShown", false)) {
            showGoProDialog();
        } else if (findViewById(R.id.mediaControls).getTag() == null
                && !getSharedPreferences("appprefrences", Context.MODE_PRIVATE).getBoolean("blurWithEffectAnimationShown", false)) {
            showBlurOpacityTip();
        }
        else {
            // A non-zero resumePosition means onResume owns the restart, so autoplay is skipped to
            // avoid starting from 0.
            if(resumePosition ==0) {
                playVideo();
                ((VideoBlurBgImageView) findViewById(R.id.blurBgImageView)).attachPlayer(mediaPlayer,textureView);
                // PlayPauseTask runs 500 ms later, posted on the video view's queue.
                findViewById(R.id.video_texture).postDelayed(new PlayPauseTask(this), 500);
            }
        }
    }

    private void showBlurOpacityTip()
    {
        // Not cancelable, with a transparent window background so only the inflated layout shows;
        // its OK handler gets both the view and the dialog.
        final Dialog dialoge = new Dialog(this);
        dialoge.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View convertView = View.inflate(BlurAreaSelectionWithEffectsActivity.this, R.layout.blur_opacity_tip_dialoge, null);
        convertView.findViewById(R.id.btnOk).setOnClickListener(new TipDialogClickListener(this,convertView,dialoge));
        dialoge.setCancelable(false);
        dialoge.setContentView(convertView);
        dialoge.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialoge.show();
    }


    /**
     * Adds the blur flag, the watermark decision and computeChromaPower's value, then sizes the
     * watermark against a 640-pixel base width.
     */
    protected Intent putBlurExtras(Intent intent) {
        intent.putExtra("blur", true);
        intent.putExtra("watermark", isWatermarkRequired());
        intent.putExtra("chromaPower", computeChromaPower());

        int width=0;
        // A "squareSize" extra already on the intent wins; otherwise the displayed width is used,
        // which is the height for a video rotated 90 or 270 degrees.
        if(intent.hasExtra("squareSize")){
            width=intent.getIntExtra("squareSize",0);
        }else{
            if(videoRotation==90||videoRotation==270){
                width=videoHeight;
            }else{
                width=videoWidth;
            }
        }
        // At exactly 640 the watermark is used unscaled. Otherwise its width is width/640*180 and
        // its height a sixth of that: 1080 gives 303.75, so 303 by 50.
        if(width==640){
            intent.putExtra("scalewatermark", false);
        }else{
            float watermarkWidth=width/640.0f*180.0f;
            intent.putExtra("scalewatermark", true);
            intent.putExtra("watermarkwidth",(int) watermarkWidth);
            intent.putExtra("watermarkheight",(int)(watermarkWidth/6.0f));
        }

        return intent;
    }


    /**
     * Note the order (height, width) here while the decoder takes (width, height); callers pass
     * height first. The resource is decoded at a reduced sample size near the target, stretched to
     * the exact size, and the intermediate bitmap is recycled.
     */
    public Bitmap loadEffectBitmap(int bitmapRes,int reqHeight,int reqWidth )
    {
        Bitmap decodedBitmap= BitmapDecoder.decodeSampledResource(getResources(),bitmapRes,reqWidth,reqHeight);

        Bitmap scaledBitmap=Bitmap.createScaledBitmap(decodedBitmap,reqWidth,reqHeight,true);
        decodedBitmap.recycle();
        return scaledBitmap;
    }

    /**
     * Asks probeMedia for the file's width, height and rotation and blocks the calling thread
     * until FfmpegSizeParser sets done[0]. The one-element arrays are mutable holders the parser's
     * callback fills in. The result reuses CropRect: left is the width, top the height, flags the
     * rotation.
     */
    protected CropRect probeVideoSize(String filePath) {
        try {

            final boolean[] done = {false};
            ((BlurEditorApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Action").setAction("getSelectedAreaWithRespectToOriginalVideo:getFFMPEGResolution").build());
            final String[] width = {""};
            final String[] height = {""};
            final String[] rotation = {""};
            new FfmpegCommander(getApplicationContext()).probeMedia(filePath, new FfmpegSizeParser(this, done, width, height, rotation));

            //lock the UI and wait for parsing to complete
            while (!done[0]) {
                // Polls every 100 ms; nothing here caps the wait.
                Thread.sleep(100);
            }
            // Empty width or height text yields null, as does any parse or probe exception caught
            // below; rotation stays at CropRect's default when its text is empty.
            if (width.length > 0 && width[0].length() > 0 && height.length > 0 && height[0].length() > 0) {
                CropRect videoSize = new CropRect();
                videoSize.left = Integer.parseInt(width[0].trim());
                videoSize.top = Integer.parseInt(height[0].trim());
                if (rotation[0].trim().length() > 0) {
                    videoSize.flags = Integer.parseInt(rotation[0].trim());
                }
                return videoSize;
            }
        }
        catch (Exception e) {
                e.printStackTrace();
        }
        return null;
    }


    /**
     * Starts at once when prepared; otherwise only records the request in playWhenReady.
     */
    public void playVideo() {
        if(mediaPlayer!=null&&mediaPrepared)
        {
            mediaPlayer.start();
            playWhenReady=false;
        }
        else
        {
            playWhenReady=true;
        }
    }


    /**
     * Unprepared seeks are kept in pendingSeekPosition; each new one replaces the last.
     */
    public void seekVideo(int seekPosition) {
        if(mediaPlayer!=null&&mediaPrepared)
        {
            mediaPlayer.seekTo(seekPosition);
        }
        else
        {
            pendingSeekPosition=seekPosition;
        }
    }


    /**
     * playWhenReady is cleared in both cases, so a pause cancels a start that is still pending.
     */
    public void pauseVideo() {
        if(mediaPlayer!=null&&mediaPrepared)
        {
            if(mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
            }
        }
        playWhenReady=false;
    }

    /**
     * -1 signals that no duration is known yet, unlike getCurrentPosition, which gives 0.
     */
    public int getDuration() {
        if(mediaPlayer!=null&&mediaPrepared)
        {
            return mediaPlayer.getDuration();
        }
        else
        {
            return -1;
        }
    }


    public int getCurrentPosition() {
        if(mediaPlayer!=null&&mediaPrepared)
        {
            return mediaPlayer.getCurrentPosition();
        }
        else
        {
            return 0;
        }
    }


    public boolean isVideoPlaying() {
        if(mediaPlayer!=null && mediaPrepared)
        {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from CropImageActivity. The first crop fills slot "a" and asks for a second
        // image; the second fills slot "b" and composes both into the effect layer.
        if(requestCode==RequestCodes.GalleryRequestCode && resultCode==Activity.RESULT_OK)
        {
            SharedPreferences theActityState=getSharedPreferences("videoeffectgalleryprefrences",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=theActityState.edit();


            // Slot "a" is empty only right after clearCropPreferences, so this is the first of the
            // two images.
            if(!getSharedPreferences("videoeffectgalleryprefrences", Context.MODE_PRIVATE).contains("SelectedImagea"))
            {
                editor.putFloat("CropAreaXPositiona",data.getFloatExtra("CropAreaXPosition",0));
                editor.putFloat("CropAreaYPositiona",data.getFloatExtra("CropAreaYPosition",0));
                editor.putFloat("CropAreaWidtha",data.getFloatExtra("CropAreaWidth",0));
                editor.putFloat("CropAreaHeighta",data.getFloatExtra("CropAreaHeight",0));
                // The picker relaunched below returns with PlayerRequestCode, which leads back
                // here through the crop screen.
                editor.putString("SelectedImagea",((VideoItem)data.getSerializableExtra("selectedImage")).path);

                if(data.hasExtra("croppedFileLocation"))
                {
                    editor.putString("croppedFileLocationa",data.getStringExtra("croppedFileLocation"));
                }
                editor.apply();

                Intent moreOptiuonsIntent=new Intent();
                moreOptiuonsIntent.putExtra("playButtonActionText",getString(R.string.txtSelectImage));
                moreOptiuonsIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                moreOptiuonsIntent.setAction(Intent.ACTION_PICK);
                moreOptiuonsIntent.setType("image/*");
                // A stored "packageName"/"packageClassName" pair targets that picker directly; if
                // it is gone, the generic app chooser is shown instead.
                if(theActityState.contains("packageName")) {
                    moreOptiuonsIntent.setClassName(theActityState.getString("packageName", ""), theActityState.getString("packageClassName", ""));
                    try
                    {
                        startActivityForResult(moreOptiuonsIntent, RequestCodes.PlayerRequestCode);
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        ShareUtils.showAppChooser(this, Intent.ACTION_PICK, null, "image/*", getString(R.string.txtSelectImageUsing), RequestCodes.PlayerRequestCode,null,getString(R.string.selectVideoAppError),moreOptiuonsIntent);
                    }
                }else{

                    ShareUtils.showAppChooser(this, Intent.ACTION_PICK, null, "image/*", getString(R.string.txtSelectImageUsing), RequestCodes.PlayerRequestCode,null,getString(R.string.selectVideoAppError),moreOptiuonsIntent);
                }
            }
            else
            {

                editor.putFloat("CropAreaXPositionb",data.getFloatExtra("CropAreaXPosition",0));
                editor.putFloat("CropAreaYPositionb",data.getFloatExtra("CropAreaYPosition",0));
                editor.putFloat("CropAreaWidthb",data.getFloatExtra("CropAreaWidth",0));
                editor.putFloat("CropAreaHeightb",data.getFloatExtra("CropAreaHeight",0));
                editor.putString("SelectedImageb",((VideoItem)data.getSerializableExtra("selectedImage")).path);

                if(data.hasExtra("croppedFileLocation"))
                {
                    editor.putString("croppedFileLocationb",data.getStringExtra("croppedFileLocation"));
                }
                editor.apply();

                Bitmap bitmap1=null;
                Bitmap bitmap2=null;
                try {
                    // With no pre-cropped file, the crop rectangle is decoded straight from the
                    // original image. Floats are truncated: x 100.7, y 50, width 300.9, height 400
                    // give Rect(100, 50, 400, 450).
                    if(!theActityState.contains("croppedFileLocationb"))
                    {
                        BitmapRegionDecoder bitmapDecoder=BitmapRegionDecoder.newInstance(((VideoItem)data.getSerializableExtra("selectedImage")).path,false);

                        Rect displayRect=new Rect();
                        displayRect.left=(int)data.getFloatExtra("CropAreaXPosition", 0);
                        displayRect.top=(int)data.getFloatExtra("CropAreaYPosition", 0);
                        displayRect.right=displayRect.left+(int)data.getFloatExtra("CropAreaWidth", 0);
                        displayRect.bottom=displayRect.top+(int)data.getFloatExtra("CropAreaHeight",0);
                        BitmapFactory.Options decodeOptions=new BitmapFactory.Options();
                        decodeOptions.inPreferredConfig= Bitmap.Config.ARGB_8888;

                        bitmap2=bitmapDecoder.decodeRegion(displayRect, decodeOptions);

                        try
                        {
                            bitmapDecoder.recycle();
                        }
                        catch(Exception ex){}
                    }
                    else
                    {
                        // A cropped file saved by the crop screen is read whole instead of
                        // decoding a region.
                        FileInputStream inputStream = new FileInputStream(theActityState.getString("croppedFileLocationb",""));

                        bitmap2 = BitmapFactory.decodeStream(inputStream,null,new BitmapFactory.Options());

                        inputStream.close();
                    }

                    // Slot "a" is rebuilt the same way from its stored values, so its image goes
                    // into the first strip and the new one into the second.
                    if(!theActityState.contains("croppedFileLocationa"))
                    {
                        BitmapRegionDecoder bitmapDecoder=BitmapRegionDecoder.newInstance(theActityState.getString("SelectedImagea",""), false);

                        Rect displayRect=new Rect();
                        displayRect.left=(int)theActityState.getFloat("CropAreaXPositiona", 0);
                        displayRect.top=(int)theActityState.getFloat("CropAreaYPositiona",0);
                        displayRect.right=displayRect.left+(int)theActityState.getFloat("CropAreaWidtha", 0);
                        displayRect.bottom=displayRect.top+(int)theActityState.getFloat("CropAreaHeighta",0);
                        BitmapFactory.Options decodeOptions=new BitmapFactory.Options();
                        decodeOptions.inPreferredConfig= Bitmap.Config.ARGB_8888;

                        bitmap1=bitmapDecoder.decodeRegion(displayRect, decodeOptions);

                        try
                        {
                            bitmapDecoder.recycle();
                        }
                        catch(Exception ex){}
                    }
                    else
                    {
                        FileInputStream inputStream = new FileInputStream(theActityState.getString("croppedFileLocationa",""));

                        bitmap1 = BitmapFactory.decodeStream(inputStream,null,new BitmapFactory.Options());

                        inputStream.close();
                    }


                    // Portrait video: each strip is half of the effect view's width left over
                    // beside the video. With a 720-wide view and a 405-wide video each strip is
                    // 157, and the right one is drawn at x 563.
                    if(videoHeight>videoWidth)
                    {
                        int leftwidth=((findViewById(R.id.effectImage).getWidth()-findViewById(R.id.video_texture).getWidth())/2);
                        int leftheight=findViewById(R.id.effectImage).getHeight();
                        int rightwidth=((findViewById(R.id.effectImage).getWidth()-findViewById(R.id.video_texture).getWidth())/2);
                        int rightheight=findViewById(R.id.effectImage).getHeight();


                        Bitmap scaledLeft= Bitmap.createScaledBitmap(bitmap1,leftwidth,leftheight,true);
                        Bitmap scaledRight=Bitmap.createScaledBitmap(bitmap2,rightwidth,rightheight,true);

                        Bitmap combineBitmap=Bitmap.createBitmap(findViewById(R.id.effectImage).getWidth(), findViewById(R.id.effectImage).getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas=new Canvas(combineBitmap);
                        canvas.drawBitmap(scaledLeft, 0,0, null);
                        canvas.drawBitmap(scaledRight,findViewById(R.id.effectImage).getWidth()-rightwidth ,0, null);

                        // The source bitmaps are recycled only after their scaled copies are
                        // drawn, since the canvas reads the scaled ones.
                        if (bitmap2 != null) {
                            try {
                                bitmap2.recycle();
                            } catch (Exception ignored) {
                            }
                        }
                        if (bitmap1 != null) {
                            try {
                                bitmap1.recycle();
                            } catch (Exception ignored) {
                            }
                        }


                        bitmap1=combineBitmap;
                    }
                    else
                    {
                        // Landscape video: each strip is the full width and half of the background
                        // view's height left over above and below the video; the bottom one is
                        // drawn flush with the effect view's bottom edge.
                        int topwidth=findViewById(R.id.effectImage).getWidth();
                        int topheight=(findViewById(R.id.blurBgImageView).getHeight()-findViewById(R.id.video_texture).getHeight())/2;
                        int bottomwidth=findViewById(R.id.effectImage).getWidth();
                        int bottomheight=(findViewById(R.id.blurBgImageView).getHeight()-findViewById(R.id.video_texture).getHeight())/2;


                        Bitmap scaledTop=Bitmap.createScaledBitmap(bitmap1,topwidth,topheight,true);
                        Bitmap scaledBottom=Bitmap.createScaledBitmap(bitmap2,bottomwidth,bottomheight,true);

                        Bitmap combineBitmap=Bitmap.createBitmap(findViewById(R.id.effectImage).getWidth(), findViewById(R.id.effectImage).getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(combineBitmap);
                        canvas.drawBitmap(scaledTop, 0,0, null);
                        canvas.drawBitmap(scaledBottom, 0, findViewById(R.id.effectImage).getHeight() - bottomheight, null);

                        if (bitmap2 != null) {
                            try {
                                bitmap2.recycle();
                            } catch (Exception ignored) {
                            }
                        }
                        if (bitmap1 != null) {
                            try {
                                bitmap1.recycle();
                            } catch (Exception ignored) {
                            }
                        }

                        bitmap1=combineBitmap;
                    }
                    ((ImageView)findViewById(R.id.effectImage)).setImageBitmap(bitmap1);

                }
                catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
        else if(requestCode==RequestCodes.PlayerRequestCode && resultCode==Activity.RESULT_OK)
        {
            // Picker result: the image's file path is looked up through the DATA column of the
            // returned URI.
            String[] projection = { MediaStore.Images.Media.DATA };

            Cursor cursor = getContentResolver().query(data.getData(), projection,null,null,null);
            // When the query finds no row, nothing happens and the crop flow stops. The cursor is
            // closed on both paths.
            if(cursor!=null && cursor.moveToFirst())
            {
                int column_index = cursor.getColumnIndex(projection[0]);
                VideoItem item=new VideoItem();
                item.path = cursor.getString(column_index);
                cursor.close();

                BitmapFactory.Options options=new BitmapFactory.Options();
                // Bounds-only decode: options receives the image's size without allocating pixels,
                // and the size is passed to the crop screen.
                options.inJustDecodeBounds=true;
                BitmapFactory.decodeFile(item.path,options);

                Intent cropIntent=new Intent(this,CropImageActivity.class);
                cropIntent.putExtra("selectedImage", item);
                cropIntent.putExtra("imageWidth",options.outWidth);
                cropIntent.putExtra("imageHeight",options.outHeight);
                int imageOrientation=0;

                try {
                    ExifInterface exif = new ExifInterface(item.path);

                    int orientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    // Only the three pure rotations map to degrees; flips, transposes, unknown
                    // tags and a failed EXIF read all leave 0.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            imageOrientation=90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            imageOrientation=180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            imageOrientation=270;
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:
                        default:
                            imageOrientation=0;
                            break;
                    }
                } catch (IOException e){
                    e.printStackTrace();
                }

                int scaledminscreenwidth=previewSize;
                int scaledminscreenheight=previewSize;

                // Tells the crop screen how big the target strip is inside the 720 square. A
                // 1080x1920 portrait video scales to 405 wide, so each side strip is (720-405)/2 =
                // 157 by 720; a 1920x1080 landscape video gives 720 by 157.
                if(videoHeight > videoWidth)
                {
                    scaledminscreenwidth=  (int) (videoWidth * ((float)previewSize/(float)videoHeight));

                    scaledminscreenwidth=(previewSize-scaledminscreenwidth)/2;


                    // The header names the side being filled: left or top while slot "a" is empty,
                    // right or bottom after it.
                    if(!getSharedPreferences("videoeffectgalleryprefrences", Context.MODE_PRIVATE).contains("SelectedImagea"))
                    {
                        cropIntent.putExtra("headerText", getString(R.string.txtCropLeftSide));
                    }
                    else
                    {
                        cropIntent.putExtra("headerText", getString(R.string.txtCropRightSide));
                    }
                }
                else
                {
                    scaledminscreenheight= (int) (videoHeight * ((float)previewSize/(float)videoWidth));
                    scaledminscreenheight=(previewSize-scaledminscreenheight)/2;

                    if(!getSharedPreferences("videoeffectgalleryprefrences", Context.MODE_PRIVATE).contains("SelectedImagea"))
                    {
                        cropIntent.putExtra("headerText", getString(R.string.txtCropTopSide));
                    }
                    else
                    {
                        cropIntent.putExtra("headerText", getString(R.string.txtCropBottomSide));
                    }
                }

                cropIntent.putExtra("orientation",imageOrientation);
                cropIntent.putExtra("scaledImageWidth",scaledminscreenwidth);
                cropIntent.putExtra("scaledImageHeight",scaledminscreenheight);

                // The crop screen answers with GalleryRequestCode, which stores the slot and moves
                // the upload on.
                startActivityForResult(cropIntent,RequestCodes.GalleryRequestCode);
            }
            else if(cursor!=null)
                cursor.close();
        }
    }

    @Override
    public void onBackPressed()
    {
        // RESULT_FIRST_USER is returned together with the original intent, so the caller gets its own
        // extras back.
        setResult(Activity.RESULT_FIRST_USER, getIntent());
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.apply_effects_with_peview);
        // Restores what onSaveInstanceState wrote under the same keys, so a recreated activity
        // resumes at the same position, size and effect settings.
        if(savedInstanceState!=null)
        {
            wasPlayingBeforeResume=savedInstanceState.getBoolean("wasPlayingBeforeResume");
            resumePosition=savedInstanceState.getInt("videoPositionBeforeResume");
            videoWidth=savedInstanceState.getInt("videoWidth");
            videoHeight=savedInstanceState.getInt("videoHeight");
            videoRotation=savedInstanceState.getInt("videoRotation");
            blurAreaType=savedInstanceState.getInt("selectedBlurAreaType");

            transparency=savedInstanceState.getInt("currentTransparency");
            blurIntensity=savedInstanceState.getInt("currentBlurIntensity");


        }

        ((BlurEditorApplication) getApplication()).getTracker().setScreenName("Blur With Effects Screen");
        ((BlurEditorApplication) getApplication()).getTracker().send(new HitBuilders.ScreenViewBuilder().build());

        // Video setup runs only when the intent carries extras; without them no surface listener
        // is set and no player is created.
        if(getIntent().getExtras()!=null)
        {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.txtLoadingVideo), true, false);

            // Set to 1x1 before the listener is attached, so the view only grows when another part
            // of the code resizes it.
            findViewById(R.id.video_texture).setLayoutParams(new FrameLayout.LayoutParams(1, 1));

            textureView=(TextureView)findViewById(R.id.video_texture);
            textureView.setSurfaceTextureListener(this);
        }
        ((View) findViewById(R.id.btnBack)).setOnClickListener(createBackListener());
        ((View) findViewById(R.id.btnDone)).setOnClickListener(createDoneListener());
        ((View) findViewById(R.id.btnSettings)).setOnClickListener(createSettingsListener());

        // Any crop slots left from an earlier session are cleared so the upload flow starts at
        // slot "a".
        clearCropPreferences();
    }

    @Override
    public void onDestroy() {
        // Release failures are swallowed so super.onDestroy() still runs.
        try {
            if(mediaPlayer!=null) {
                mediaPlayer.release();
            }

        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Position and play state are captured only while prepared; otherwise the values from
        // earlier are kept for onResume.
        if(mediaPlayer!=null && mediaPrepared)
        {
            resumePosition=getCurrentPosition();
            wasPlayingBeforeResume=isVideoPlaying();
            pauseVideo();
        }
    }
    /**
     * A single runnable is shared by every postDelayed caller, so removing it by reference cancels
     * every pending update.
     */
    Runnable seekBarRunnable = new ProgressUpdater(this);

    public void onPlayPauseVideo(View view)
    {
        // The tag is the button's state: "p" means paused, so a tap plays and switches to "s"; "s"
        // means playing, so a tap pauses and switches back. Play also re-attaches the player to
        // the blurred background and starts seek bar updates 100 ms later.
        if (view.getTag().toString().equals("p")) {
            view.setTag("s");
            ((Button) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_playback_pause, 0, 0, 0);
            playVideo();
            ((VideoBlurBgImageView)findViewById(R.id.blurBgImageView)).attachPlayer(mediaPlayer,textureView);
            findViewById(R.id.mediaSeekBar).postDelayed(
                    seekBarRunnable, 100);
        } else if (view.getTag().toString().equals("s")) {
            view.setTag("p");
            ((Button) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_playback_play, 0, 0, 0);
            pauseVideo();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Only acts when there is a position or play state to restore.
        if (wasPlayingBeforeResume
                || resumePosition>0)
        {
            // Prepared: seek now and refresh the seek bar and time label. The button is forced to
            // "p" so that onPlayPauseVideo switches it to playing when playback was on.
            if(mediaPrepared)
            {
                if (mediaPlayer != null) {
                    seekVideo(resumePosition);
                    ((SeekBar) findViewById(R.id.mediaSeekBar)).setProgress(getCurrentPosition());
                }
                ((TextView) findViewById(R.id.txtVideoProgress)).setText(formatTime(resumePosition));
                findViewById(R.id.btnPlayPause).setTag("p");
                if (wasPlayingBeforeResume) {
                    if (mediaPlayer != null) {
                        playVideo();
                        ((VideoBlurBgImageView)findViewById(R.id.blurBgImageView)).attachPlayer(mediaPlayer, textureView);
                    }
                    onPlayPauseVideo(findViewById(R.id.btnPlayPause));
                }
                else
                {
                    // Paused before: no playback, but one seek bar update is still posted so the
                    // bar shows the restored position.
                    findViewById(R.id.mediaSeekBar).postDelayed(seekBarRunnable, 100);
                }
            }
            else
            {
                // Not prepared yet: the play and seek requests are kept in the pending fields.
                playWhenReady=wasPlayingBeforeResume;
                pendingSeekPosition=resumePosition;
            }
            // Cleared so that a later resume, or onPreviewReady, does not reuse this position.
            resumePosition=0;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle instanceState)
    {
        super.onSaveInstanceState(instanceState);

        // Keys must match those read back in onCreate.
        instanceState.putInt("videoPositionBeforeResume",resumePosition);
        instanceState.putBoolean("wasPlayingBeforeResume",wasPlayingBeforeResume);
        instanceState.putInt("videoWidth",videoWidth);
        instanceState.putInt("videoHeight",videoHeight);
        instanceState.putInt("videoRotation",videoRotation);

        instanceState.putInt("selectedBlurAreaType",blurAreaType);
        instanceState.putInt("currentTransparency",transparency);
        instanceState.putInt("currentBlurIntensity",blurIntensity);
    }

    /**
     * The tapped view's tag picks the effect. "-2" starts the image upload; any other tag clears
     * the crop slots, picks a resource pair, and draws it into the effect view at the current
     * layout sizes.
     */
    public void onSelectedVideoEffect(View view)
    {
        rightEffectRes =-1;

        // Only the first selection sets the alpha. A tag containing "3", such as "13" or "23",
        // gives 51, about 20% of 255; any other tag gives fully opaque.
        if(transparency==-1) {
            if(view.getTag().toString().contains("3")){
                transparency=51;
            }
            else{
                transparency=255;
            }

            // setImageAlpha exists from API 16; older devices use the earlier setAlpha with the
            // same 0-255 value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((ImageView)findViewById(R.id.effectImage)).setImageAlpha(transparency);
            }
            else {
                ((ImageView)findViewById(R.id.effectImage)).setAlpha(transparency);
            }
        }
        Bitmap combineBitmap=null;
        // Upload path: both effect ids are cleared and a picker opens for PlayerRequestCode; the
        // effect view keeps its image until the crops come back.
        if(view.getTag().toString().equals("-2"))//upload image
        {
            clearCropPreferences();

            leftEffectRes =-1;
            rightEffectRes=-1;

            Intent moreOptiuonsIntent=new Intent();

            moreOptiuonsIntent.putExtra("playButtonActionText",getString(R.string.txtSelectImage));
            moreOptiuonsIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

            ShareUtils.showAppChooser(this,Intent.ACTION_PICK,null,"image/*",getString(R.string.txtSelectImageUsing),RequestCodes.PlayerRequestCode,null,getString(R.string.selectVideoAppError),moreOptiuonsIntent);
        }
        else
        {
            clearCropPreferences();
            // A tag starting with "p" picks the left/right pair, otherwise top/bottom; tags "23"
            // to "27" ignore this.
            boolean isPortraitPair=view.getTag().toString().startsWith("p");

            // Tags are matched by substring from highest to lowest, so "12" is caught before "2"
            // or "1" could match it; adding a tag needs the same ordering.
            if(view.getTag().toString().contains("27"))
            {
                leftEffectRes =R.raw.effect_flash_left;
                rightEffectRes =R.raw.effect_flash_right;
            }
            else if(view.getTag().toString().contains("26"))
            {
                leftEffectRes =R.raw.effect_sparkle_left;
                rightEffectRes =R.raw.effect_sparkle_right;
            }
            else if(view.getTag().toString().contains("25"))
            {
                leftEffectRes =R.raw.effect_balls_left;
                rightEffectRes =R.raw.effect_balls_right;
            }
            else if(view.getTag().toString().contains("24"))
            {
                leftEffectRes =R.raw.effect_night_left;
                rightEffectRes =R.raw.effect_night_right;
            }
            else if(view.getTag().toString().contains("23"))
            {
                leftEffectRes =R.raw.effect_manga_left;
                rightEffectRes =R.raw.effect_manga_right;
            }
            else if(view.getTag().toString().contains("22"))
            {
                if(isPortraitPair) {
                    leftEffectRes = R.raw.effect_gears_left;
                    rightEffectRes = R.raw.effect_gears_right;
                }
                else
                {
                    leftEffectRes = R.raw.effect_balls_top;
                    rightEffectRes = R.raw.effect_balls_bottom;
                }
            }
            else if(view.getTag().toString().contains("21"))
            {
                if(isPortraitPair) {
                    leftEffectRes = R.raw.effect_money_left;
                    rightEffectRes = R.raw.effect_money_right;
                }
                else
                {
                    leftEffectRes = R.raw.effect_gears_top;
                    rightEffectRes = R.raw.effect_gears_bottom;
                }
            }
            else if(view.getTag().toString().contains("20"))
            {
                if(isPortraitPair) {
                    leftEffectRes = R.raw.effect_words_left;
                    rightEffectRes = R.raw.effect_words_right;
                }
                else
                {
                    leftEffectRes = R.raw.effect_money_top;
                    rightEffectRes = R.raw.effect_money_bottom;
                }
            }
            else if(view.getTag().toString().contains("19"))
            {
                if(isPortraitPair) {
                    leftEffectRes = R.raw.effect_walking_left;
                    rightEffectRes = R.raw.effect_walking_right;
                }
                else
                {
                    leftEffectRes = R.raw.effect_words_top;
                    rightEffectRes = R.raw.effect_words_bottom;
                }
            }
            else if(view.getTag().toString().contains("18"))
            {
                if(isPortraitPair) {
                    leftEffectRes = R.raw.effect_girl_left;
                    rightEffectRes = R.raw.effect_girl_right;
                }
                else
                {
                    leftEffectRes = R.raw.effect_walking_top;
                    rightEffectRes = R.raw.effect_walking_bottom;
                }
            }
            else if(view.getTag().toString().contains("17"))
            {
                if(isPortraitPair) {
                    leftEffectRes = R.raw.effect_joker_left;
                    rightEffectRes = R.raw.effect_joker_right;
                }
                else
                {
                    leftEffectRes = R.raw.effect_live_top;
                    rightEffectRes = R.raw.effect_live_bottom;
                }
            }
            else if(view.getTag().toString().contains("16"))
            {
                if(isPortraitPair) {
                    leftEffectRes = R.raw.effect_grid_left;
                    rightEffectRes = R.raw.effect_grid_right;
                }
                else
                {
                    leftEffectRes = R.raw.effect_grid_top;
                    rightEffectRes = R.raw.effect_grid_bottom;
                }
            }
            else if(view.getTag().toString().contains("15"))
            {
                if(isPortraitPair) {
                    leftEffectRes = R.raw.effect_poetic_left;
                    rightEffectRes = R.raw.effect_poetic_right;
                }
                else
                {
                    leftEffectRes = R.raw.effect_graffiti_top;
                    rightEffectRes = R.raw.effect_graffiti_bottom;
                }
            }
            else if(view.getTag().toString().contains("14"))
            {
                if(isPortraitPair) {
                    leftEffectRes = R.raw.effect_graffiti_left;
                    rightEffectRes = R.raw.effect_graffiti_right;
                }
                else
                {
                    leftEffectRes = R.raw.effect_city_top;
                    rightEffectRes = R.raw.effect_city_bottom;
                }
            }
            else if(view.getTag().toString().contains("13"))
            {
                if(isPortraitPair) {
                    leftEffectRes = R.raw.effect_city_left;
                    rightEffectRes = R.raw.effect_city_right;
                }
                else
                {
                    leftEffectRes = R.raw.effect_curtain_top;
                    rightEffectRes = R.raw.effect_curtain_bottom;
                }
            }
            else if(view.getTag().toString().contains("12"))
            {
                if(isPortraitPair) {
                    leftEffectRes = R.raw.effect_magic_left;
                    rightEffectRes = R.raw.effect_magic_right;
                }
                else
                {
                    leftEffectRes = R.raw.effect_wall_top;
                    rightEffectRes = R.raw.effect_wall_bottom;
                }
            }
            else if(view.getTag().toString().contains("11"))
            {
                if(isPortraitPair) {
                    leftEffectRes = R.raw.effect_grunge_left;
                    rightEffectRes = R.raw.effect_grunge_right;
                }
                else
                {
                    leftEffectRes = R.raw.effect_cat_top;
                    rightEffectRes = R.raw.effect_cat_bottom;
                }
            }
            else if(view.getTag().toString().contains("10"))
            {
                if(isPortraitPair) {
                    leftEffectRes = R.raw.effect_jeans_left;
                    rightEffectRes = R.raw.effect_jeans_right;
                }
                else
                {
                    leftEffectRes = R.raw.effect_jeans_top;
                    rightEffectRes = R.raw.effect_jeans_bottom;
                }
            }
            else if(view.getTag().toString().contains("9"))
            {
                if(isPortraitPair) {
                    leftEffectRes = R.raw.effect_abstract_left;
                    rightEffectRes = R.raw.effect_abstract_right;
                }
                else
                {
                    leftEffectRes = R.raw.effect_abstract_top;
                    rightEffectRes = R.raw.effect_abstract_bottom;
                }
            }
            else if(view.getTag().toString().contains("8"))
            {
                if(isPortraitPair) {
                    leftEffectRes = R.raw.effect_urban_left;
                    rightEffectRes = R.raw.effect_urban_right;
                }
                else
                {
                    leftEffectRes = R.raw.effect_urban_top;
                    rightEffectRes = R.raw.effect_urban_bottom;
                }
            }
            else if(view.getTag().toString().contains("7"))
            {
                if(isPortraitPair) {
                    leftEffectRes = R.raw.effect_love_left;
                    rightEffectRes = R.raw.effect_love_right;
                }
                else
                {
                    leftEffectRes = R.raw.effect_love_top;
                    rightEffectRes = R.raw.effect_love_bottom;
                }
            }
            else if(view.getTag().toString().contains("6"))
            {
                if(isPortraitPair) {
                    leftEffectRes = R.raw.effect_heart_left;
                    rightEffectRes = R.raw.effect_heart_right;
                }
                else
                {
                    leftEffectRes = R.raw.effect_heart_top;
                    rightEffectRes = R.raw.effect_heart_bottom;
                }
            }
            else if(view.getTag().toString().contains("5"))
            {
                if(isPortraitPair) {
                    leftEffectRes = R.raw.effect_wave_left;
                    rightEffectRes = R.raw.effect_wave_right;
                }
                else
                {
                    leftEffectRes = R.raw.effect_wave_top;
                    rightEffectRes = R.raw.effect_wave_bottom;
                }
            }
            else if(view.getTag().toString().contains("4"))
            {
                if(isPortraitPair) {
                    leftEffectRes = R.raw.effect_trendy_left;
                    rightEffectRes = R.raw.effect_trendy_right;
                }
                else
                {
                    leftEffectRes = R.raw.effect_trendy_top;
                    rightEffectRes = R.raw.effect_trendy_bottom;
                }
            }
            else if(view.getTag().toString().contains("3"))
            {
                if(isPortraitPair) {
                    leftEffectRes = R.raw.effect_ghost_left;
                    rightEffectRes = R.raw.effect_ghost_right;

                }
                else
                {
                    leftEffectRes = R.raw.effect_ghost_top;
                    rightEffectRes = R.raw.effect_ghost_bottom;
                }
            }

            else if(view.getTag().toString().contains("2"))
            {
                if(isPortraitPair) {
                    leftEffectRes = R.raw.effect_cute_left;
                    rightEffectRes = R.raw.effect_cute_right;
                }
                else
                {
                    leftEffectRes = R.raw.effect_cute_top;
                    rightEffectRes = R.raw.effect_cute_bottom;
                }
            }
            else if(view.getTag().toString().contains("1"))
            {
                // Tag "1" sets only a left image; rightEffectRes stays at the -1 set above, which
                // selects the full-frame path.
                leftEffectRes =R.raw.effect_drops;
            }


            // Single effect: scaled to the full effect view and drawn at the origin of a new
            // bitmap of the same size.
            if(rightEffectRes==-1)
            {
                Bitmap bitmap1=loadEffectBitmap(leftEffectRes,((findViewById(R.id.effectImage)).getHeight()),(findViewById(R.id.effectImage)).getWidth());
                combineBitmap=Bitmap.createBitmap(findViewById(R.id.effectImage).getWidth(), findViewById(R.id.effectImage).getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas=new Canvas(combineBitmap);
                canvas.drawBitmap(bitmap1,0,0,null);
            }
            else
            {
                if(isPortraitPair)
                {
                    int leftwidth=((findViewById(R.id.effectImage).getWidth()-findViewById(R.id.video_texture).getWidth())/2);
                    int leftheight=findViewById(R.id.effectImage).getHeight();
                    int rightwidth=((findViewById(R.id.effectImage).getWidth()-findViewById(R.id.video_texture).getWidth())/2);
                    int rightheight=(findViewById(R.id.effectImage)).getHeight();


                    // Both portrait images are loaded at the left strip's size, and the right one
                    // is drawn against the right edge.
                    Bitmap bitmap1=loadEffectBitmap(leftEffectRes,leftheight,leftwidth);
                    Bitmap bitmap2= loadEffectBitmap(rightEffectRes,leftheight,leftwidth);
                    combineBitmap=Bitmap.createBitmap(findViewById(R.id.effectImage).getWidth(), findViewById(R.id.effectImage).getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas=new Canvas(combineBitmap);
                    canvas.drawBitmap(bitmap1, 0,0, null);
                    canvas.drawBitmap(bitmap2,findViewById(R.id.effectImage).getWidth()-rightwidth ,0, null);
                }
                else
                {
                    int topwidth=(findViewById(R.id.effectImage)).getWidth();
                    int topheight=(findViewById(R.id.blurBgImageView).getHeight()-findViewById(R.id.video_texture).getHeight())/2;
                    int bottomwidth=(findViewById(R.id.effectImage)).getWidth();
                    int bottomheight=(findViewById(R.id.blurBgImageView).getHeight()-findViewById(R.id.video_texture).getHeight())/2;

                    // Top and bottom images use their own strip sizes; the bottom one is placed at
                    // the view height minus its own height.
                    Bitmap bitmap1= loadEffectBitmap(leftEffectRes,topheight, topwidth);
                    Bitmap bitmap2= loadEffectBitmap(rightEffectRes,bottomheight,bottomwidth);
                    combineBitmap=Bitmap.createBitmap(findViewById(R.id.effectImage).getWidth(), findViewById(R.id.effectImage).getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(combineBitmap);
                    canvas.drawBitmap(bitmap1, 0,0, null);
                    canvas.drawBitmap(bitmap2, 0, findViewById(R.id.effectImage).getHeight() - bottomheight, null);


                }
            }
        }
       // The upload path composes nothing, so the current image stays until the crops return.
       if(combineBitmap!=null) {
           ((ImageView) findViewById(R.id.effectImage)).setImageBitmap(combineBitmap);
       }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The surface exists only now, so the player is created here rather than in onCreate.
        openVideo(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * The player is reset and released here, and mediaPrepared is cleared. The wrapper methods
     * check that flag, so they stop using the player. Returning true lets TextureView release the
     * SurfaceTexture, which nothing uses after this.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if(mediaPlayer!=null)
        {
            try
            {
                // Reset and release are tried separately, so a failing reset still lets release
                // run.
                mediaPlayer.reset();
            }catch (Exception ignored) {}

            try
            {
                mediaPlayer.release();
            }catch (Exception ignored) {}

            mediaPlayer=null;
        }
        mediaPrepared =false;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
