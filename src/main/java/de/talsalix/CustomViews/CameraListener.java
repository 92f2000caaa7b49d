/*
 * Callback contract for start, percent progress and stop notifications.
 */
package de.talsalix.CustomViews;

public interface CameraListener {
	public void onStart();
	public void onProgress(int percent);
	public void onStop();
}
