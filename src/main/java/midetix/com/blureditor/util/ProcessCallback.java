package midetix.com.blureditor.util;

/**
 * Callback reporting the state of a running {@link Process}
 *
 */
public interface ProcessCallback {
	/** Process started **/
	void onProcessStarted(Process process);
	/** Output line of the process **/
	void onOutputLine(String line);
	/** Process finished, with its exit value **/
	void onProcessFinished(int exitValue);
}
