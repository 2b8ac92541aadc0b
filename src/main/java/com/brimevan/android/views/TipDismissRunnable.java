/*
 * Closes a TipDialogFragment when run. Any exception from dismiss is printed and not rethrown.
 */
package com.brimevan.android.views;

class TipDismissRunnable implements Runnable
{
	final TipDialogFragment dialog;

	TipDismissRunnable( TipDialogFragment tipDialogFragment )
	{
		dialog = tipDialogFragment;
	}


	@Override
	public void run( )
	{
		try
		{
			dialog.dismiss( );
		}
		catch( Exception e )
		{
			e.printStackTrace( );
		}
	}
}
