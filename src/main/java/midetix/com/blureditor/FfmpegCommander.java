/*
 * Builds ffmpeg command lines that crop, blur, fit or overlay video, and runs them as child
 * processes. Construction copies two raw resources into the app-private "bin" directory and keeps
 * their paths in fields that the commands reuse. probeMedia passes only the input file. Each
 * editing method assembles inputs, a filter graph, stream maps, codec, bitrate, quality and preset
 * options and the destination, then hands the list to runCommand. runCommand marks the binary
 * executable and starts it from its own directory. Both output streams go to the ProcessCallback
 * on reader threads, and the exit status is reported once both streams end.
 */
package midetix.com.blureditor;

import android.content.Context;
import android.util.Log;

import midetix.com.blureditor.util.ProcessCallback;
import midetix.com.blureditor.util.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An instance needs a Context at construction because every command starts with ffmpegPath, which
 * the constructor resolves. Each command method blocks its caller until ffmpeg exits, so callers
 * are expected to invoke it off the UI thread.
 */
public class FfmpegCommander {
    /**
     * Canonical path of the extracted ffmpeg binary, or null if extraction failed. It is the first
     * argument of every command, and its parent directory is the working directory. When it is
     * null, runCommand throws NullPointerException from the File constructor before anything is
     * launched.
     */
    private String ffmpegPath;
    /**
     * Path of the extracted watermark resource, or null on failure. It becomes an extra ffmpeg
     * input only when a method's enable_watermark is true, so commands without a watermark never
     * read it.
     */
    private String watermarkPath;

    /**
     * Copying runs on the calling thread, so the first construction after install pays for writing
     * the resources to disk. Later constructions only look the files up.
     */
    public FfmpegCommander(Context ctx){
        initBinaries(ctx);
    }

    /**
     * Returns the canonical path of name inside the private "bin" directory, or null on any
     * failure. The raw resource is copied only when no file of that name exists yet. An existing
     * file is never overwritten, so a copy left by an earlier run is reused as is.
     */
    private static String extractBinary(Context context, int binaryId, String name) {
        String path = null;
        File file = null;

        try {
            // getDir creates the "bin" directory on first use, so no separate mkdirs is needed
            // before the file is opened.
            file = new File(context.getDir("bin",Context.MODE_PRIVATE), name);

            // The existence check skips the resource copy on every run after the first, which
            // keeps construction cheap.
            if (file.exists()) {
                path = file.getCanonicalPath();
            }
            else {
                // Mode "0755" gives the owner read, write and execute rights and everyone else
                // read and execute. The path is resolved only after the copy and chmod have
                // completed.
                copyRawResource(context, binaryId, file, "0755");
                path = file.getCanonicalPath();
            }
        } catch (Exception e) {
            // Deleting drops a partly written copy. Otherwise that copy would pass the exists()
            // check on the next call and would never be recopied.
            file.delete();
            path = null;
            Log.e("FFMPEG", "installBinary failed: " + e.getLocalizedMessage());
        }

        return path;
    }

    /**
     * Called before each launch, so the owner-only execute mode 700 is reapplied even if something
     * changed the file's mode since extraction. The chmod's exit status is not examined.
     */
    private void makeExecutable() throws IOException, InterruptedException{
        // The chmod is waited for, and destroy closes its streams.
        Process chmod = Runtime.getRuntime().exec("chmod 700 "+ffmpegPath);
        chmod.waitFor();
        chmod.destroy();
    }

    /**
     * Streams the raw resource into destFile in 8 KB chunks, then sets the octal mode string on it
     * with a chmod child process. Any IOException from reading or writing propagates to
     * extractBinary, which deletes the file and returns null.
     */
    private static void copyRawResource(Context context, int resId,
                                        File destFile, String mode) throws IOException, InterruptedException {

        String abspath = destFile.getAbsolutePath();
        // FileOutputStream creates the file, or truncates one that exists, so the copy always
        // starts from an empty file.
        FileOutputStream out = new FileOutputStream(destFile);
        InputStream is = context.getResources().openRawResource(resId);

        byte buf[] = new byte[8192];
        int read;
        // read returns -1 at end of stream. The > 0 test ends the loop on that value and on a
        // zero-length read.
        while ((read = is.read(buf)) > 0) {
            out.write(buf, 0, read);
        }

        out.close();
        is.close();

        // chmod runs after both streams are closed so it acts on the complete file. waitFor blocks
        // until the mode is applied, so the caller never resolves the path of a file that is still
        // being changed.
        Runtime.getRuntime().exec("chmod " + mode + " " + abspath).waitFor();
    }

    /**
     * The working directory is the parent of the binary, which is the private "bin" directory. Any
     * relative path inside a command therefore resolves there, not in the app's process directory.
     */
    private void runCommand(List<String> command,ProcessCallback cb) throws IOException, InterruptedException{
        runCommandInDir(command,cb,new File(ffmpegPath).getParentFile());
    }

    /**
     * The int that runProcess returns is discarded here. Callers of the public methods learn the
     * exit status only through onProcessFinished.
     */
    private void runCommandInDir(List<String> command, ProcessCallback cb, File workingDirectory) throws IOException, InterruptedException {

        makeExecutable();

        runProcess(command, cb,workingDirectory);
    }

