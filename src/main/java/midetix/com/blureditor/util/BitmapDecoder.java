/*
 * Decodes bitmaps from app resources or file paths at a reduced power-of-two scale. A first pass
 * reads only the image size, calculateInSampleSize picks a sample factor from it, and a second
 * pass decodes the pixels with that factor.
 */
package midetix.com.blureditor.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class BitmapDecoder {

	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // Example: a 4000x3000 image and a 1000x750 request give halves of 2000x1500. The loop
	    // doubles to 2, then to 4, and stops when 500 falls below 1000, so it returns 4 and
	    // decodes 1000x750. Neither side drops below the request, and an image already within the
	    // request keeps 1.
	    if (height > reqHeight || width > reqWidth) {

	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        while ((halfHeight / inSampleSize) >= reqHeight
	                && (halfWidth / inSampleSize) >= reqWidth) {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}
	
	public static Bitmap decodeSampledResource(Resources res, int resId,
	        int reqWidth, int reqHeight) {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
	    // allocated.
	    BitmapFactory.decodeResource(res, resId, options);

	    // calculateInSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
	
	public static Bitmap decodeSampledFile(Uri uri,
	        int reqWidth, int reqHeight) {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    // Only the URI's path is used, so the URI must name a file path.
	    BitmapFactory.decodeFile(uri.getPath(), options);

	    // calculateInSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(uri.getPath(), options);
	}
	
	public static Bitmap blur(com.enrique.stackblur.c blurer, Bitmap bitmap, int radius) {
		blurer.a(bitmap);
		return blurer.a(radius);
    }
}
