/*
 * Start and end of one recorded blur area, in seconds; an end of 0 means the area is still open.
 */
package midetix.com.blureditor;

import java.io.Serializable;

public class TimeRange implements Serializable {

	public float startTime;
	public float endTime;

}
