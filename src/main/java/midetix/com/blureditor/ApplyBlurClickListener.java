/*
 * Builds the result for the blur-and-effect screen when the user applies it. It fits the video
 * into a square, at most 720 pixels a side, and records the square size and scaled dimensions as
 * intent extras. It then adds overlay data, either from the custom images stored in shared
 * preferences or from the selected effect resources. Finally it hands the intent to the activity's
 * putBlurExtras, returns it as RESULT_OK and closes the activity.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

import java.text.SimpleDateFormat;
import java.util.Date;

class ApplyBlurClickListener implements View.OnClickListener
{
    final BlurAreaSelectionWithEffectsActivity activity;
    ApplyBlurClickListener( final BlurAreaSelectionWithEffectsActivity activity )
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // The extras are written onto the intent that launched this activity, so the caller gets
        // back its own extras plus the ones added here.
        final Intent intent = activity.getIntent();
        intent.putExtra("instacrop", true);
        int newVideoHeight;
        int newVideoWidth;
        // Both sides must be under 720 to keep the native size, so a 720x500 video falls into the
        // capped branch. For 640x360 the square side is 640. For 1920x1080 it is 720.
        if(activity.videoWidth<720 && activity.videoHeight<720)
        {
            //Square side is the longer side of the video
            if(activity.videoHeight>activity.videoWidth)
                newVideoHeight = newVideoWidth = activity.videoHeight;
            else
                newVideoHeight = newVideoWidth = activity.videoWidth;
        }
        else
        {
            //Square side is capped at 720
            newVideoHeight = newVideoWidth = 720;
        }
        //Scale so that the longer side of the video fits the square
        float scaleFactor;
        // Equal sides take the else branch and use the height. For 1920x1080 the factor is
        // 720/1920 = 0.375. For 640x360 it is 640/640 = 1.
        if(activity.videoWidth>activity.videoHeight)
            scaleFactor =  newVideoWidth/(float)(activity.videoWidth);
        else
            scaleFactor =newVideoWidth/(float)activity.videoHeight;

        // This is true only when the square was capped at 720. That happens whenever either side
        // of the video was 720 or more.
        intent.putExtra("scaleVideo", (newVideoWidth>=720));
        intent.putExtra("squareSize", newVideoWidth);
        // The longer side takes the square size exactly and the shorter side is scaled and
        // truncated. For 1920x1080 this gives width 720 and height (int)(1080*0.375) = 405.
        intent.putExtra("scaleWidth", activity.videoWidth>activity.videoHeight?newVideoWidth:(int)(activity.videoWidth*scaleFactor));
        intent.putExtra("scaleHeight", activity.videoHeight>activity.videoWidth?newVideoHeight:(int)(activity.videoHeight*scaleFactor));

        //Transparency Level 0 is fully transparent and 255 means fully opaque
        intent.putExtra("opacity", activity.transparency);

        // A leftEffectRes of -1 selects the custom-image path instead of a built-in overlay
        // resource.
        if(activity.leftEffectRes==-1)//Its Custom Overlay Case
        {
            ((BlurEditorApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Info")
                    .setAction("User selected Custom Image For InstaNoCrop effect."+"Transparency:"+activity.transparency+
                            " BlurIntensity:"+activity.blurIntensity).build());

            SharedPreferences preferences = activity.getSharedPreferences("videoeffectgalleryprefrences",Context.MODE_PRIVATE);
            // Without a stored SelectedImagea, this branch adds no image, primary or
            // blurBackground extras.
            if( preferences.contains("SelectedImagea"))
            {

                SharedPreferences sharedPref = activity.getSharedPreferences(
                        "videoeffectgalleryprefrences", Context.MODE_PRIVATE);
                // A stored cropped file location is passed on its own. Otherwise the crop
                // rectangle and source image are sent, with 0.0f and "" as defaults for missing
                // keys.
                if(sharedPref.contains("croppedFileLocationa") )
                {
                    intent.putExtra("croppedFileLocationa", sharedPref.getString("croppedFileLocationa", ""));
                }
                else
                {
                    intent.putExtra("CropAreaXPositiona", sharedPref.getFloat("CropAreaXPositiona", 0.0f));
                    intent.putExtra("CropAreaYPositiona", sharedPref.getFloat("CropAreaYPositiona", 0.0f));
                    intent.putExtra("CropAreaWidtha", sharedPref.getFloat("CropAreaWidtha", 0.0f));
                    intent.putExtra("CropAreaHeighta", sharedPref.getFloat("CropAreaHeighta", 0.0f));
                    intent.putExtra("SelectedImagea", sharedPref.getString("SelectedImagea", ""));
                }


                // The second image slot is checked independently of the first. It gets the same
                // cropped-file or crop-rectangle treatment.
                if(sharedPref.contains("croppedFileLocationb") )
                {
                    intent.putExtra("croppedFileLocationb",sharedPref.getString("croppedFileLocationb",""));
                }
                else
                {
                    intent.putExtra("CropAreaXPositionb", sharedPref.getFloat("CropAreaXPositionb", 0.0f));
                    intent.putExtra("CropAreaYPositionb", sharedPref.getFloat("CropAreaYPositionb", 0.0f));
                    intent.putExtra("CropAreaWidthb", sharedPref.getFloat("CropAreaWidthb", 0.0f));
                    intent.putExtra("CropAreaHeightb", sharedPref.getFloat("CropAreaHeightb", 0.0f));
                    intent.putExtra("SelectedImageb", sharedPref.getString("SelectedImageb", ""));
                }

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyy-hhmmss.SSS");
                // Each output name is "primary1a-" followed by the day, month, year, hour,
                // minutes, seconds and milliseconds. This separates outputs made at different
                // moments.
                intent.putExtra("primary", "primary" +"1"+ "a" + "-" + simpleDateFormat.format(new Date()));
                // Any opacity below 255 asks for a blurred background. At 255 only the effect is
                // shown.
                intent.putExtra("blurBackground", activity.transparency==255?false:true);
            }

        }
        else
        {
            intent.putExtra("overlayResourceId", activity.leftEffectRes);
            // getResourceEntryName returns the resource name without its package and type prefix,
            // which is what the prefix checks below compare against.
            intent.putExtra("overlayResourceName", activity.getResources().getResourceEntryName(activity.leftEffectRes));

            // A second overlay is added only when a right-hand effect was chosen.
            if(activity.rightEffectRes!=-1)
            {
                intent.putExtra("overlayResourceId2", activity.rightEffectRes);
                intent.putExtra("overlayResourceName2", activity.getResources().getResourceEntryName(activity.rightEffectRes));
            }
            ((BlurEditorApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Info")
                    .setAction("User selected " + activity.getResources().getResourceEntryName(activity.leftEffectRes) + " Effect For InstaNoCrop "+
                            "Transparency:"+activity.transparency+" BlurIntensity:"+activity.blurIntensity).build());

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyy-hhmmss.SSS");
            intent.putExtra("primary", "primary" +"1"+ "a" + "-" + simpleDateFormat.format(new Date()));

            //These effects always get a blurred background
            String effectName = activity.getResources().getResourceEntryName(activity.leftEffectRes);
            // These checks match name prefixes, so every variant resource whose name starts with
            // one of these stems is forced to a blurred background whatever the opacity.
            if(effectName.startsWith("effect_drops")||effectName.startsWith("effect_flower")||
                    effectName.startsWith("effect_graffiti")||effectName.startsWith("effect_walking"))
            {
                intent.putExtra("blurBackground", true);
            }
            else
                intent.putExtra("blurBackground", activity.transparency==255?false:true);//if opacity is 255 then user want to see effect only

        }

        // putBlurExtras runs last, so the caller gets its extras along with everything set above.
        activity.setResult(Activity.RESULT_OK,activity.putBlurExtras(intent));
        activity.finish();
    }
}
