/*
 * Parses ffmpeg output line by line for a VideoProcessService and writes everything it learns into
 * that service's fields. Each line is appended to outputLog and then tested against one else-if
 * chain. The chain tries the input duration first, then running time= progress (published as a
 * percentage), then stream mapping, then bitrates, then known error messages that set
 * service.status. previousLine carries the prior line so that two-line messages can be matched,
 * and errorReported stops most error branches after the first. resetState clears these and the
 * service's mappings and start time.
 */
package midetix.com.blureditor;

import android.util.Log;

import midetix.com.blureditor.util.ProcessCallback;

public class FfmpegOutputHandler implements ProcessCallback {
    final VideoProcessService service;
    private boolean errorReported;
    private String previousLine;

    FfmpegOutputHandler(VideoProcessService service) {
        this.service = service;
        errorReported=false;
        previousLine = "";
    }

    public void resetState() {
        errorReported = false;
        previousLine = "";
        this.service.videoStreamMapping = "";
        this.service.audioStreamMapping = "";
        this.service.startTime = 0;
    }

    /**
     * Dropping the process reference means StopConversionReceiver no longer finds a process to
     * destroy.
     */
    @Override
    public void onProcessFinished(int exitValue) {
            service.ffmpegProcess = null;
            service.errorCode = exitValue;

    }

    @Override
    public void onProcessStarted(Process process) {
        // Keeping the process here is what lets StopConversionReceiver destroy it.
        service.ffmpegProcess = process;
    }