    /**
     * Blocks until the child exits. The callback sees, in order, the joined command text, the
     * Process handle, the output lines from both reader threads, and finally the exit status.
     */
    private int runProcess(List<String> command, ProcessCallback cb,File workingDirectory)
            throws IOException, InterruptedException {

        // the process
        Process process = null;
        // ProcessBuilder passes each list element as one argument with no shell in between. Filter
        // graphs that contain spaces, quotes or semicolons therefore reach ffmpeg unchanged and
        // need no shell escaping.
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        processBuilder.directory(workingDirectory);
        // The arguments are joined with a space after each, including the last, so "ffmpeg -i
        // a.mp4" is echoed as "ffmpeg -i a.mp4 ". Arguments that contain spaces are not quoted, so
        // this text is for display and is not meant to be re-run.
        StringBuilder cmd = new StringBuilder();
        for (String s : command) {
            cmd.append(s);
            cmd.append(' ');
        }

        cb.onOutputLine(cmd.toString());
        // exit status of the process
        int exitValue = 0;

        process = processBuilder.start();
        // The Process reaches the callback before any output is read, so the callback holds the
        // handle for the whole run.
        cb.onProcessStarted(process);

        // read stderr and stdout on their own threads until both streams end
        ProcessOutputReader stderrReader=new ProcessOutputReader(this,process.getErrorStream(),"ERROR",cb);
        ProcessOutputReader stdoutReader=new ProcessOutputReader(this,process.getInputStream(),"OUTPUT",cb);
        // Both readers must run at the same time. ffmpeg writes its progress and stream details to
        // stderr, and if one stream were read to its end first, the other stream's pipe buffer
        // could fill and stall the child.
        stderrReader.start();
        stdoutReader.start();
        stderrReader.join();
        stdoutReader.join();

        exitValue = process.waitFor();
        // onProcessFinished receives the exit status, only after both streams are fully read, and the
        // same value is returned.
        cb.onProcessFinished(exitValue);
        return exitValue;
    }

    /**
     * The ffmpeg resource is the fixed armeabi-v7a one, not chosen by device ABI. Calling this
     * again only looks the paths up again, because extractBinary keeps existing files.
     */
    public void initBinaries(Context context){
        ffmpegPath = extractBinary(context,R.raw.ffmpeg_armeabi_v7a, "ffmpeg");
        watermarkPath = extractBinary(context, R.raw.watermark, "watermark");
    }

    /**
     * Runs ffmpeg with an input and no output file, so ffmpeg prints the input's stream
     * description to stderr and exits with an error status. The media details reach the handler
     * only as output lines, which the caller must parse.
     */
    public void probeMedia(String filename, ProcessCallback handler) throws IOException, InterruptedException{

        ArrayList<String> probeMedia = new ArrayList<>();
        probeMedia.add(ffmpegPath);
        probeMedia.add("-i");
        probeMedia.add(filename);

        runCommand(probeMedia, handler);
    }

    /**
     * Crops with a single -vf filter and then either copies or re-encodes each stream according to
     * the codec arguments. Width is a float, so it is printed with a decimal point in the crop
     * string.
     */
    public void cropVideo( String srcPath,
                           String destPath,
                           float width,
                           int height,
                           int h_offset,
                           int v_offset,
                           String preset,
                           String videoCodec,
                           String audioCodec,
                           String videoBitrate,
                           String audioBitrate,
                           int crf,
                           ProcessCallback handler)
            throws IOException, InterruptedException{
        ArrayList<String> convertVideo = new ArrayList<>();

        // This fills the four crop slots in order, for example "crop=720.0:720:0:40" for width 720,
        // height 720 and offsets 0 and 40.
        String cropOptions = "crop="+width+":"+height+":"+h_offset+":"+v_offset;

        convertVideo.add(ffmpegPath);
        // -y overwrites destPath without asking. Without it, ffmpeg would prompt on stdin whenever
        // the destination already exists.
        convertVideo.add("-y");
        convertVideo.add("-i");
        convertVideo.add(srcPath);

        convertVideo.add("-vf");
        convertVideo.add(cropOptions);
        // The literal "copy" stream-copies video and skips both bitrate and -crf. Otherwise an
        // empty codec leaves the choice to ffmpeg's default encoder for the output container, an
        // empty bitrate omits -b:v, and -crf is added in every case.
        if(videoCodec.equals("copy")){
            convertVideo.add("-c:v");
            convertVideo.add("copy");
        }
        else{
            if(videoCodec.length()>0){
                convertVideo.add("-c:v");
                convertVideo.add(videoCodec);
            }

            if(videoBitrate.length()>0){
                convertVideo.add("-b:v");
                convertVideo.add(videoBitrate);
            }
            convertVideo.add("-crf");
            convertVideo.add(String.valueOf(crf));
        }

        // Here an empty audio codec omits -c:a, so ffmpeg encodes any audio with its default
        // encoder. blurVideo, overlayBlurVideo and blurFitVideo instead turn an empty audio codec
        // into a copy.
        if(audioCodec.equals("copy")){
            convertVideo.add("-c:a");
            convertVideo.add("copy");
        }
        else {
            if (audioCodec.length() > 0) {
                convertVideo.add("-c:a");
                convertVideo.add(audioCodec);
            }
            if (audioBitrate.length() > 0) {
                convertVideo.add("-b:a");
                convertVideo.add(audioBitrate);
            }
        }
        // -strict experimental lets ffmpeg use encoders it marks as experimental, which some
        // builds need for AAC audio.
        convertVideo.add("-strict");
        convertVideo.add("experimental");

        // A preset made only of spaces counts as empty. A non-blank preset is passed untrimmed.
        if(preset.trim().length()>0) {
            convertVideo.add("-preset");
            convertVideo.add(preset);
        }
        // The destination is added last because ffmpeg applies the preceding options to the next
        // output file named.
        convertVideo.add(destPath);


        runCommand(convertVideo, handler);
    }

