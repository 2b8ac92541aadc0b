package com.brimevan.android.libraries;

/**
 * Listener notified whenever the text size gets changed.
 */
public interface OnSizeChangeListener {
	/**
	 * This method will be called during the autofit process whenever the text size is changed.
	 * 
	 * @param textSize The new text size
	 * @param oldTextSize The old text size
	 */
	public void onTextSizeChanged(float textSize, float oldTextSize);
}
