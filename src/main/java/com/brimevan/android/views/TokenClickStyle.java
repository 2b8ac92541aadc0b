package com.brimevan.android.views;

/**
 * What a tap on a token does. Select shows the tapped token as selected.
 */
public enum TokenClickStyle
{
	Select
}
