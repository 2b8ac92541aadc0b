package com.brimevan.android.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text field that shows each chosen object as a token view, drawn over a short run of text ahead
 * of what the user types. The objects list follows the tokens in the text: deleting a token's text
 * removes its object.
 */
public abstract class TokenCompleteTextView extends MultiAutoCompleteTextView
{
	/**
	 * The text under each token. Callers count three characters per token, and it holds no ",," so
	 * that a ",," in the text tells of a token that was cut.
	 */
	static final String TOKEN_TEXT = " , ";

	final ArrayList<Object> objects = new ArrayList<Object>( );
	boolean allowDuplicates = false;
	int tokenLimit = -1;
	char[] splitChar = { ',' };
	String prefix = "";
	TokenListener listener;
	private TokenClickStyle tokenClickStyle;

	public TokenCompleteTextView( Context context )
	{
		super( context );
		init( );
	}

	public TokenCompleteTextView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		init( );
	}

	public TokenCompleteTextView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		init( );
	}

	private void init( )
	{
		setFilters( new InputFilter[]{ new TokenInputFilter( this ) } );
		addTextChangedListener( new TokenTextWatcher( this ) );
	}

	protected abstract View createTokenView( Object object );

	protected abstract Object createDefaultObject( String completionText );

	/**
	 * Shows the token as selected, or with null shows none selected.
	 */
	public abstract void setSelectedToken( Object token );

	public void setTokenListener( TokenListener tokenListener )
	{
		listener = tokenListener;
	}

	public void setTokenClickStyle( TokenClickStyle style )
	{
		tokenClickStyle = style;
	}

	/**
	 * This field always shows every token, so there is no collapsed form to allow.
	 */
	public void allowCollapse( boolean allow )
	{
	}

	/**
	 * A copy, so callers may remove objects while they walk it.
	 */
	public List getObjects( )
	{
		return new ArrayList<Object>( objects );
	}

	/**
	 * Adds the token once the current edit is over; an equal object is not added twice.
	 */
	public void addObject( Object object )
	{
		post( new TokenAddRunnable( this, object, "" ) );
	}

	/**
	 * Puts the token after the last one, in place of sourceText typed there, then tells the
	 * listener that the typed text is done.
	 */
	void addObject( Object object, CharSequence sourceText )
	{
		clearComposingText( );
		SpannableString token = new SpannableString( TOKEN_TEXT );
		token.setSpan( new TokenSpan( createTokenView( object ), object ), 0, TOKEN_TEXT.length( ),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		int start = tokenEnd( );
		getText( ).replace( start, start + sourceText.length( ), token );
		if( listener != null )
		{
			listener.onTokensCleared( object );
		}
	}

	/**
	 * Deletes the text of every token equal to the object; TokenTextWatcher then drops the object.
	 */
	public void removeObject( Object object )
	{
		Editable text = getText( );
		for( TokenSpan span : text.getSpans( 0, text.length( ), TokenSpan.class ) )
		{
			if( span.token.equals( object ) )
			{
				text.delete( text.getSpanStart( span ), text.getSpanEnd( span ) );
			}
		}
	}

	protected View findTokenView( Object object )
	{
		Editable text = getText( );
		for( TokenSpan span : text.getSpans( 0, text.length( ), TokenSpan.class ) )
		{
			if( span.token.equals( object ) )
			{
				return span.view;
			}
		}
		return null;
	}

	/**
	 * Where the typed text starts: after the prefix and the last token.
	 */
	int tokenEnd( )
	{
		Editable text = getText( );
		int end = prefix.length( );
		for( TokenSpan span : text.getSpans( 0, text.length( ), TokenSpan.class ) )
		{
			end = Math.max( end, text.getSpanEnd( span ) );
		}
		return end;
	}

	/**
	 * The text typed after the tokens.
	 */
	protected String getCompletionText( )
	{
		return getText( ).subSequence( tokenEnd( ), getText( ).length( ) ).toString( );
	}

	/**
	 * A delete with no typed text before the cursor goes to the editor action listener as
	 * KEYCODE_DEL, whose handler drops a whole token.
	 */
	boolean deleteToken( )
	{
		if( getSelectionStart( ) > tokenEnd( ) )
		{
			return false;
		}
		onEditorAction( KeyEvent.KEYCODE_DEL );
		return true;
	}

	@Override
	public boolean enoughToFilter( )
	{
		return getCompletionText( ).length( ) >= getThreshold( );
	}

	/**
	 * Turns the typed text into a token. This is reached from inside the input filter, so the
	 * token goes in after the current edit.
	 */
	@Override
	protected void replaceText( CharSequence text )
	{
		post( new TokenAddRunnable( this, createDefaultObject( text.toString( ) ), getCompletionText( ) ) );
	}

	/**
	 * A tap selects the token under it (or none) with the Select style, and the cursor goes back
	 * after the tokens.
	 */
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		boolean handled = super.onTouchEvent( event );
		if( event.getAction( ) == MotionEvent.ACTION_UP && getLayout( ) != null )
		{
			if( tokenClickStyle == TokenClickStyle.Select )
			{
				Editable text = getText( );
				int offset = getOffsetForPosition( event.getX( ), event.getY( ) );
				// A token offset is its start or end; the tap's side of it tells which token
				boolean before = event.getX( ) - getTotalPaddingLeft( ) + getScrollX( )
						< getLayout( ).getPrimaryHorizontal( offset );
				Object touched = null;
				for( TokenSpan span : text.getSpans( 0, text.length( ), TokenSpan.class ) )
				{
					if( ( before ? text.getSpanEnd( span ) : text.getSpanStart( span ) ) == offset )
					{
						touched = span.token;
					}
				}
				setSelectedToken( touched );
			}
			post( new SelectEndRunnable( this, getText( ) ) );
		}
		return handled;
	}
}
