/*
 * Shows a frameless bubble with a Tip's text beside that tip's anchor view, then dismisses itself.
 * setTipType must be called before the view is created. onCreateView sets the text, places the
 * window from the tip's anchorId and position, and registers TipLayoutListener. After layout, that
 * listener shows one arrow and calls updateArrowPosition. A runnable dismisses the tip 2000 ms
 * after its view is made, and onDismiss reports each dismissal to the DialogQueue callback.
 */
package com.brimevan.android.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevan.android.callbacks.DialogQueue;
import com.brimevan.android.libraries.ViewUtils;
import com.brimevan.android.models.Tip;
import com.shellanoo.mm.R;

public class TipDialogFragment
		extends DialogFragment
{
    /**
     * Told about every dismissal, whether by timeout, back press or outside touch.
     */
    private DialogQueue dismissCallback;
	/**
	 * Read here and by TipLayoutListener. When it is null the tip has no text and no positioning.
	 */
	Tip tipType;
	/**
	 * Package-visible so TipLayoutListener can show one arrow and hide the other.
	 */
	ImageView arrowDown, arrowUp;
	View tipView;

	/**
	 * Returns params.x shifted by dimension resources. For a NO_GRAVITY tip it also rewrites
	 * params.gravity to RIGHT combined with anchorId. Example: a NO_GRAVITY tip on an ABView with
	 * the options icon showing, tip_margin of 8 pixels and a 48-pixel icon moves x by 56. With no
	 * activity attached, x comes back unchanged.
	 */
	private int computeHorizontalOffset( WindowManager.LayoutParams params )
	{
		int x = params.x;
		switch( tipType.position )
		{
			case Gravity.NO_GRAVITY:
				if( tipType.anchorView instanceof ABView )
				{
					ABView topView = (ABView) tipType.anchorView;
					ImageView iv_options = (ImageView) topView.findViewById( R.id.iv_options_menu );
					params.gravity = Gravity.RIGHT | tipType.anchorId;
					if( getActivity( ) != null )
					{
						if( topView.showOptionsMenu && iv_options.getVisibility( ) == View.VISIBLE )
						{
							x += (int) getActivity( ).getResources( ).getDimension( R.dimen.tip_margin )
									+ iv_options.getWidth( );
						}
						else
						{
							x += (int) ( getActivity( ).getResources( ).getDimension( R.dimen.tip_margin ) );
						}
					}
				}
				else
				{
					params.gravity = Gravity.RIGHT | tipType.anchorId;
					if( getActivity( ) != null )
					{
						x += (int) ( getActivity( ).getResources( ).getDimension( R.dimen.tip_margin ) );
					}
				}
				break;
			case Gravity.LEFT:
			case Gravity.RIGHT:
				if( getActivity( ) != null )
				{
					x += (int) getActivity( ).getResources( ).getDimension( R.dimen.tip_margin_x );
				}
				// A LEFT or RIGHT tip anchored at TOP is pulled back by the arrow's right margin.
				if( Gravity.TOP == tipType.anchorId
						&& getActivity( ) != null )
				{
					x -= (int) getActivity( ).getResources( ).getDimension( R.dimen.tip_arrow_right_margin );
				}
				break;
			default:
				break;
		}
		return x;
	}

	/**
	 * Sets the dialog window's gravity and offsets. It returns without change when there is no tip
	 * or no anchor view.
	 */
	private void updatePosition( )
	{
		if( tipType == null
				|| tipType.anchorView == null )
		{
			return;
		}
		Window window = getDialog( ).getWindow( );
		if( window != null )
		{
			// An anchorId of -1 makes the tip fall back to the bottom left.
			if( tipType.anchorId != -1 )
			{
				window.setGravity( tipType.anchorId | tipType.position );
			}
			else
			{
				window.setGravity( Gravity.BOTTOM | Gravity.LEFT );
			}
			WindowManager.LayoutParams params = window.getAttributes( );
			// y is computed first. Computing x may also change params.gravity, and setAttributes
			// then applies both.
			params.y = computeVerticalOffset( );
			params.x = computeHorizontalOffset( params );
			window.setAttributes( params );
		}
	}

	/**
	 * Called by TipLayoutListener once the tip is laid out, with the params of whichever arrow is
	 * visible; the tip's x and the widths used here are measured by then. The same params object
	 * is finally given to both arrows, so they share one gravity.
	 */
	void updateArrowPosition( FrameLayout.LayoutParams params )
	{
		if( tipType == null
				|| tipType.anchorView == null )
		{
			return;
		}
		switch( tipType.position )
		{
			case Gravity.NO_GRAVITY:
				params.gravity = Gravity.RIGHT;
				if( tipType.anchorView instanceof ABView )
				{
					ABView topView = (ABView) tipType.anchorView;
					arrowDown.setX( topView.ivRight.getWidth( ) );
					ImageView iv_options = (ImageView) topView.findViewById( R.id.iv_options_menu );
					if( topView.showOptionsMenu && iv_options.getVisibility( ) == View.VISIBLE )
					{
						if( arrowUp != null )
						{
							arrowUp.setX( ( topView.ivRight.getWidth( ) / 2 ) - ( iv_options.getWidth( ) / 2 ) );
						}
					}
					else if( arrowUp != null
							&& getActivity( ) != null )
					{
						arrowUp.setX( ( topView.ivRight.getWidth( ) / 2 )
									  - getActivity( ).getResources( ).getDimension( R.dimen.tip_arrow_top_margin_inside ) );
					}
				}
				else
				{
					if( getActivity( ) != null )
						arrowUp.setX( getActivity( ).getResources( ).getDimension( R.dimen.tip_arrow_top_margin_inside ) );
				}
				break;
			// For a LEFT tip, both arrows sit at half the anchor's x plus tip_margin. An anchor at
			// x 300 with a 16-pixel margin gives 166.
			case Gravity.LEFT:
				if( getActivity( ) != null )
				{
					if( arrowDown != null )
					{
						arrowDown.setX( tipType.anchorView.getX( ) / 2
								+ getActivity( ).getResources( ).getDimension( R.dimen.tip_margin ) );
					}
					if( arrowUp != null )
					{
						arrowUp.setX( tipType.anchorView.getX( ) / 2
								+ getActivity( ).getResources( ).getDimension( R.dimen.tip_margin ) );
					}
				}
				break;
			case Gravity.RIGHT:
				params.gravity = Gravity.RIGHT;
				if( tipView != null
						&& arrowDown != null
						&& getActivity( ) != null )
				{
					// Puts the down arrow left of the tip's middle. A tip at x 0 that is 400 wide,
					// a 24-pixel arrow and a 10-pixel margin give 166 for the down arrow and 156
					// for the up arrow.
					float right = (float) ( tipView.getX( ) + ( tipView.getWidth( ) / 2 )
							- arrowDown.getWidth( ) - getActivity( ).getResources( ).getDimension( R.dimen.tip_arrow_right_margin ) );
					arrowDown.setX( (float) ( right ) );
					float right_up = (float) ( right - getActivity( ).getResources( ).getDimension( R.dimen.tip_arrow_right_margin ) );
					if( arrowUp != null )
					{
						arrowUp.setX( (float) ( right_up ) );
					}
				}
				break;
			// CENTER keeps whatever gravity the params already have.
			case Gravity.CENTER:
				break;
			default:
				// Any other position centers the arrows.
				params.gravity = Gravity.CENTER;
				break;
		}
		// The params are applied only when both arrows were found.
		if( arrowUp != null
				&& arrowDown != null )
		{
			arrowUp.setLayoutParams( params );
			arrowDown.setLayoutParams( params );
		}
	}

	/**
	 * Places the tip just below the anchor at the anchor's y plus its height plus a margin:
	 * tip_top_margin for TOP anchors and tip_margin otherwise. An anchor at y 100 that is 56 tall,
	 * with an 8-pixel margin, gives 164. Returns 0 when no activity is attached.
	 */
	private int computeVerticalOffset( )
	{
		float y = 0;
		if( getActivity( ) != null )
		{
			switch( tipType.anchorId )
			{
				case Gravity.BOTTOM:
					y = (float) ( tipType.anchorView.getY( ) + tipType.anchorView.getHeight( ) +
							getActivity( ).getResources( ).getDimension( R.dimen.tip_margin ) );
					break;
				case Gravity.TOP:
					y = (float) ( tipType.anchorView.getY( ) + tipType.anchorView.getHeight( ) +
							getActivity( ).getResources( ).getDimension( R.dimen.tip_top_margin ) );
					break;
				default:
					y = (float) ( tipType.anchorView.getY( ) + tipType.anchorView.getHeight( ) +
							getActivity( ).getResources( ).getDimension( R.dimen.tip_margin ) );
					break;
			}
		}
		return (int) y;
	}

	public void setDismissCallback( DialogQueue dimissCallback )
	{
		this.dismissCallback = dimissCallback;
	}

	public void setTipType( Tip tipType )
	{
		this.tipType = tipType;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// With no frame, the dialog adds no decoration around the tip layout.
		setStyle( STYLE_NO_FRAME, 0 );
		setCancelable( true );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Outside-touch cancelling is turned on for every tip except INBOX_SEND_MUSIC, and not
		// when there is no tip.
		if( tipType != null
				&& tipType != Tip.INBOX_SEND_MUSIC )
		{
			getDialog( ).setCanceledOnTouchOutside( true );
		}
		tipView = inflater.inflate( R.layout.dialog_tip, container, false );
		TextView textViewGuide = (TextView) tipView.findViewById( R.id.textViewTip );
		if( tipType != null )
		{
			textViewGuide.setText( tipType.labelRes );
		}
		arrowUp = (ImageView) tipView.findViewById( R.id.tip_arrow );
		arrowDown = (ImageView) tipView.findViewById( R.id.tip_arrow_down );
		// Placing the window needs only the anchor, so it runs now. Placing the arrows needs
		// measured sizes, so it waits for the layout listener.
		updatePosition( );
		ViewUtils.addLayoutListener( tipView, new TipLayoutListener( this ) );
		// Runs on the thread that created the view and fires even if the tip has already closed.
		// TipDismissRunnable catches any exception that late dismiss throws.
		new Handler( ).postDelayed( new TipDismissRunnable( this ), 2000 );
		return tipView;
	}



	@Override
	public void onDismiss( DialogInterface dialog )
	{
		if( dismissCallback != null )
		{
			// The callback runs before the superclass completes the dismissal.
			dismissCallback.onDialogDismissed( );
		}
		super.onDismiss( dialog );
	}


	@Override
	public void onStart( )
	{
		super.onStart( );
		// The dialog window exists by onStart. The null checks cover the case where the fragment
		// shows no dialog.
		if( getDialog( ) != null
				&& getDialog( ).getWindow( ) != null )
		{
			getDialog( ).getWindow( ).setWindowAnimations( R.style.TipAnimation );
			getDialog( ).getWindow( ).setBackgroundDrawableResource( android.R.color.transparent );
			getDialog( ).getWindow( ).setSoftInputMode( android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
			// Touches outside the tip window go to the window beneath it instead of being blocked;
			// the tip is still told of them, so a tip that closes on an outside touch does.
			getDialog( ).getWindow( ).addFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH );
		}
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );
	}
}