    /**
     * Produces a square frame of zoom_size by zoom_size. The source, stretched to that square and
     * box-blurred, forms the background. A copy of the source scaled to video_width by
     * video_height is centred on top of it.
     */
    public void blurVideo( String srcPath,
                           String destPath,
                           int video_width,
                           int video_height,
                           int zoom_size,
                           int boxblur,
                           int chroma_radius,
                           int luma_radius,
                           int crf,
                           boolean enable_watermark,
                           boolean is_watermark_hd,
                           int watermark_width,
                           int watermark_height,
                           String preset,
                           String videoCodec,
                           String audioCodec,
                           String videoBitrate,
                           String audioBitrate,
                           ProcessCallback handler)
            throws IOException, InterruptedException{
        ArrayList<String> convertVideo = new ArrayList<>();
        // Any positive chroma or luma radius takes over from the plain boxblur strength. The
        // strength is zeroed so that it is never mixed with the named radius options.
        if(chroma_radius>0||luma_radius>0)
        {
            boxblur=0;
        }

        String boxblurParam = "";
        // For example, chroma 5 and luma 3 give "chroma_radius=5:luma_radius=3". When neither
        // radius is positive, the strength alone is used, so boxblur 10 gives "10".
        if(chroma_radius>0)
        {
            boxblurParam+="chroma_radius="+chroma_radius;
        }
        if(luma_radius>0)
        {
            boxblurParam+=":luma_radius="+luma_radius;
        }
        if(boxblurParam.length()==0)boxblurParam=String.valueOf(boxblur);
        // For example, zoom_size 1080 and boxblur 10 give
        // "[0:v]scale=w=1080:h=1080,boxblur=10[bg]". The square is a plain stretch, so a
        // non-square source is distorted before it is blurred.
        String colorAvg= "[0:v]scale=w="+zoom_size+":h="+zoom_size+",boxblur="+boxblurParam+"[bg]";
        // The foreground's sample aspect ratio is width and height each divided by ShareUtils.gcd
        // of the pair. For example, 1280x720 with a divisor of 80 gives setsar=16/9. The square
        // result gets square pixels, so players show it square.
        String fittingSize= "[0:v]scale=w="+video_width+":h="+video_height+",setsar="+(video_width/ShareUtils.gcd(video_width, video_height))+"/"+(video_height/ShareUtils.gcd(video_width, video_height))+"[fg]";
        // Centres the fitted frame on the blurred square. For example, a 1080x608 foreground on a
        // 1080 square gets x=(1080-1080)/2=0 and y=(1080-608)/2=236. setsar=1/1 then marks the
        // square result as having square pixels.
        String overlay= "[bg][fg]overlay=(W-w)/2:(H-h)/2,setsar=1/1[fg]";

        // Three chains are joined by ';': the blurred [bg], the fitted [fg], and their centred
        // overlay. The overlay's output is the stream that the watermark step or the -map reads.
        String filterComplex = colorAvg + ";" + fittingSize + ";" +overlay ;
        if(enable_watermark){
            // In HD mode, input 1, the watermark, is first scaled to watermark_width by
            // watermark_height and labelled [ovrl]. Otherwise the watermark is used at its own
            // size with the fixed offsets 180 and 29.
            String hdWatermark = is_watermark_hd?"[1:v] scale="+watermark_width+":"+watermark_height+" [ovrl];":"";
            String extraWatermark = is_watermark_hd?"[ovrl]":"";
            // overlay puts the watermark's top-left corner at main_w minus its width and main_h
            // minus its height. For example, a 200x40 HD watermark on a 1080 square lands at
            // x=880, y=1040, flush with the bottom-right corner.
            String watermark = ";" + hdWatermark +"[fg]"+extraWatermark+" overlay=x=main_w-"+(is_watermark_hd?watermark_width:"180")+":y=main_h-"+(is_watermark_hd?watermark_height:"29")+"[fn]";
            filterComplex+=watermark;
        }

        // Input order fixes the stream indices used in the graph: 0 is the source and 1 is the
        // watermark when it is present.
        convertVideo.add(ffmpegPath);
        convertVideo.add("-y");
        convertVideo.add("-i");
        convertVideo.add(srcPath);
        if(enable_watermark){
            convertVideo.add("-i");
            convertVideo.add(watermarkPath);
        }
        convertVideo.add("-filter_complex");
        convertVideo.add(filterComplex);
        // Only the graph's final label is mapped as video output: [fn] with a watermark, otherwise
        // the overlay result.
        convertVideo.add("-map");
        if(enable_watermark)
            convertVideo.add("[fn]");
        else
            convertVideo.add("[fg]");
        convertVideo.add("-map");
        // "0:a?" maps the source's audio streams when there are any. The trailing ? keeps a source
        // without audio from failing the whole command.
        convertVideo.add("0:a?");

        if(videoCodec.equals("copy")){
            convertVideo.add("-c:v");
            convertVideo.add("copy");
        }
        else{
            if(videoCodec.length()>0){
                convertVideo.add("-c:v");
                convertVideo.add(videoCodec);
            }
            if(videoBitrate.length()>0){
                convertVideo.add("-b:v");
                convertVideo.add(videoBitrate);
            }
            convertVideo.add("-crf");
            convertVideo.add(String.valueOf(crf));
        }

        // Here an empty audio codec falls back to copying the source audio unchanged.
        if(audioCodec.equals("copy")||audioCodec.length()==0){
            convertVideo.add("-c:a");
            convertVideo.add("copy");
        }
        else {
            if (audioCodec.length() > 0) {
                convertVideo.add("-c:a");
                convertVideo.add(audioCodec);
            }
            if (audioBitrate.length() > 0) {
                convertVideo.add("-b:a");
                convertVideo.add(audioBitrate);
            }
        }
        convertVideo.add("-strict");
        convertVideo.add("experimental");
        if(preset.trim().length()>0){
            convertVideo.add("-preset");
            convertVideo.add(preset);
        }
        convertVideo.add(destPath);


        runCommand(convertVideo, handler);
    }

