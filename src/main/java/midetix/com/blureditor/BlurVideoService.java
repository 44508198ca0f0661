/*
 * Exports a selected video through FfmpegCommander as a crop, a region or segment blur, or a blur
 * composited with overlay images built from intent extras. The first pass acquires a wake lock,
 * resets the codec and bitrate fields, registers the stop receiver and probes the source. Each
 * pass that goes on then picks codec settings from status, chooses the output file, reads preset
 * and quality from preferences and makes one commander call. Afterwards errorCode, lastExitValue,
 * status and passCount decide whether onHandleIntent calls itself again on the same intent or
 * finishes. Finishing releases resources, replies through the pending_result PendingIntent and
 * deletes the temporary images. isKnownError stores radius caps read from error text, and the
 * retried passes hand them to the commander.
 */
package midetix.com.blureditor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import midetix.com.blureditor.util.ShareUtils;

/**
 * Runs one blur or crop export per intent through FfmpegCommander. On failure it calls
 * onHandleIntent again with the same intent, and fields such as audioCodec, videoCodec and the
 * bitrates carry over between those passes.
 */
public class BlurVideoService extends VideoProcessService
{
	/**
	 * Radius caps for the blur filters. They stay 0 until isKnownError reads a limit from an error
	 * message. The first pass of a job resets them, and every blur call passes them on, so a retry
	 * runs with the cap learned on the failed pass.
	 */
	private int chromaRadius = 0;
	private int lumaRadius = 0;
	
	/**
	 * The name is handed to the superclass constructor.
	 */
	public BlurVideoService()
	{
		super("BlurVideoService");
	}
	
	public static int resultRequestCode = 987;
	
	/**
	 * primary and secondary are names resolved against the external storage root; the cropped
	 * file locations are full paths. Absent extras are skipped, and a missing file only makes
	 * delete return false.
	 */
	private void deleteExtraFiles(Intent intent)
	{
		if(intent.hasExtra("primary"))
			new File(Environment.getExternalStorageDirectory(),intent.getStringExtra("primary")).delete();
	
		if(intent.hasExtra("secondary"))
			new File(Environment.getExternalStorageDirectory(),intent.getStringExtra("secondary")).delete();
		
		if(intent.hasExtra("croppedFileLocationb"))
			new File(intent.getStringExtra("croppedFileLocationb")).delete();
		
		if(intent.hasExtra("croppedFileLocationa"))
			new File(intent.getStringExtra("croppedFileLocationa")).delete();
	}

	@Override
	public String getContentText() 
	{ 
		return getString(R.string.txtWaitBlurringVideoMessage); 
	}

	@Override
	public boolean isKnownError(String message) 
	{
		// Returns true only for the two radius messages. A message of that kind without a "<="
		// part still counts as handled, but the stored radius stays unchanged.
		boolean handled = true;
		
		if(message.contains("Invalid chroma radius value"))
		{
			// The text after the first "<=" must be a bare integer. For a message ending "Invalid
			// chroma radius value 30, must be >= 0 and <= 12", splitting gives " 12", which trims
			// to 12 and becomes chromaRadius. Any trailing words after the number make parseInt
			// throw NumberFormatException.
			if(message.split("<=").length > 1)
				chromaRadius = Integer.parseInt(message.split("<=")[1].trim());
		}
		else if(message.contains("Invalid luma radius value"))
		{
			if(message.split("<=").length > 1)
				lumaRadius = Integer.parseInt(message.split("<=")[1].trim());
		}
		else
			handled = false;
		
		return handled; 
	}
	