    @Override
    public void onOutputLine(String line) {
        if (service.debugLogging)
            Log.i("fmpg", line);
        service.outputLog.append(line).append(System.getProperty("line.separator"));
        //	Check if we can get the duration; a raw or live stream gives "Duration: N/A"
        if (service.duration == 0 && line.trim().startsWith("Duration:") && !line.contains("Duration: N/A")) {
            // The duration is parsed once, while it is still 0. For example, "Duration:
            // 00:01:30.50, start: 0.000000, bitrate: 1200 kb/s" gives "00:01:30.50", so 0*3600 +
            // 1*60 + 30.5 = 90.5 seconds.
            String duration = line.split("Duration:")[1];
            duration = duration.split(",")[0];
            duration = duration.trim();
            String[] durationElements = duration.split(":");
            service.duration = 3600 * Integer.valueOf(durationElements[0]) +
                    60 * Integer.valueOf(durationElements[1]) + (Double.valueOf(durationElements[2]));
        } else if (service.duration > 0 && line.contains("time=")) {
            // Progress lines need a known duration; while it is 0 they fall through to later
            // branches. For example, "time=00:00:45.25 bitrate=..." gives 45.25 / 90.5 * 100 = 50
            // percent.
            String currentTime = line.split("time=")[1];
            currentTime = currentTime.split("bitrate")[0];
            currentTime = currentTime.trim();
            String[] currentTimeElements = currentTime.split(":");
            // A time value without colons is skipped and no progress is sent.
            if (currentTimeElements.length > 1) {
                // A parse error on a malformed time is printed and ignored, so parsing of later
                // lines continues.
                try {
                    service.publishProgress(
                            (3600 * Integer.valueOf(currentTimeElements[0]) + 60 * Integer.valueOf(currentTimeElements[1]) + (Double.valueOf(currentTimeElements[2]))) / service.duration * 100);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } else if (service.videoStreamMapping.length() == 0 && previousLine.contains("Stream mapping:") && line.contains("Stream "+service.videoStreamId+" -> "+service.videoStreamId)) {
            // The video mapping is taken only from the line right after "Stream mapping:". The
            // "Stream #x -> #x" part is removed and the rest of the line is kept.
            service.videoStreamMapping = line.replace("Stream "+service.videoStreamId+" -> "+service.videoStreamId, "").trim();
        } else if (service.audioStreamMapping.length() == 0 && service.videoStreamMapping.length() > 0 && line.contains("Stream "+service.audioStreamId+" -> "+service.audioStreamId)) {
            // The audio mapping is looked for on any later line, but only once the video mapping
            // is found. canCopyAudio later tests it for "aac".
            service.audioStreamMapping = line.replace("Stream "+service.audioStreamId+" -> "+service.audioStreamId, "").trim();
        } else if (service.videoBitrate.length() == 0 && service.parseVideoStream(line) && line.contains("kb/s")) {
            //Extract Bitrate for video and audio streams
            service.videoBitrate = line.split("kb/s")[0].split(",")[line.split("kb/s")[0].split(",").length - 1].trim() + "k";
        } else if (service.audioBitrate.length() == 0 && service.parseAudioStream(line) && line.contains("kb/s")) {
            // Both bitrate branches take the last comma-separated field before "kb/s" and append
            // "k". For example, "..., 1920x1080, 2500 kb/s, 30 fps" gives "2500k". Evaluating
            // parseVideoStream or parseAudioStream in these conditions also sets the service's
            // stream id as a side effect, but only while that bitrate is still empty.
            service.audioBitrate = line.split("kb/s")[0].split(",")[line.split("kb/s")[0].split(",").length - 1].trim() + "k";
        } else if(line.contains("No space left on device")) {
            //No space left on device
            errorReported = true;
            // Status 11 is set whether or not an error was already reported.
            service.status = 11;
        } else if(line.contains("moov atom not found") || line.contains("Could not find tag for codec") || line.contains("unspecified pixel format") ||
                line.contains("Error applying options to the filter")) {
            // Status 3 needs this same line to also hold the container message plus the audio
            // stream id or "codec amr_nb". Any other match sets 12.
            if(!errorReported && (line.contains("codec not currently supported in container") &&
                    (line.contains(service.audioStreamId) || line.contains("codec amr_nb") ))) {
                errorReported = true;
                service.status = 3;
            } else {
                errorReported = true;
                service.status = 12;
            }
        }
        else if(line.contains("No such file or directory")) {
            //File cannot be found
            errorReported = true;
            // Status 13 is also set regardless of errorReported.
            service.status = 13;
        }
        else if(!errorReported && line.startsWith("Error while opening encoder for output stream")) {
            errorReported = true;
            // The service picks 2 or 10 from the audio stream id, whether audio can be copied, and
            // the current status.
            service.updateStatusFromLine(line);
        }
        else if(!errorReported && line.trim().startsWith("Encoder") && line.trim().contains("not found for output stream")) {
            errorReported = true;
            // Audio sets 3 only while status is below 3, and video sets 4 unless status is already
            // 4. Anything else, including a repeat on video, gives 10.
            if (line.contains(service.audioStreamId) && service.status < 3)
                service.status = 3;
            else if (line.contains(service.videoStreamId) && service.status != 4)
                service.status = 4;
            else
                service.status = 10;
        }
        else if(!errorReported && previousLine.contains("Unable to find a suitable output format for") && line.contains("Invalid argument")) {
            //File extension is not supported by FFMPEG
            errorReported = true;
            // From status 0 this gives 1; from any other status it gives 9.
            if (service.status == 0) {
                service.status = 1;
            } else {
                service.status = 9;
            }
        } else if (!errorReported && previousLine.contains("The specified picture size of") && previousLine.contains("is not valid for") && line.contains("Valid sizes are")) {
            errorReported = true;
            // Matches the two-line picture size message. This sets 4 the first time and 5 when
            // status is already 4.
            if (service.status != 4) {
                service.status = 4;
            } else {
                service.status = 5;
            }
        } else if (!errorReported && line.contains("w/h must be a multiple of 4")) {
            // Uses the same 4-then-5 rule as the picture size message.
            errorReported = true;
            if (service.status != 4) {
                service.status = 4;
            } else {
                service.status = 5;
            }
        } else if (!errorReported && line.contains("Too many bits per frame requested")) {
            errorReported = true;
            // Sets 2, or 10 when status is already 2.
            if (service.status != 2) {
                service.status = 2;
            } else {
                service.status = 10;
            }
        }
        else if(service.isKnownError(line)) {
                // Lines the subclass recognises through isKnownError set 15 whether or not
                // errorReported is set.
                service.status  = 15;
            }
        // Saved last so that the next call can match two-line messages.
        previousLine = line;
    }
}