    /**
     * Centres the source over the image or clip given as background_path. Optionally that
     * background is first laid over a blurred, square copy of the source, and optionally the
     * source is first scaled to a close-up size. Inputs are 0 for the source, 1 for
     * background_path and 2 for the watermark.
     */
    public void overlayBlurVideo( String srcPath,
                                  String destPath,
                                  int video_width,
                                  int video_height,
                                  int background_size,
                                  int boxblur,
                                  int chroma_radius,
                                  int luma_radius,
                                  String background_path,
                                  boolean is_closeup,
                                  boolean is_background_present,
                                  int crf,
                                  boolean enable_watermark,
                                  boolean is_watermark_hd,
                                  int watermark_width,
                                  int watermark_height,
                                  String preset,
                                  String videoCodec,
                                  String audioCodec,
                                  String videoBitrate,
                                  String audioBitrate,
                                  ProcessCallback handler)
            throws IOException, InterruptedException{
        ArrayList<String> convertVideo = new ArrayList<>();

        String boxblurParam = "";
        if(chroma_radius>0||luma_radius>0)
        {
            boxblur=0;
        }
        if(chroma_radius>0)
        {
            boxblurParam+="chroma_radius="+chroma_radius;
        }
        if(luma_radius>0)
        {
            boxblurParam+=":luma_radius="+luma_radius;
        }
        if(boxblurParam.length()==0)boxblurParam=String.valueOf(boxblur);

        // With a background present, the source is stretched to a background_size square, given
        // square pixels and blurred as [bg]. Input 1 is then overlaid at the top-left corner,
        // overlay's default position, to form [bbbg].
        String colorAvg= is_background_present?"[0:v]scale=w="+background_size+":h="+background_size+",setsar=sar=1/1"+(boxblurParam.length()>0?",boxblur="+boxblurParam+"[bg];":"[bg];")+"[bg][1:v]overlay[bbbg];":"";
        // For a close-up, the source is scaled to video_width by video_height as [fg]. Otherwise
        // the raw source stream is placed as it is.
        String fittingSize= is_closeup?("[0:v]scale=w="+video_width+":h="+video_height+"[fg];"):"";
        // The base and top streams come from the two flags: background and close-up give
        // [bbbg][fg], background alone gives [bbbg][0:v], close-up alone gives [1:v][fg], and
        // neither gives [1:v][0:v]. The centred result is [ffg].
        String overlay= (is_background_present?("[bbbg]"+(is_closeup?"[fg]":"[0:v]")):(is_closeup?"[1:v][fg]":"[1:v][0:v]"))+"overlay=(W-w)/2:(H-h)/2,setsar=1/1[ffg]";

        // Each optional piece already ends with ';', so plain concatenation yields a valid chain.
        // With both flags false, the graph is the overlay alone.
        String filterComplex = colorAvg + (fittingSize + overlay);
        if(enable_watermark){
            // The watermark is input 2 here because background_path always occupies input 1.
            String hdWatermark = is_watermark_hd?"[2:v]scale="+watermark_width+":"+watermark_height+"[ovrl];":"";
            String extraWatermark = is_watermark_hd?"[ovrl]":"";
            String watermark = ";" + hdWatermark +"[ffg]"+extraWatermark+" overlay=x=main_w-"+(is_watermark_hd?watermark_width:"180")+":y=main_h-"+(is_watermark_hd?watermark_height:"29")+"[fn]";
            filterComplex+=watermark;
        }

        convertVideo.add(ffmpegPath);
        convertVideo.add("-y");
        convertVideo.add("-i");
        convertVideo.add(srcPath);
        // background_path is added as input 1 in every case, because the overlay uses it either
        // inside [bbbg] or directly as the base.
        convertVideo.add("-i");
        convertVideo.add(background_path);
        if(enable_watermark){
            convertVideo.add("-i");
            convertVideo.add(watermarkPath);
        }
        convertVideo.add("-filter_complex");
        convertVideo.add(filterComplex);
        convertVideo.add("-map");
        if(enable_watermark)
            convertVideo.add("[fn]");
        else
            convertVideo.add("[ffg]");
        convertVideo.add("-map");
        convertVideo.add("0:a?");

        if(videoCodec.equals("copy")){
            convertVideo.add("-c:v");
            convertVideo.add("copy");
        }
        else{
            if(videoCodec.length()>0){
                convertVideo.add("-c:v");
                convertVideo.add(videoCodec);
            }
            if(videoBitrate.length()>0){
                convertVideo.add("-b:v");
                convertVideo.add(videoBitrate);
            }
            convertVideo.add("-crf");
            convertVideo.add(String.valueOf(crf));
        }

        if(audioCodec.equals("copy")||audioCodec.length()==0){
            convertVideo.add("-c:a");
            convertVideo.add("copy");
        }
        else {
            if (audioCodec.length() > 0) {
                convertVideo.add("-c:a");
                convertVideo.add(audioCodec);
            }
            if (audioBitrate.length() > 0) {
                convertVideo.add("-b:a");
                convertVideo.add(audioBitrate);
            }
        }
        convertVideo.add("-strict");
        convertVideo.add("experimental");
        if(preset.trim().length()>0){
            convertVideo.add("-preset");
            convertVideo.add(preset);
        }
        convertVideo.add(destPath);


        runCommand(convertVideo, handler);
    }

