/*
 * Holds one video's metadata for the gallery list, with setters that derive display text and flags
 * from raw size, resolution and duration. The list adapter draws items whose type is above zero as
 * ad rows instead.
 */
package midetix.com.blureditor;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class VideoItem implements Serializable {
    public long id;
    public String title;
    public long dateModified = 0;
    public String sizeText;
    public long durationMillis = 0;
    public String path;
    public String resolution;
    public boolean landscape;
    public boolean square;
    public boolean large = false;
    public int type;
    public String durationText;

    public void setSize(long size)
    {
        // Integer division truncates: 500000 bytes give 488 Kb, while 73400320 bytes give 71680
        // KB, shown as 70 Mb and flagged large because it is 50 Mb or more.
        size = size / 1024;
        if(size >= 1024)
        {
            sizeText = (size/1024) + " Mb";
            large = (size/1024) >= 50;
        }
        else sizeText = size + " Kb";
    }
    public void setLandscapeFromResolution(String resolution)
    {
        try
        {
            // Expects "AxB". "1280x720" gives width 1280 and height 720, so landscape is true.
            // Malformed input keeps the previous value.
            int width = Integer.parseInt(resolution.split("x")[0]);
            int height = Integer.parseInt(resolution.split("x")[1]);
            landscape = width > height;
        }
        catch(Exception e)
        {
            //ignore
        }

    }
    public void setSquareFromResolution(String resolution)
    {
        try
        {
            int width = Integer.parseInt(resolution.split("x")[0]);
            int height = Integer.parseInt(resolution.split("x")[1]);
            // Allows up to 2 pixels of difference, so 1080x1082 counts as square; malformed input
            // keeps the previous value.
            square = Math.abs(height-width) <= 2;
        }
        catch(Exception e)
        {
            //ignore
        }
    }
    public void setDuration(long duration)
    {
        durationMillis = duration;
        // Each field is the remainder after the larger unit, so 3725000 ms gives 01:02:05; hours
        // are not wrapped at 24.
        durationText = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
    }

}