	@Override
	public String getNotificationTitle()
	{
		return getString(R.string.txtBlurringVideo);
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		// file starts as the source's own name inside the export folder. For videoPath
		// "/sdcard/DCIM/clip.3gpp", orgFileName is "clip.3gpp" and fileExt is "3gpp". With no dot
		// in the name, lastIndexOf gives -1 and fileExt becomes the whole name.
		String fileFolder = intent.getStringExtra("exportDirectory");
		String videoPath = ((VideoItem)intent.getSerializableExtra("selectedVideo")).path;
		File file = new File(fileFolder,videoPath.substring(videoPath.lastIndexOf("/") + 1));
	
		String orgFileName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
		String fileExt = orgFileName.substring(orgFileName.lastIndexOf(".")+1);
		
		// Stays null on later passes and is created inside the try below. It is also still null if
		// the first-pass constructor threw.
		FfmpegCommander commander = null;
		
		// Setup runs only on the first pass. Later passes fail this test because passCount has
		// been incremented or lastExitValue is no longer -1, so the wake lock, probe and reset are
		// not repeated. A later pass stops at once when status is -1.
		if(passCount == 0 && this.lastExitValue == -1)
		{
			// Acquired only when not already held. Each of the three finishing branches calls
			// releaseWakeLock.
			PowerManager.WakeLock wakeLock = getWakeLock(getApplicationContext());
			
			if(!wakeLock.isHeld())
				wakeLock.acquire();
			
			// Audio starts as a stream copy. The empty strings are handed unchanged to every
			// commander call until a later status picks other values.
			videoCodec = "";
			this.audioCodec = "copy";
			videoBitrate = "";
			audioBitrate = "";
			videoStreamMapping = "";
			audioStreamMapping = "";
			
			// Clears the chroma and luma caps left from an earlier job.
			chromaRadius = 0;
			lumaRadius = 0;
			
			// One handler serves the whole job. Each pass calls resetState on it before its run.
			outputHandler = new FfmpegOutputHandler(this);
			
			// Registered once per job. Each finishing branch unregisters it before replying.
			registerStopReceiver();
			
			try 
			{
				commander = new FfmpegCommander(this);
				
				// Probe output goes to outputHandler. Only if videoBitrate is still empty after
				// the probe does a .wmv source get the fixed 1100K bitrate.
				commander.probeMedia(videoPath,outputHandler);
				
				// Setting 4 here makes the first-pass test false from now on, even after passCount
				// is reset to 0 on the success path.
				this.lastExitValue = 4;
				
				if(videoBitrate.length() == 0)
				{	
					if(videoPath.endsWith(".wmv"))
						videoBitrate = "1100K";
				}
				
			} 
			catch (Exception e) 
			{ 
				// A probe failure is only logged. The pass still continues and creates its
				// commander in the try below.
				e.printStackTrace(); 
			}
		}
		else if(status == -1)
			return;
		
		// Counts passes for the retry limit. The failure branch stops once this exceeds 6.
		passCount++;
		
		// Read again on every pass. All result branches send through this PendingIntent.
		pendingResult = intent.getParcelableExtra("pending_result");
		
		String exceptionMessage = "";
		
		try 
		{
			if(commander == null)
				commander = new FfmpegCommander(this);
			
			// Status 1 changes the container. A 3gpp source gets a .3gp output and the source file
			// itself is renamed, so "clip.3gpp" becomes "clip.3gp" in both places. Any other
			// extension becomes .mp4, and a name without a dot gets ".mp4" appended. If renameTo
			// fails, videoPath stays as it was while file already ends in .3gp.
			if(status == 1)
			{
				if(orgFileName.lastIndexOf(".") != -1)
				{
					if(fileExt.equals("3gpp"))
					{
						file = new File(fileFolder,orgFileName.replace(fileExt, "3gp"));
						
						File sourceFile = new File(videoPath);
						File destFile = new File(videoPath.replace(fileExt, "3gp"));
						
						if(sourceFile.renameTo(destFile))
						{
							videoPath = destFile.getAbsolutePath();
							
							// The renamed path is written back into the intent. Recursive passes
							// and the success notification then read the new name.
							VideoItem videoFile = (VideoItem)intent.getSerializableExtra("selectedVideo");
							videoFile.path = videoPath;
							intent.putExtra("selectedVideo", videoFile);
							try
							{
								// Registers the renamed file by its parent directory. If deriving
								// that directory throws, the file itself is registered instead.
								String fromDir = destFile.getAbsolutePath().substring(0, destFile.getAbsolutePath().lastIndexOf("/"));
								registerOutputFile(videoPath,new File(fromDir));
								
							} catch(Exception ex)
							{
								registerOutputFile(videoPath,destFile);
							}
						}
					}
					else
						file = new File(fileFolder,orgFileName.replace(fileExt, "mp4"));
				}
				else
					file = new File(fileFolder,orgFileName + ".mp4");
			}
			else if(file.getAbsolutePath().endsWith(".webm")) 
			{				
				// A .webm output name is swapped for .mp4, so the later steps write the export as
				// an mp4.
				file =  new File(toMp4Path(file));
			}
			
			// Captured before getUniqueOutputFile may change file. The commander calls receive
			// outputFilePath, while the finishing steps rename, scan and report file.
			outputFilePath = file.getAbsolutePath();
			
			// Status 2 copies audio. Status 3 re-encodes audio to aac, at 384k unless a bitrate is
			// already set. Status 4 forces libx264. Any other status keeps the values left from
			// the previous pass.
			if(status == 2)
				this.audioCodec = "copy";
			else if(status == 3)
			{
				this.audioCodec = "aac";
				
				if(audioBitrate.length() == 0)
					audioBitrate = "384k";
			}
			else if(status == 4)
				videoCodec = "libx264";
			
			// Clears the handler's state from the previous pass before this pass's run.
			outputHandler.resetState();
			
			file = getUniqueOutputFile(fileFolder,file);
			
			if(intent.hasExtra("squarecrop"))
			{
				//Crop Video
			
				String speed = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_key_crop_speed), "Fast");
				// Quality defaults to 20 when the preference is unset.
				int quality = PreferenceManager.getDefaultSharedPreferences(this).getInt(getString(R.string.pref_key_crop_quality), 20);
				
				// "Default" maps to an empty preset, "Fast" to ultrafast and "Medium" to faster.
				// Any other stored text maps to veryslow.
				String preset = speed.equals("Default")?"":(speed.equals("Fast")?"ultrafast":(speed.equals("Medium")?"faster":"veryslow"));
		
				// The RectF only carries values here: right holds the width and bottom the height,
				// not edge coordinates. cropVideo receives width, height, x and y in that order,
				// each truncated to int.
				RectF cropRectangle = new RectF();
				cropRectangle.top = intent.getFloatExtra("CropAreaYPosition", 0);
				cropRectangle.left = intent.getFloatExtra("CropAreaXPosition", 0);
				cropRectangle.right = intent.getFloatExtra("CropAreaWidth", 0);
				cropRectangle.bottom = intent.getFloatExtra("CropAreaHeight", 0);
				
				commander.cropVideo(videoPath,outputFilePath,(int)cropRectangle.right,(int)cropRectangle.bottom,
						(int)cropRectangle.left,(int)cropRectangle.top,preset,videoCodec,audioCodec,videoBitrate,audioBitrate,quality,outputHandler);
			}
			else
			{
				// The preference pair is chosen by mode. instacrop comes first, then customBlur,
				// and anything else uses the normal blur keys.
				String speed = PreferenceManager.getDefaultSharedPreferences(this).getString(
						getString(intent.hasExtra("instacrop")?R.string.pref_key_blur_no_crop_speed:(intent.hasExtra("customBlur")?R.string.pref_key_custom_blur_speed:R.string.pref_key_normal_blur_speed)), 
						"Fast");
				int quality = PreferenceManager.getDefaultSharedPreferences(this).getInt(
						getString(intent.hasExtra("instacrop")?R.string.pref_key_no_crop_quality:(intent.hasExtra("customBlur")?R.string.pref_key_custom_blur_quality:R.string.pref_key_normal_blur_quality)), 
						20);
				
				String preset = speed.equals("Default")?"":(speed.equals("Fast")?"ultrafast":(speed.equals("Medium")?"faster":"veryslow"));
		
		    	if(intent.hasExtra("instacrop"))
		    	{
		    		// Builds a square image from two sources, each either a ready cropped file or
		    		// a region cut from a selected image, then hands it to blurFitVideo.
		    		if(intent.hasExtra("CropAreaXPositiona") || intent.hasExtra("croppedFileLocationa"))
		    		{
		    			try
		    			{
		    				// Any exception in this block, including the file opens, is caught at
		    				// its end and only sets errorCode to 1. The outer
		    				// FileNotFoundException and IOException handlers never see it, and
		    				// RESULT stays empty.
		    				Bitmap top = null,bottom = null;
		    				
		    				if(intent.hasExtra("croppedFileLocationa"))
		    				{
		    					InputStream inputStream = new FileInputStream(intent.getStringExtra("croppedFileLocationa"));
		    					BitmapFactory.Options options = new BitmapFactory.Options();
		    					options.inPreferredConfig = Bitmap.Config.ARGB_8888; 
								top = BitmapFactory.decodeStream(inputStream,null,options);
								inputStream.close();
		    				}
		    				else
		    				{
				    			BitmapRegionDecoder bitmapRegionDecoder = BitmapRegionDecoder.newInstance(intent.getStringExtra("SelectedImagea"), false);
				    			Rect rectangle = new Rect();
				        		// The region comes from a position and a size. For x 10, y 20,
				        		// width 100 and height 50, the Rect is (10, 20, 110, 70).
				        		rectangle.left = (int)intent.getFloatExtra("CropAreaXPositiona", 0);
				        		rectangle.top = (int)intent.getFloatExtra("CropAreaYPositiona", 0);
				        		rectangle.right = rectangle.left + (int)intent.getFloatExtra("CropAreaWidtha", 0);
				        		rectangle.bottom = rectangle.top + (int)intent.getFloatExtra("CropAreaHeighta", 0);

				        		BitmapFactory.Options options = new BitmapFactory.Options();
				        		options.inPreferredConfig = Bitmap.Config.ARGB_8888; 
				    			top = bitmapRegionDecoder.decodeRegion(rectangle, options);

				    			// recycle is wrapped so a failure there cannot abort the export.
				    			try { bitmapRegionDecoder.recycle(); } catch(Exception ex) {}
		    				}
			    			
			    			if(intent.hasExtra("croppedFileLocationb"))
		    				{
		    					InputStream inputStream = new FileInputStream(intent.getStringExtra("croppedFileLocationb"));
		    					BitmapFactory.Options options = new BitmapFactory.Options();
		    					options.inPreferredConfig = Bitmap.Config.ARGB_8888; 
		    					bottom = BitmapFactory.decodeStream(inputStream,null,options);
								inputStream.close();
		    				}
		    				else
		    				{	
				    			BitmapRegionDecoder bitmapRegionDecoder = BitmapRegionDecoder.newInstance(intent.getStringExtra("SelectedImageb"), false);						
				    			Rect rectangle = new Rect();
				        		rectangle.left = (int)intent.getFloatExtra("CropAreaXPositionb", 0);
				        		rectangle.top = (int)intent.getFloatExtra("CropAreaYPositionb", 0);
				        		rectangle.right = rectangle.left + (int)intent.getFloatExtra("CropAreaWidthb", 0);
				        		rectangle.bottom = rectangle.top + (int)intent.getFloatExtra("CropAreaHeightb", 0);

				        		BitmapFactory.Options options = new BitmapFactory.Options();
				        		options.inPreferredConfig = Bitmap.Config.ARGB_8888; 
				        		bottom = bitmapRegionDecoder.decodeRegion(rectangle, options);

				    			try { bitmapRegionDecoder.recycle(); } catch(Exception ex) {}
		    				}
			    			
			    			// A side that differs from the square becomes half of the leftover
			    			// band. For size 1080, scaleWidth 1080 and scaleHeight 608, w stays
			    			// 1080 and h = (1080 - 608) / 2 = 236. The first image then fills
			    			// 1080x236 at (0, 0), and the second fills it at (0, 844), covering
			    			// the bands above and below.
			    			int size = intent.getIntExtra("squareSize", 0);
			    			int w = intent.getIntExtra("scaleWidth", 0);
			    			int h = intent.getIntExtra("scaleHeight", 0);
			    			
			    			if(w != size)
			    				w = (size - w)/2;
			    			
			    			if(h != size)
			    				h = (size - h)/2;
			    			
			    			// A squareSize of 0 makes createBitmap throw IllegalArgumentException,
			    			// which ends up as errorCode 1.
			    			Bitmap emptyBmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				        	Canvas canvas = new Canvas(emptyBmp);
				        	
				        	Paint paint = new Paint();
				             
				            paint.setAlpha(intent.getIntExtra("opacity", 0)); // both bitmaps are drawn with the requested opacity
				            
				            Bitmap newTop = Bitmap.createScaledBitmap(top, w, h, true);
				            
				        	//Draw the first bitmap on the canvas
				        	canvas.drawBitmap(newTop, 0f, 0f, paint);
				        		
				        	//Now, draw the second bitmap on the same canvas
				        	Bitmap newBottom = Bitmap.createScaledBitmap(bottom, w, h, true);
				        	// When both sides equal the square, w and h stay at size. Both images
				        	// then cover the whole square, with the second drawn at (0, 0) over
				        	// the first.
				        	canvas.drawBitmap(newBottom, (float)(size-w), (float)(size-h), paint);
				        	
				        	try { top.recycle(); } catch(Exception ex){}
				        	try { bottom.recycle(); } catch(Exception ex){}
				        	
				        	// primary is passed to saveBitmapAsPng as given. blurFitVideo receives
				        	// it resolved against the external storage root, the same way
				        	// deleteExtraFiles resolves it.
				        	String primary = intent.getStringExtra("primary");
				        	
				        	//Save the new square image to file
				    		ShareUtils.saveBitmapAsPng(emptyBmp, primary);
				        	
				        	commander.blurFitVideo(videoPath,outputFilePath,intent.getIntExtra("scaleWidth", 0),intent.getIntExtra("scaleHeight", 0),intent.getIntExtra("squareSize", 0),
				    				intent.getIntExtra("chromaPower", 0),chromaRadius,lumaRadius,
				    				new File(Environment.getExternalStorageDirectory(),primary).getPath(),
				    				intent.getBooleanExtra("scaleVideo", true),
				    				intent.getBooleanExtra("blurBackground", false),quality,
				    				intent.getBooleanExtra("watermark", false),
				    				intent.getBooleanExtra("scalewatermark", false),
				    				intent.getIntExtra("watermarkwidth", 0),
				    				intent.getIntExtra("watermarkheight", 0),preset,videoCodec,audioCodec,videoBitrate,audioBitrate,outputHandler);
						} 
			    		catch (Exception e) 
			    		{ this.errorCode = 1; }
		    			
		    		}
		    		else
		    		{
		    			// The two overlays come from raw resources named by overlayResourceId and
		    			// overlayResourceId2, each defaulting to 0. If neither extra is present,
		    			// blurVideo runs with no overlay image.
		    			if(intent.hasExtra("overlayResourceId2"))
				    	{
		    				InputStream inputStreamA = getResources().openRawResource(intent.getIntExtra("overlayResourceId", 0));
		    				BitmapFactory.Options options = new BitmapFactory.Options();
			        		options.inPreferredConfig = Bitmap.Config.ARGB_8888; 
			        		Bitmap top = BitmapFactory.decodeStream(inputStreamA,null,options);
		    				inputStreamA.close();
		    				
		    				InputStream inputStreamB = getResources().openRawResource(intent.getIntExtra("overlayResourceId2", 0));
		    				// The same Options object serves both decodes.
		    				Bitmap bottom = BitmapFactory.decodeStream(inputStreamB,null,options);
		    				inputStreamB.close();
		    			
		    				
			    			int size = intent.getIntExtra("squareSize", 0);
			    			
			    			int w = intent.getIntExtra("scaleWidth", 0);
				        	int h = intent.getIntExtra("scaleHeight", 0);
				            
				        	// Same band arithmetic as the two-image branch above.
				        	if(w != size)
				    			w = (size - w)/2;
				    			
				    		if(h != size)
				    			h = (size - h)/2;
				    		
				        	Bitmap emptyBmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				        	Canvas canvas = new Canvas(emptyBmp);
				        	
				        	Paint paint = new Paint();
				             
				            paint.setAlpha(intent.getIntExtra("opacity", 0)); // both bitmaps are drawn with the requested opacity
				            
				            Bitmap newTop = Bitmap.createScaledBitmap(top, w, h, true);
				        
				        	//Draw the first bitmap on the canvas
				        	canvas.drawBitmap(newTop, 0f, 0f, paint);
				        		
				        	//Now, draw the second bitmap on the same canvas
				        	Bitmap newBottom = Bitmap.createScaledBitmap(bottom, w, h, true);
				        	canvas.drawBitmap(newBottom, (float)(size-w), (float)(size-h), paint);
				        	
				        	try { top.recycle(); } catch(Exception ex){}
				        	try { bottom.recycle(); } catch(Exception ex){}
				        	
				        	//Save the new square image to file
				    		String primary = intent.getStringExtra("primary");
				    		
				    		// The PNG is written only when this path does not already exist. The
				    		// blur call below uses the path resolved against external storage.
				    		if(!new File(primary).exists())
				    			ShareUtils.saveBitmapAsPng(emptyBmp, primary);
				    		
				    		commander.blurFitVideo(videoPath,outputFilePath,intent.getIntExtra("scaleWidth", 0),intent.getIntExtra("scaleHeight", 0),intent.getIntExtra("squareSize", 0),
				    				intent.getIntExtra("chromaPower", 0),chromaRadius,lumaRadius,
				    				new File(Environment.getExternalStorageDirectory(),primary).getAbsolutePath(),
				    				intent.getBooleanExtra("scaleVideo", true),
				    				intent.getBooleanExtra("blurBackground", false),quality,
				    				intent.getBooleanExtra("watermark", false),
				    				intent.getBooleanExtra("scalewatermark", false),
				    				intent.getIntExtra("watermarkwidth", 0),
				    				intent.getIntExtra("watermarkheight", 0),preset,videoCodec,audioCodec,videoBitrate,audioBitrate,outputHandler);
				    	}
		    			else if(intent.hasExtra("overlayResourceId"))
				    	{
		    				InputStream inputStreamA = getResources().openRawResource(intent.getIntExtra("overlayResourceId", 0));
		    				BitmapFactory.Options options = new BitmapFactory.Options();
			        		options.inPreferredConfig = Bitmap.Config.ARGB_8888; 
			        		Bitmap top = BitmapFactory.decodeStream(inputStreamA,null,options);
		    				inputStreamA.close();
		    				
			    			int size = intent.getIntExtra("squareSize", 0);
			    			
			    			// A single overlay is scaled to cover the whole square before it is
			    			// saved.
			    			Bitmap emptyBmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				        	Canvas canvas = new Canvas(emptyBmp);
				        	
				        	Paint paint = new Paint();
				             
				            paint.setAlpha(intent.getIntExtra("opacity", 0)); // the overlay is drawn with the requested opacity
				            
				            //Draw the first bitmap on the canvas
				            Bitmap newTop = Bitmap.createScaledBitmap(top, size, size, true);
				        	canvas.drawBitmap(newTop, 0f, 0f, paint);
				        	
				        	try { top.recycle(); } catch(Exception ex){}
							
				        	String primary = intent.getStringExtra("primary");
				        	
				        	//Save the new square image to file
				    		if(!new File(primary).exists())
				    			ShareUtils.saveBitmapAsPng(emptyBmp, primary);
				        	
				        	commander.overlayBlurVideo(videoPath,outputFilePath,intent.getIntExtra("scaleWidth", 0),intent.getIntExtra("scaleHeight", 0),intent.getIntExtra("squareSize", 0),
				    				intent.getIntExtra("chromaPower", 0),chromaRadius,lumaRadius,
				    				new File(Environment.getExternalStorageDirectory(),primary).getAbsolutePath(),
				    				intent.getBooleanExtra("scaleVideo", true),
				    				intent.getBooleanExtra("blurBackground", false),quality,
				    				intent.getBooleanExtra("watermark", false),
				    				intent.getBooleanExtra("scalewatermark", false),
				    				intent.getIntExtra("watermarkwidth", 0),
				    				intent.getIntExtra("watermarkheight", 0),preset,videoCodec,audioCodec,videoBitrate,audioBitrate,outputHandler);
				    	}
				    	else
				    		commander.blurVideo(videoPath,outputFilePath,intent.getIntExtra("scaleWidth", 0),intent.getIntExtra("scaleHeight", 0),intent.getIntExtra("squareSize", 0),intent.getIntExtra("chromaPower", 0),chromaRadius,lumaRadius,
				    				quality,intent.getBooleanExtra("watermark", false),
				    				intent.getBooleanExtra("scalewatermark", false),
				    				intent.getIntExtra("watermarkwidth", 0),
				    				intent.getIntExtra("watermarkheight", 0),preset,videoCodec,audioCodec,videoBitrate,audioBitrate,outputHandler);
		    		}
		    	}
		    	else
		    	{
		    		// A ready list from blurModels is used as is. Otherwise one region is built
		    		// from a position and a size: XPosition 40 with Width 200 gives left 40 and
		    		// right 240.
		    		ArrayList<SavedCropState> blurModels = new ArrayList<SavedCropState>();
		    		
		    		if(intent.hasExtra("blurModels"))
		    		{
		    			// The serialized extra is cast without a check. It must really hold
		    			// SavedCropState items, or a ClassCastException appears later when the
		    			// list is read.
		    			blurModels = (ArrayList<SavedCropState>)intent.getSerializableExtra("blurModels");
		    		}
		    		else
		    		{
		    			SavedCropState blurModel = new SavedCropState();
		        		blurModel.cropArea = new CropRect(); 
		        		blurModel.cropArea.left = intent.getFloatExtra("XPosition", 0);
		        		blurModel.cropArea.top = intent.getFloatExtra("YPosition", 0);
		        		blurModel.cropArea.right = blurModel.cropArea.left + intent.getFloatExtra("Width", 0);
		        		blurModel.cropArea.bottom = blurModel.cropArea.top + intent.getFloatExtra("Height", 0);
		        		
		        		blurModels.add(blurModel); 
		    		}
		    		
		    		// blurType defaults to 1, which blurs the frame around the segments and keeps
		    		// them sharp. Any other value blurs the segments themselves.
		    		if(intent.getIntExtra("blurType", 1) == 1)
		    		{
		    			commander.blurTimedSegments(videoPath,outputFilePath,blurModels,intent.getIntExtra("chromaPower", 0),chromaRadius,lumaRadius,
			    				quality,intent.getBooleanExtra("watermark", false),
			    				intent.getBooleanExtra("scalewatermark", false),
			    				intent.getIntExtra("watermarkwidth", 0),
			    				intent.getIntExtra("watermarkheight", 0),preset,videoCodec,
			    				audioCodec,videoBitrate,audioBitrate,outputHandler);
		    		}
		    		else
		    		{
		    			commander.cropTimedSegments(videoPath,outputFilePath,blurModels,intent.getIntExtra("chromaPower", 0),chromaRadius,lumaRadius,
			    				quality,intent.getBooleanExtra("watermark", false),
			    				intent.getBooleanExtra("scalewatermark", false),
			    				intent.getIntExtra("watermarkwidth", 0),
			    				intent.getIntExtra("watermarkheight", 0),preset,videoCodec,audioCodec,videoBitrate,audioBitrate,outputHandler);
		    		}
		    	}
			}
	     