    /**
     * Blurs only the chosen rectangles. Each one is cropped from the source, blurred and overlaid
     * back at its own left and top, and crop blur and overlay are gated to the rectangle's time
     * range. Every SavedCropState supplies cropArea with left, top, width() and height(), plus
     * videoInfo with startTime and endTime.
     */
    public void cropTimedSegments(String srcPath,
                                   String destPath,

                                   ArrayList<SavedCropState> timedRectangleArrayList,
                                   int boxblur,
                                   int chroma_radius,
                                   int luma_radius,

                                   int crf,
                                   boolean enable_watermark,
                                   boolean is_watermark_hd,
                                   int watermark_width,
                                   int watermark_height,
                                   String preset,
                                   String videoCodec,
                                   String audioCodec,
                                   String videoBitrate,
                                   String audioBitrate,
                                   ProcessCallback handler)
            throws IOException, InterruptedException{
        ArrayList<String> convertVideo = new ArrayList<>();
        String boxblurParam = "";
        if(chroma_radius>0||luma_radius>0)
        {
            boxblur=0;
        }
        if(chroma_radius>0)
        {
            boxblurParam+="chroma_radius="+chroma_radius;
        }
        if(luma_radius>0)
        {
            boxblurParam+=":luma_radius="+luma_radius;
        }
        if(boxblurParam.length()==0)boxblurParam=String.valueOf(boxblur);

        //Adjust crop stuff
        StringBuilder cropFilter = new StringBuilder();
        StringBuilder combinations = new StringBuilder();

        // With several rectangles, cropFilter builds the blurred patches [fg0] to [fgN-1].
        // combinations chains the overlays [0:v][fg0] to [tmp0], then [tmp0][fg1] to [tmp1], and
        // so on, so the last label is [tmpN-1]. Every entry ends in ';', and every entry's
        // videoInfo must be non-null.
        if(timedRectangleArrayList.size()>1) {
            for (int i = 0; i < timedRectangleArrayList.size(); i++) {
                cropFilter.append("[0:v] crop=");
                cropFilter.append(timedRectangleArrayList.get(i).cropArea.width() + ":"); // out_w is the width of the output rectangle
                cropFilter.append(timedRectangleArrayList.get(i).cropArea.height() + ":"); // out_h is the height of the output rectangle
                cropFilter.append(timedRectangleArrayList.get(i).cropArea.left + ":"); // x and y specify the distance of the top-left corner of the output rectangle from the top-left corner of the input.
                cropFilter.append(timedRectangleArrayList.get(i).cropArea.top + ",");
                cropFilter.append("boxblur=");
                cropFilter.append(boxblurParam + " ");
                // between(t,a,b) is 1 while the frame time t lies from a to b inclusive. The blur
                // is therefore applied only inside that rectangle's range.
                cropFilter.append(":enable='between(t," + timedRectangleArrayList.get(i).videoInfo.startTime + "," + timedRectangleArrayList.get(i).videoInfo.endTime + ")'");
                cropFilter.append("[fg" + i + "];");
            }

            for(int i=0;i<timedRectangleArrayList.size();i++) {
                // The first overlay starts from the untouched source, and each later one stacks on
                // the previous result. Where rectangles overlap in time and space, later list
                // entries are drawn on top.
                if (i == 0) {
                    combinations.append("[0:v]");
                    combinations.append("[fg" + i + "]");
                    combinations.append("overlay=");
                    combinations.append(timedRectangleArrayList.get(i).cropArea.left + ":");
                    combinations.append(timedRectangleArrayList.get(i).cropArea.top + ":");
                    combinations.append("enable='between(t," + timedRectangleArrayList.get(i).videoInfo.startTime + "," + timedRectangleArrayList.get(i).videoInfo.endTime + ")'");
                    combinations.append("[tmp" + i + "];");
                } else {
                    combinations.append("[tmp" + (i-1) + "]");
                    combinations.append("[fg" + i + "]");
                    combinations.append("overlay=");
                    combinations.append(timedRectangleArrayList.get(i).cropArea.left + ":");
                    combinations.append(timedRectangleArrayList.get(i).cropArea.top + ":");
                    combinations.append("enable='between(t," + timedRectangleArrayList.get(i).videoInfo.startTime + "," + timedRectangleArrayList.get(i).videoInfo.endTime + ")'");
                    combinations.append("[tmp" + i + "];");
                }
            }
        }



        // Each rectangle, a lone one included, is shown only inside its own time range. A lone
        // window sent without one (XPosition and the like) covers the whole clip.
        String filterComplex = timedRectangleArrayList.size()==1?
                "[0:v] crop=" +
                        timedRectangleArrayList.get(0).cropArea.width()+
                        ":"+timedRectangleArrayList.get(0).cropArea.height()+":"+timedRectangleArrayList.get(0).cropArea.left+":"+timedRectangleArrayList.get(0).cropArea.top+
                        ",boxblur="+boxblurParam+
                        " [fg];"+
                        "[0:v][fg] overlay="+timedRectangleArrayList.get(0).cropArea.left+":"+timedRectangleArrayList.get(0).cropArea.top+
                        (timedRectangleArrayList.get(0).videoInfo==null?"":":enable='between(t,"+timedRectangleArrayList.get(0).videoInfo.startTime+","+timedRectangleArrayList.get(0).videoInfo.endTime+")'")+
                        (enable_watermark?
                                ((is_watermark_hd?("[fn];[1:v]scale="+watermark_width+":"+watermark_height+" [ovrl];"):"[fn];")+
                                        "[fn]"+(is_watermark_hd?"[ovrl]":"")+" overlay=x=main_w-"+(is_watermark_hd?watermark_width:"180")+":y=main_h-"+(is_watermark_hd?watermark_height:"29")+" [tmp0]")
                                :"[tmp0]")
                :(cropFilter+(enable_watermark?((is_watermark_hd?("[1:v]scale="+watermark_width+":"+watermark_height+" [ovrl];"):"")+
                        combinations+" [tmp"+(timedRectangleArrayList.size()-1)+"]"+(is_watermark_hd?"[ovrl]":"[1:v]")+" overlay=x=main_w-"+(is_watermark_hd?

                        watermark_width:"180")+":y=main_h-"+(is_watermark_hd?watermark_height:"29")+" [tmp"+timedRectangleArrayList.size()+"]")
                        :
                        combinations.substring(0,combinations.length()-1)));



        // The graph built above ends in [tmp0] for one rectangle. For several, it ends in
        // [tmpN-1], or in [tmpN] after the watermark overlay. The list must not be empty: with no
        // watermark, an empty list makes the substring call throw StringIndexOutOfBoundsException
        // before ffmpeg starts.
        convertVideo.add(ffmpegPath);
        convertVideo.add("-y");
        convertVideo.add("-i");
        convertVideo.add(srcPath);
        if(enable_watermark){
            convertVideo.add("-i");
            convertVideo.add(watermarkPath);
        }
        convertVideo.add("-filter_complex");
        convertVideo.add(filterComplex);
        convertVideo.add("-map");
        // The mapped label follows the graph's last output. For example, three rectangles give
        // [tmp2] without a watermark and [tmp3] with one, while a single rectangle always maps
        // [tmp0].
        if(timedRectangleArrayList.size()>1)
            convertVideo.add("[tmp" + (enable_watermark?timedRectangleArrayList.size():timedRectangleArrayList.size()-1)+"]");
        else
            convertVideo.add("[tmp0]");
        convertVideo.add("-map");
        convertVideo.add("0:a?");
        if(videoCodec.equals("copy")){
            convertVideo.add("-c:v");
            convertVideo.add("copy");

        }
        else{
            // In this method -b:v is added only together with an explicit video codec. The other
            // methods add the bitrate whenever one is given.
            if(videoCodec.length()>0) {
                convertVideo.add("-c:v");
                convertVideo.add(videoCodec);
                if (videoBitrate.length() > 0){
                    convertVideo.add("-b:v");
                    convertVideo.add(videoBitrate);
                }
            }
            convertVideo.add("-crf");
            convertVideo.add(String.valueOf(crf));
        }

        // An empty audio codec omits -c:a here rather than copying.
        if(audioCodec.equals("copy")){
            convertVideo.add("-c:a");
            convertVideo.add("copy");
        }
        else {
            if (audioCodec.length() > 0) {
                convertVideo.add("-c:a");
                convertVideo.add(audioCodec);
            }
            if (audioBitrate.length() > 0) {
                convertVideo.add("-b:a");
                convertVideo.add(audioBitrate);
            }
        }
        convertVideo.add("-strict");
        convertVideo.add("experimental");
        if(preset.trim().length()>0){
            convertVideo.add("-preset");
            convertVideo.add(preset);
        }
        convertVideo.add(destPath);

        runCommand(convertVideo, handler);

    }

