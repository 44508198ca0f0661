/*
 * Stops a running conversion when the service's stopAction broadcast arrives. It destroys the
 * ffmpeg process, sends "conversion_stopped" with code 3 through pendingResult and removes the
 * progress notification. It then deletes any output file and rescans it so the media index
 * updates. The service attaches and detaches this receiver through registerStopReceiver and
 * unregisterStopReceiver.
 */
package midetix.com.blureditor;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import midetix.com.blureditor.util.ShareUtils;

import java.io.File;

class StopConversionReceiver extends BroadcastReceiver {
    final VideoProcessService service;

    StopConversionReceiver(VideoProcessService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //Kill Destroy Process
        if (intent.getAction().equals(service.stopAction)) {
            // Any failure here, such as a null pendingResult, skips the rest of this block, but
            // the file cleanup below still runs.
            try {
                if (service.ffmpegProcess != null) {
                    // Status -1 is set before destroying, so it is already in place by the time
                    // the process ends.
                    service.status = -1;
                    service.ffmpegProcess.destroy();
                    service.ffmpegProcess = null;
                }

                // The stopped message is sent even when no process was running.
                Intent output = new Intent();
                output.putExtra("RESULT", "conversion_stopped");
                try {
                    service.pendingResult.send(service, 3, output);
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

                service.cancelNotification();
            } catch (Exception ex) {
            }

            try {
                if (service.outputFilePath != null && new File(service.outputFilePath).exists()) {
                    // The scan runs only when the delete succeeds.
                    if (new File(service.outputFilePath).delete())
                        ShareUtils.scanMedia(service.getApplicationContext(), new String[]{service.outputFilePath});
                }
            } catch (Exception ex2) {
            }
        }
    }
}
