package com.brimevan.android.views;

/**
 * Hears of the tokens of a TokenCompleteTextView.
 */
public interface TokenListener
{
	/**
	 * The token's text left the field, and its object with it.
	 */
	void onTokenRemoved( Object token );

	/**
	 * The typed text was cleared into a new token, done, so only tokens are left before the cursor.
	 */
	void onTokensCleared( Object done );
}