    /**
     * Same layout and inputs as overlayBlurVideo, except that a zero blur strength with no radii
     * removes the blur from the background entirely.
     */
    public void blurFitVideo( String srcPath,
                              String destPath,
                              int video_width,
                              int video_height,
                              int background_size,
                              int boxblur,
                              int chroma_radius,
                              int luma_radius,
                              String background_path,
                              boolean is_closeup,
                              boolean is_background_present,
                              int crf,
                              boolean enable_watermark,
                              boolean is_watermark_hd,
                              int watermark_width,
                              int watermark_height,
                              String preset,
                              String videoCodec,
                              String audioCodec,
                              String videoBitrate,
                              String audioBitrate,
                              ProcessCallback handler)
            throws IOException, InterruptedException{
        ArrayList<String> convertVideo = new ArrayList<>();
        String boxblurParam = "";
        if(chroma_radius>0||luma_radius>0)
        {
            boxblur=0;
        }
        if(chroma_radius>0)
        {
            boxblurParam+="chroma_radius="+chroma_radius;
        }
        if(luma_radius>0)
        {
            boxblurParam+=":luma_radius="+luma_radius;
        }
        // With no radii and a strength of 0, boxblurParam stays empty. The background chain then
        // has no boxblur filter rather than "boxblur=0".
        if(boxblurParam.length()==0) {
            if(boxblur==0){
                boxblurParam="";
            }
            else {
                boxblurParam = String.valueOf(boxblur);
            }
        }



        // Tracing both cases with background_size 1080: strength 10 gives
        // "...setsar=sar=1/1,boxblur=10[bg];[bg][1:v]overlay[bbbg];", and no blur gives
        // "...setsar=sar=1/1[bg];[bg][1:v]overlay[bbbg];".
        String colorAvg= is_background_present?"[0:v]scale=w="+background_size+":h="+background_size+",setsar=sar=1/1"+(boxblurParam.length()>0?",":"[bg];")+
                (boxblurParam.length()>0?("boxblur="+boxblurParam+"[bg];"):"")+"[bg][1:v]overlay[bbbg];":"";
        String fittingSize= is_closeup?("[0:v]scale=w="+video_width+":h="+video_height+"[fg];"):"";
        // The base is [bbbg] when the background chain exists, otherwise input 1. The top is the
        // close-up [fg] or the raw source.
        String overlay= (is_background_present?("[bbbg]"):"[1:v]")+
                (is_closeup?"[fg]":"[0:v]")+
                "overlay=(W-w)/2:(H-h)/2,setsar=1/1[ffg]";

        String filterComplex = colorAvg + fittingSize + overlay;
        if(enable_watermark){
            // The HD watermark scales input 2, since background_path is input 1 in this method as
            // well.
            String hdWatermark = is_watermark_hd?("[2:v] scale="
                    +watermark_width
                    +":"
                    +watermark_height
                    +" [ovrl];"):"";
            String extraWatermark = is_watermark_hd?"[ovrl]":"";
            String watermark = ";" + hdWatermark +
                    "[ffg]"+extraWatermark+" overlay=x=main_w-"
                    +(is_watermark_hd?watermark_width:"180")
                    +":y=main_h-"
                    +(is_watermark_hd?watermark_height:"29")
                    +"[fn]";
            filterComplex+=watermark;
        }

        convertVideo.add(ffmpegPath);
        convertVideo.add("-y");
        convertVideo.add("-i");
        convertVideo.add(srcPath);
        // background_path is always input 1, because both the [bbbg] chain and the plain overlay
        // read [1:v].
        convertVideo.add("-i");
        convertVideo.add(background_path);
        if(enable_watermark){
            convertVideo.add("-i");
            convertVideo.add(watermarkPath);
        }
        convertVideo.add("-filter_complex");
        convertVideo.add(filterComplex);
        convertVideo.add("-map");
        if(enable_watermark)
            convertVideo.add("[fn]");
        else
            convertVideo.add("[ffg]");
        convertVideo.add("-map");
        convertVideo.add("0:a?");

        if(videoCodec.equals("copy")){
            convertVideo.add("-c:v");
            convertVideo.add("copy");
        }
        else{
            if(videoCodec.length()>0){
                convertVideo.add("-c:v");
                convertVideo.add(videoCodec);
            }
            if(videoBitrate.length()>0){
                convertVideo.add("-b:v");
                convertVideo.add(videoBitrate);
            }
            convertVideo.add("-crf");
            convertVideo.add(String.valueOf(crf));
        }

        if(audioCodec.equals("copy")||audioCodec.length()==0){
            convertVideo.add("-c:a");
            convertVideo.add("copy");
        }
        else {
            if (audioCodec.length() > 0) {
                convertVideo.add("-c:a");
                convertVideo.add(audioCodec);
            }
            if (audioBitrate.length() > 0) {
                convertVideo.add("-b:a");
                convertVideo.add(audioBitrate);
            }
        }
        convertVideo.add("-strict");
        convertVideo.add("experimental");

        if(preset.trim().length()>0) {
            convertVideo.add("-preset");
            convertVideo.add(preset);
        }
        convertVideo.add(destPath);


        runCommand(convertVideo, handler);
    }

