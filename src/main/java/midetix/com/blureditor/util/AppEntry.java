package midetix.com.blureditor.util;

import android.graphics.drawable.Drawable;

/**
 * One row of the app chooser: the activity to start and how it is shown.
 */
class AppEntry {

	final String label;
	final Drawable icon;
	final String packageName;
	final String className;

	AppEntry(String label, Drawable icon, String packageName, String className) {
		this.label = label;
		this.icon = icon;
		this.packageName = packageName;
		this.className = className;
	}

	/**
	 * The chooser's ArrayAdapter shows this text.
	 */
	@Override
	public String toString() {
		return label;
	}
}