			// Any nonzero errorCode here, including one set by the composite branch's catch,
			// deletes the partial output before the result is handled.
			if(this.errorCode != 0)
				deleteOutputFile();
		}
		catch(FileNotFoundException e)
		{ 
			e.printStackTrace();
			// This short code goes into the reply's RESULT extra. The generic handler below leaves
			// it empty.
			exceptionMessage = "fnf";
			
			this.errorCode = 1;
		}
		catch(IOException e)
		{ 
			e.printStackTrace();
			exceptionMessage = "io";
						
			this.errorCode = 1;
		}
		catch(Exception e)
		{ 
			e.printStackTrace();
			exceptionMessage = "";
						
			this.errorCode = 1;
		}
		
		/* Send the result back to the main activity */
		Intent reply = new Intent();
		// The reply carries RESULT on every path. The success path replaces it with a new Intent.
		reply.putExtra("RESULT", exceptionMessage); 
		
		if (this.errorCode == 0) 
		{
			// On success with lastExitValue 2, the job runs again. passCount returns to 0 and
			// lastExitValue becomes 4, so the new pass skips setup but keeps the current codec
			// fields.
			if(this.lastExitValue == 2)
			{
				this.lastExitValue = 4;
				this.passCount = 0;
				
				onHandleIntent(intent);
			}
		    else
		    {
		    	try 
				{
					// The terminal steps run before any reply is sent. A CanceledException from
					// send skips everything after the send in this try, including the
					// notification, the log and the temporary-file cleanup.
					unregisterStopReceiver();
					releaseWakeLock();
					cancelNotification();
					
					//Overwrite the file
    				if(intent.getBooleanExtra("overwrite", false))
    				{
    					// The original file is deleted only when deleteVideoThumbnails returns
    					// false. The new file is then renamed over it, and file points at the
    					// original path only if that rename succeeds. Exceptions in these steps
    					// are swallowed.
    					File originalFile = new File(intent.getStringExtra("overwritefile"));
    					
    					if(originalFile.exists())
    					{
    						try
    						{
    							if(!ShareUtils.deleteVideoThumbnails(getContentResolver(), originalFile.getAbsolutePath()))
    								originalFile.delete();
    							
    							ShareUtils.scanMedia(getApplicationContext(), new String[]{originalFile.getAbsolutePath()}); 
					             
					             if(file.renameTo(originalFile))
					            	 file = originalFile;
					             
					             ShareUtils.scanMedia(getApplicationContext(), new String[]{file.getAbsolutePath()});
		                    } 
    						catch(Exception ex){ }
    					}
    				}
    				else
    				{	
    					try
    					{
    						// Scans the output's parent directory. If deriving that directory
    						// throws, only the file itself is scanned.
    						String fromDir = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf("/"));
    						ShareUtils.scanMedia(getApplicationContext(), new String[]{new File(fromDir).getAbsolutePath()});
		                    
    					}catch(Exception ex)
    					{ 
    						ShareUtils.scanMedia(getApplicationContext(), new String[]{ file.getAbsolutePath()});
    					}
    				}
    				
    				String prettyName = registerOutputFile(fileFolder,file);
					
					reply = new Intent();
		        	// The saved path is appended after the "||##" separator, so the receiver can
		        	// split the display text from the absolute path.
		        	String blurMessage = "Video blurred successfully and saved to " + System.getProperty("line.separator") + "\""+ prettyName +"\"";

					blurMessage += "||##" + file.getAbsolutePath();
		        	reply.putExtra("RESULT", blurMessage);
					// Result code 0 marks success.
					pendingResult.send(BlurVideoService.this, 0, reply);
					
					//Intent opened from the notification
					PendingIntent pIntent = PendingIntent.getActivity(this, 123411340, new Intent(this,NotificationActivity.class), 0);

				    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
				    
				    // The text shows only the file name of selectedVideo's path. After a 3gpp
				    // rename this is already the new name, since the intent was updated.
				    builder.setContentIntent(pIntent).setContentTitle(getString(R.string.txtBlurringVideoSuccess))
				    .setContentText(String.format(getString(R.string.txtBlurringVideoSuccessMessage),((VideoItem)intent.getSerializableExtra("selectedVideo")).path.substring(((VideoItem)intent.getSerializableExtra("selectedVideo")).path.lastIndexOf("/")+1)))
				    .setSmallIcon(R.drawable.notification_icon)
				    .setAutoCancel(true)
				    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_NOTIFICATION);

				    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

				    Notification notification = builder.build();
				    
					notificationManager.notify(1234555, notification);
					
					//Create a log of the result
		  	  		if(outputLog.toString().length() > 0) 
		  	  			ShareUtils.appendToFile(ShareUtils.deviceInfo() + outputLog.toString(), "video_crop.log", false);
		  	  		
		  	  		deleteExtraFiles(intent);
				} 
				catch (PendingIntent.CanceledException ce) 
				{
					ce.printStackTrace();
				}
			}
		} 
		else 
		{
			// Failure stops retrying once more than 6 passes have run or startTime is set. With
			// startTime set, code 5 is sent without writing a log. Otherwise the log is written
			// and code 1 is sent, and both carry status as result_code.
			if(passCount > 6 || startTime > 0)
			{
				try 
				{
					unregisterStopReceiver();
					releaseWakeLock();
					cancelNotification();
					
					reply.putExtra("result_code", this.status);
					
					if(startTime > 0)
						pendingResult.send(BlurVideoService.this, 5, reply);
					else
					{
						 //Create a log of the result
			  	  		if(outputLog.toString().length() > 0) 
			  	  			ShareUtils.appendToFile(ShareUtils.deviceInfo() + outputLog.toString(), "video_crop.log", false);
			  	  		
						pendingResult.send(BlurVideoService.this, 1, reply);
					}
					
					deleteExtraFiles(intent);
				} 
				catch (PendingIntent.CanceledException e) 
				{
					e.printStackTrace();
				}
			}
			else if(status < 5 || status == 15)
				onHandleIntent(intent);
			else
			{
				// Any other status is final. The log is written, temporary files are deleted, and
				// code 1 is sent with status as result_code.
				try
				{ 
					unregisterStopReceiver();
					releaseWakeLock();
					cancelNotification();
					
					//Create a log of the result
		  	  		if(outputLog.toString().length() > 0) 
		  	  			ShareUtils.appendToFile(ShareUtils.deviceInfo() + outputLog.toString(), "video_crop.log", false);
		  	  		
		  	  		deleteExtraFiles(intent);
					
					reply.putExtra("result_code", this.status);
					pendingResult.send(BlurVideoService.this, 1, reply);
				} 
				catch (PendingIntent.CanceledException e) 
				{
					e.printStackTrace();
				}
				
			}
		}
	}
}