    /**
     * Blurs the whole frame during the segments while the rectangles stay sharp. Each rectangle is
     * cropped from the unblurred source and laid over the blurred frame at its own position.
     */
    public void blurTimedSegments( String srcPath,
                                     String destPath,

                                     ArrayList<SavedCropState> timedRectangleArrayList,
                                   int boxblur,
                                   int chroma_radius,
                                   int luma_radius,

                                   int crf,
                                     boolean enable_watermark,
                                     boolean is_watermark_hd,
                                     int watermark_width,
                                     int watermark_height,
                                     String preset,
                                   String videoCodec,
                                   String audioCodec,
                                   String videoBitrate,
                                   String audioBitrate,
                                     ProcessCallback handler)
            throws IOException, InterruptedException{
        ArrayList<String> convertVideo = new ArrayList<>();
        String boxblurParam = "";
        if(chroma_radius>0||luma_radius>0)
        {
            boxblur=0;
        }
        if(chroma_radius>0)
        {
            boxblurParam+="chroma_radius="+chroma_radius;
        }
        if(luma_radius>0)
        {
            boxblurParam+=":luma_radius="+luma_radius;
        }
        if(boxblurParam.length()==0)boxblurParam=String.valueOf(boxblur);

        //Adjust crop stuff
        StringBuilder filterComplex= new StringBuilder();
        // With several rectangles, cropFilter holds the gated full-frame blur and the sharp crops,
        // and combinations holds the overlay chain.
        StringBuilder cropFilter = new StringBuilder();
        StringBuilder combinations = new StringBuilder();

        // With a single rectangle the blur applies only inside its time range, as with several,
        // or for the whole clip when the window came without one.
        if(timedRectangleArrayList.size()==1){
            // One segment to unblur
            filterComplex.append("[0:v] boxblur="+boxblurParam+(timedRectangleArrayList.get(0).videoInfo==null?"":":enable='between(t,"+timedRectangleArrayList.get(0).videoInfo.startTime+","+timedRectangleArrayList.get(0).videoInfo.endTime+")'")+"[bg];"+
                    "[0:v] crop=" +
                    timedRectangleArrayList.get(0).cropArea.width()+
                    ":"+timedRectangleArrayList.get(0).cropArea.height()+
                    ":"+timedRectangleArrayList.get(0).cropArea.left+
                    ":"+timedRectangleArrayList.get(0).cropArea.top+
                    " [fg],"+
                    "[bg][fg]overlay="+
                    timedRectangleArrayList.get(0).cropArea.left+":"+timedRectangleArrayList.get(0).cropArea.top+
                    (enable_watermark?"[fn];"+
                    ((is_watermark_hd?"[1:v] scale="+watermark_width+":"+watermark_height+" [ovrl];":"")+
                            "[fn] "+(is_watermark_hd?"[ovrl]":"")+"overlay=x=main_w-"+(is_watermark_hd?watermark_width:"180")+":y=main_h-"+(is_watermark_hd?watermark_height:"29")+" [tmp0]")
                            :"[tmp0]"
                    ));
        }
        else {
                //Combine all the timedRectangleArrayList together
                cropFilter.append("[0:v] boxblur=");
                // One boxblur covers every segment. Its enable expression adds a between() term
                // per segment, and if(sum,1,0) turns any non-zero sum into 1. For segments a to b
                // and c to d this gives enable='if(between(t,a,b)+between(t,c,d),1,0)'.
                cropFilter.append(boxblurParam+" ");
                cropFilter.append(":enable='if(");
                for(int i=0;i<timedRectangleArrayList.size();i++){

                    // The final term is written without a trailing '+', so the sum stays well
                    // formed for any segment count.
                    if(i==(timedRectangleArrayList.size()-1)) {
                        cropFilter.append("between(t," + timedRectangleArrayList.get(i).videoInfo.startTime + "," + timedRectangleArrayList.get(i).videoInfo.endTime + ")");
                    }
                    else {
                        cropFilter.append("between(t," + timedRectangleArrayList.get(i).videoInfo.startTime + "," + timedRectangleArrayList.get(i).videoInfo.endTime + ")+");
                    }
                }
                cropFilter.append(",1,0)'[bg];");

                // The crops read [0:v], the unblurred source, so each [fgi] is a sharp patch. The
                // crops carry no enable, so it is the overlays below that decide when each patch
                // is shown.
                for(int i=0;i<timedRectangleArrayList.size();i++){
                    cropFilter.append("[0:v] crop=");
                    cropFilter.append(timedRectangleArrayList.get(i).cropArea.width()+ ":"); // out_w is the width of the output rectangle
                    cropFilter.append(timedRectangleArrayList.get(i).cropArea.height() + ":"); // out_h is the height of the output rectangle
                    cropFilter.append(timedRectangleArrayList.get(i).cropArea.left + ":"); // x and y specify the distance of the top-left corner of the output rectangle from the top-left corner of the input.
                    cropFilter.append(timedRectangleArrayList.get(i).cropArea.top + "");
                    cropFilter.append("[fg" + i + "];");
                }

                // The overlay chain starts from [bg], and each overlay is enabled only within its
                // own segment. Outside every segment [bg] is not blurred, so the frame looks like
                // the source.
                for(int i=0;i<timedRectangleArrayList.size();i++) {
                    if (i == 0) {
                        combinations.append("[bg]");
                        combinations.append("[fg" + i + "]");
                        combinations.append("overlay=");
                        combinations.append(timedRectangleArrayList.get(i).cropArea.left + ":");
                        combinations.append(timedRectangleArrayList.get(i).cropArea.top + ":");
                        combinations.append("enable='between(t," + timedRectangleArrayList.get(i).videoInfo.startTime + "," + timedRectangleArrayList.get(i).videoInfo.endTime + ")'");
                        combinations.append("[tmp" + i + "];");
                    } else {
                        combinations.append("[tmp" + (i-1) + "]");
                        combinations.append("[fg" + i + "]");
                        combinations.append("overlay=");
                        combinations.append(timedRectangleArrayList.get(i).cropArea.left + ":");
                        combinations.append(timedRectangleArrayList.get(i).cropArea.top+ ":");
                        combinations.append("enable='between(t," + timedRectangleArrayList.get(i).videoInfo.startTime + "," + timedRectangleArrayList.get(i).videoInfo.endTime + ")'");
                        combinations.append("[tmp" + i + "];");
                    }
                }
            // Without a watermark, the last overlay's trailing ';' is cut so that the graph ends
            // on [tmpN-1]. With a watermark the ';' is kept, and a final overlay on [tmpN-1]
            // produces [tmpN]; in HD mode input 1 is first scaled to [ovrl].
            filterComplex.append(timedRectangleArrayList.size()==1?
                    "[0:v] boxblur="+boxblurParam+" [bg];"+
                            "[0:v] crop="+timedRectangleArrayList.get(0).cropArea.width()+
                            ":"+timedRectangleArrayList.get(0).cropArea.height()+
                            ":"+timedRectangleArrayList.get(0).cropArea.left+
                            ":"+timedRectangleArrayList.get(0).cropArea.top+
                            " [fg],"+
                            "[bg][fg]overlay="+
                            timedRectangleArrayList.get(0).cropArea.left+":"+timedRectangleArrayList.get(0).cropArea.top+
                            (enable_watermark?("[fn];[fn] overlay=x=main_w-"+(is_watermark_hd?watermark_width:"180")+":y=main_h-"+(is_watermark_hd?watermark_height:"29")+" [tmp0]")
                                    :"[tmp0]")
                    :
                    cropFilter+(enable_watermark?combinations.toString():combinations.substring(0,combinations.length()-1))+
                            (enable_watermark?((is_watermark_hd?"[1:v] scale="+watermark_width+":"+watermark_height+" [ovrl];":"")+"[tmp"+(timedRectangleArrayList.size()-1)+"]"+(is_watermark_hd?"[ovrl]":"")+"overlay=x=main_w-"+(is_watermark_hd?watermark_width:"180")+":y=main_h-"+(is_watermark_hd?watermark_height:"29")+" [tmp"+timedRectangleArrayList.size()+"]"):""));
        }
        // As in cropTimedSegments, the list must be non-empty and every entry's videoInfo non-null
        // when it holds more than one rectangle. With no watermark, an empty list throws
        // StringIndexOutOfBoundsException while the graph is being built.
        convertVideo.add(ffmpegPath);
        convertVideo.add("-y");
        convertVideo.add("-i");
        convertVideo.add(srcPath);
        if(enable_watermark){
            convertVideo.add("-i");
            convertVideo.add(watermarkPath);
        }
        convertVideo.add("-filter_complex");
        convertVideo.add(filterComplex.toString());
        convertVideo.add("-map");
        // Uses the same label rule as cropTimedSegments. For example, two rectangles map [tmp1],
        // or [tmp2] with a watermark.
        if(timedRectangleArrayList.size()>1)
            convertVideo.add("[tmp" + (enable_watermark?timedRectangleArrayList.size():timedRectangleArrayList.size()-1)+"]");
        else
            convertVideo.add("[tmp0]");
        convertVideo.add("-map");
        convertVideo.add("0:a?");
        if(videoCodec.equals("copy")){
            convertVideo.add("-c:v");
            convertVideo.add("copy");
        }
        else{
            if(videoCodec.length()>0) {
                convertVideo.add("-c:v");
                convertVideo.add(videoCodec);
            }
            if(videoBitrate.length()>0){
                convertVideo.add("-b:v");
                convertVideo.add(videoBitrate);
            }
            convertVideo.add("-crf");
            convertVideo.add(String.valueOf(crf));
        }

        // An empty audio codec omits -c:a here, so any audio is encoded with ffmpeg's default
        // encoder.
        if(audioCodec.equals("copy")){
            convertVideo.add("-c:a");
            convertVideo.add("copy");
        }
        else {
            if (audioCodec.length() > 0) {
                convertVideo.add("-c:a");
                convertVideo.add(audioCodec);
            }
            if (audioBitrate.length() > 0) {
                convertVideo.add("-b:a");
                convertVideo.add(audioBitrate);
            }
        }
        convertVideo.add("-strict");
        convertVideo.add("experimental");
        if(preset.trim().length()>0){
            convertVideo.add("-preset");
            convertVideo.add(preset);
        }
        convertVideo.add(destPath);


        runCommand(convertVideo, handler);

    }



}
