/*
 * Lets the user choose a crop rectangle over a preview of an image file and writes the chosen
 * region out as a JPEG. setupCropView decodes a downsampled copy, rotates it, fits it centered
 * inside frmPreview, and gives OverlayView that image rectangle and a fixed aspect ratio taken
 * from intent extras. It stores the preview size and centering margins in fields.
 * saveCroppedBitmap reads the crop window edges, maps them through those fields onto the
 * full-resolution rotated file, and saves the result under a numbered name. It returns the path
 * and crop area in the result intent, so setupCropView must have run before any save.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import midetix.com.blureditor.ui.OverlayView;
import midetix.com.blureditor.util.BitmapDecoder;
import midetix.com.blureditor.util.ShareUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends ActivityLifecycleDispatcher
{
	/**
	 * Size of the preview image on screen, set by setupCropView; saveCroppedBitmap divides by
	 * these to scale crop coordinates up to full resolution, so they must be set first.
	 */
	int scaledHeight = 0;
	int scaledWidth = 0;

	/**
	 * Gaps between frmPreview's edges and the centered preview image; crop edges are offset by
	 * these to get image-relative coordinates.
	 */
	int verticalMargin = 0;
	int horizontalMargin = 0;

	final void setupCropView()
	{
		if (this.isFinishing() == false)
		{
			int imageWidth = this.getIntent().getIntExtra("imageWidth", 0);
			int imageHeight = this.getIntent().getIntExtra("imageHeight", 0);
			int imageRotation = this.getIntent().getIntExtra("orientation", 0);

			// Measured sizes are zero until a layout pass has run, so this must not be called
			// before then.
			int availableWidth = this.findViewById(R.id.frmPreview).getWidth();
			int availableHeight = this.findViewById(R.id.frmPreview).getHeight();

			// For a quarter turn the image is displayed with its sides swapped, so the swapped
			// width and height describe the image as shown. The decode bounds are swapped too
			// because decoding happens before the rotation is applied.
			if (imageRotation == 270 || imageRotation == 90)
			{
				int temp = imageWidth;
				imageWidth = imageHeight;
				imageHeight = temp;

				temp = availableWidth;
				availableWidth = availableHeight;
				availableHeight = temp;
			}

			VideoItem selectedImage = (VideoItem)this.getIntent().getSerializableExtra("selectedImage");
			Bitmap bitmap = BitmapDecoder.decodeSampledFile(
				Uri.fromFile(new File(selectedImage.path)),
				availableWidth,
				availableHeight);

			Matrix matrix = new Matrix();
			matrix.postRotate(imageRotation);
			// Applies the rotation with filtering; this new bitmap replaces the decoded one for
			// the rest of the method.
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			int availableFrameWidth = this.findViewById(R.id.frmPreview).getWidth();
			int availableFrameHeight = this.findViewById(R.id.frmPreview).getHeight();

			// Short side over long side, so the value is at most 1 whatever the orientation; for
			// 4000x3000 it is 0.75.
			float ratio = Math.min(
				(float)imageHeight/imageWidth,
				(float)imageWidth/imageHeight);

			// Landscape starts at full frame width and shrinks one pixel at a time until the
			// height fits. For example, with a ratio of 0.75 and a 1000x600 frame, 1000 gives a
			// height of 750, so the width drops to 801, where (int)(801 * 0.75) = 600.
			if (imageWidth > imageHeight)
			{
				this.scaledHeight = (int)(availableFrameWidth * ratio);
				this.scaledWidth = availableFrameWidth;

				while (this.scaledHeight > availableFrameHeight)
				{
					this.scaledWidth -= 1;
					this.scaledHeight = (int)(this.scaledWidth * ratio);
				}
			}
			else
			{
				this.scaledWidth = (int)(availableFrameHeight * ratio);
				this.scaledHeight = availableFrameHeight;

				while (this.scaledWidth > availableFrameWidth)
				{
					this.scaledHeight -= 1;
					this.scaledWidth = (int)(this.scaledHeight * ratio);
				}
			}

			Bitmap rescaledBitmap = rotatedBitmap;
			// Only rescales when the size differs, and frees the intermediate bitmap since it is
			// not kept.
			if (rotatedBitmap.getHeight() != this.scaledHeight || rotatedBitmap.getWidth() != this.scaledWidth)
			{
				rescaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, this.scaledWidth, this.scaledHeight, true);
				rotatedBitmap.recycle();
			}

			// Continuing the example: (600 - 600) / 2 = 0 and (1000 - 801) / 2 = 99, so the
			// overlay's bitmap rectangle becomes (99, 0, 900, 600).
			this.verticalMargin = (this.findViewById(R.id.frmPreview).getHeight() - this.scaledHeight) / 2;
			this.horizontalMargin = (this.findViewById(R.id.frmPreview).getWidth() - this.scaledWidth) / 2;

			((ImageView)this.findViewById(R.id.imageView)).setImageBitmap(rescaledBitmap);
			FrameLayout.LayoutParams layoutParams =
				new FrameLayout.LayoutParams(this.scaledWidth, this.scaledHeight);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			layoutParams.setMargins(
				this.horizontalMargin,
				this.verticalMargin,
				this.horizontalMargin,
				this.verticalMargin);
			this.findViewById(R.id.imageView).setLayoutParams(layoutParams);
			this.findViewById(R.id.imageView).invalidate();
			((OverlayView)this.findViewById(R.id.overlayView)).setBitmapRect(
				new Rect(
					this.horizontalMargin,
					this.verticalMargin,
					(this.scaledWidth + this.horizontalMargin),
					(this.scaledHeight + this.verticalMargin)));
			((OverlayView)this.findViewById(R.id.overlayView)).initCropWindow();

			// Both extras are divided by the same ShareUtils.gcd result before they become the
			// overlay's fixed ratio; the integer division happens before the conversion to float.
			int aspectRatioX = this.getIntent().getIntExtra("scaledImageWidth", 0);
			int aspectRatioY = this.getIntent().getIntExtra("scaledImageHeight", 0);
			float aspectRatioXFloat = aspectRatioX /
				ShareUtils.gcd(aspectRatioX, aspectRatioY);
			float aspectRatioYFloat = aspectRatioY /
				ShareUtils.gcd(aspectRatioX, aspectRatioY);
			((OverlayView)this.findViewById(R.id.overlayView)).setAspectRatioX(aspectRatioXFloat);
			((OverlayView)this.findViewById(R.id.overlayView)).setAspectRatioY(aspectRatioYFloat);
			((OverlayView)this.findViewById(R.id.overlayView)).setFixedAspectRatio(true);
		}
	}

	final void saveCroppedBitmap(Bitmap bitmap)
	{
		FileOutputStream out = null;

		// The launching intent itself is reused as the result, so the caller gets back its own
		// extras plus the crop values added below.
		Intent result = this.getIntent();
		// With a null bitmap nothing is saved, no result is set and the activity stays open.
		if (bitmap != null)
		{
			int imageRotation = this.getIntent().getIntExtra("orientation", 0);
			boolean isSuccess = true;
			Bitmap rotatedBitmap = null;
			Bitmap imageBitmap = null;
			Bitmap croppedBitmap = null;
			RectF cropArea = null;
			InputStream inputStream = null;

			try
			{
				inputStream = new FileInputStream(
					((VideoItem)this
						.getIntent()
						.getSerializableExtra("selectedImage")).path);

				// Decodes the file at full resolution, with no sampling, so crop coordinates can
				// address real pixels.
				imageBitmap = BitmapFactory.decodeStream(
					inputStream,
					null,
					new BitmapFactory.Options());

				inputStream.close();

				Matrix matrix = new Matrix();
				matrix.postRotate(imageRotation);
				rotatedBitmap = Bitmap.createBitmap(
					imageBitmap,
					0,
					0,
					imageBitmap.getWidth(),
					imageBitmap.getHeight(),
					matrix,
					true);

				try
				{
					imageBitmap.recycle();
				}
				catch (Exception ex)
				{
				}

				// Map the crop window from preview coordinates to full-resolution coordinates
				float widthMultiplier = (float)rotatedBitmap.getWidth()/this.scaledWidth;
				float heightMultiplier = (float)rotatedBitmap.getHeight()/this.scaledHeight;

				// Edge coordinates are in overlay view pixels; subtracting the margins makes them
				// relative to the preview image. For example, a left edge at 299 with a 99 margin
				// and a 4000/801 multiplier gives about 998.
				cropArea = new RectF(
					(com.edmodo.cropper.cropwindow.edge.Edge.LEFT.getCoordinate() - this.horizontalMargin) * widthMultiplier,
					(com.edmodo.cropper.cropwindow.edge.Edge.TOP.getCoordinate() - this.verticalMargin) * heightMultiplier,
					(com.edmodo.cropper.cropwindow.edge.Edge.RIGHT.getCoordinate() - this.horizontalMargin) * widthMultiplier,
					(com.edmodo.cropper.cropwindow.edge.Edge.BOTTOM.getCoordinate() - this.verticalMargin) * heightMultiplier);

				croppedBitmap = Bitmap.createBitmap(
					rotatedBitmap,
					(int)cropArea.left,
					(int)cropArea.top,
					(int)cropArea.width(),
					(int)cropArea.height());

				try
				{
					rotatedBitmap.recycle();
				}
				catch (Exception ex)
				{
				}

				try
				{
					bitmap.recycle();
				}
				catch (Exception ex)
				{
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				isSuccess = false;
			}
			catch (OutOfMemoryError ex)
			{
				// On running out of memory, every bitmap created so far is freed before falling
				// back to the smaller bitmap.
				isSuccess = false;

				try
				{
					inputStream.close();
				}
				catch (Exception e)
				{
				}

				if (imageBitmap != null)
				{
					try
					{
						imageBitmap.recycle();
					}
					catch (Exception e)
					{
					}
				}

				if (rotatedBitmap != null)
				{
					try
					{
						rotatedBitmap.recycle();
					}
					catch (Exception e)
					{
					}
				}

				if (croppedBitmap != null)
				{
					try
					{
						croppedBitmap.recycle();
					}
					catch (Exception e)
					{
					}
				}
			}

			// Fall back to cropping the given bitmap, which is shown at scaledWidth by scaledHeight,
			// so its crop area is the crop window less the margins, unscaled
			if (isSuccess == false)
			{
				cropArea = new RectF(
					com.edmodo.cropper.cropwindow.edge.Edge.LEFT.getCoordinate() - this.horizontalMargin,
					com.edmodo.cropper.cropwindow.edge.Edge.TOP.getCoordinate() - this.verticalMargin,
					com.edmodo.cropper.cropwindow.edge.Edge.RIGHT.getCoordinate() - this.horizontalMargin,
					com.edmodo.cropper.cropwindow.edge.Edge.BOTTOM.getCoordinate() - this.verticalMargin);
				croppedBitmap = Bitmap.createBitmap(
					bitmap,
					(int)cropArea.left,
					(int)cropArea.top,
					(int)cropArea.width(),
					(int)cropArea.height());
			}

			try
			{
				bitmap.recycle();
			}
			catch (Exception ex)
			{
			}

			// The output takes the source name without its last extension, so "a.b.jpg" becomes
			// "a.b"; a name without a dot is used whole.
			String fileName = new File(((VideoItem)this
				.getIntent()
				.getSerializableExtra("selectedImage")).path).getName();
			if (fileName.lastIndexOf(".") >= 0)
				fileName = fileName.substring(0, fileName.lastIndexOf("."));

			int index = 0;
			String fileLocation;

			// Find the first numbered file name that is not taken yet
			do
			{
				index += 1;

				// Starting at index 1, "photo" gives photo-1.jpg, then photo-2.jpg if that exists.
				fileLocation =
					ShareUtils.getExportDirectory(this)
					+ File.separator
					+ fileName
					+ "-"
					+ index
					+ ".jpg";
			}
			while (new File(fileLocation).exists());

			File file = new File(fileLocation);

			try
			{
				out = new FileOutputStream(file);

				// The result is set and the activity finished only when a cropped bitmap exists.
				// The crop area extras are in full-resolution pixels after the main path and in
				// preview pixels after the fallback.
				if (croppedBitmap != null)
				{
					croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

					result.putExtra(
						"croppedFileLocation",
						file.getAbsolutePath());
					result.putExtra("CropAreaXPosition", cropArea.left);
					result.putExtra("CropAreaYPosition", cropArea.top);
					result.putExtra("CropAreaWidth", cropArea.width());
					result.putExtra("CropAreaHeight", cropArea.height());

					CropImageActivity.this.setResult(
						Activity.RESULT_OK,
						result);
					CropImageActivity.this.finish();
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (out != null) out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				try
				{
					// Freed after compressing, once the bytes have been written; any exception
					// here is ignored.
					croppedBitmap.recycle();
				}
				catch (Exception ex)
				{
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_crop_image);

		// Sizing needs frmPreview's measured size, which only exists after layout, so the work is
		// tied to a global-layout listener rather than done here.
		this.findViewById(R.id.imageView).getViewTreeObserver().addOnGlobalLayoutListener(
			new ImageLayoutListener(this));
		this.findViewById(R.id.btnBack).setOnClickListener(
			new CancelCropClickListener(this));
		this.findViewById(R.id.btnDone).setOnClickListener(
			new ConfirmCropClickListener(this));

		((TextView)this.findViewById(R.id.tvHeader)).setText(this.getIntent().getStringExtra("headerText"));
	}
}
