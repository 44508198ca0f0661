/*
 * Serializable pair of a crop rectangle and a video time range.
 */
package midetix.com.blureditor;

import java.io.Serializable;

public class SavedCropState implements Serializable {
    public CropRect cropArea;
    public TimeRange videoInfo;
}
