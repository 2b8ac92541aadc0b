/*
 * Contact token input built on TokenCompleteTextView. Each chosen Contact becomes an inflated chip
 * showing the name in blue followed by a black comma. Selecting a token redraws its chip in white
 * and opens the keyboard, and clearing the selection restores the previous chip's colours. When
 * typed text has no adapter match, it becomes a Contact whose name and number are both that text.
 * The input connection is wrapped in a TokenInputConnection.
 */
package com.brimevan.android.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brimevan.android.libraries.UiUtils;
import com.brimevan.android.models.Contact;
import com.shellanoo.mm.R;

public class ContactsCompletionView extends TokenCompleteTextView {

    /**
     * The token whose chip is drawn in white; null when no token is selected.
     */
    private Contact selectedContact;

    public ContactsCompletionView(Context context) {
        super(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createTokenView(Object completionText) {
        Contact contact = (Contact)completionText;
        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the parent only for layout params; attachToRoot is false, so the chip is
        // not added to the parent here.
        LinearLayout view = (LinearLayout) l.inflate(R.layout.contact_token, (ViewGroup) ContactsCompletionView.this.getParent(), false);
        RobotoTextView name = (RobotoTextView)view.findViewById(R.id.name);
        // The name is HTML-escaped before the comma markup is added, so a name such as A<B is
        // shown as typed rather than parsed as a tag.
        String text = TextUtils.htmlEncode(contact.getName());
        text += "<font color='black'>,</font>";
        name.setTextColor(getResources().getColor(R.color.mm_blue));
        name.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
        return view;
    }

    @Override
    protected Object createDefaultObject(String text) {
        // The typed text is both the number and the name, as for a typed number in ContactsActivity.
        return new Contact(text, text);
    }

    @Override
    public void setSelectedToken(Object token) {
        // A null token clears the selection: the previous chip, if it can still be found, goes
        // back to blue with a black comma.
        if (token == null) {
            if (selectedContact != null) {
                LinearLayout view = (LinearLayout) findTokenView(selectedContact);
                if (view != null) {
                    RobotoTextView name = (RobotoTextView) view.findViewById(R.id.name);
                    String text = TextUtils.htmlEncode(selectedContact.getName());
                    text += "<font color='black'>,</font>";
                    name.setTextColor(getResources().getColor(R.color.mm_blue));
                    name.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
                    invalidate();
                }
            }
            selectedContact = null;
        } else {
            selectedContact = ((Contact) token);
            // findTokenView must return a view for the newly selected token, because the result is
            // used without a null check.
            LinearLayout view = (LinearLayout) findTokenView(selectedContact);
            RobotoTextView name = (RobotoTextView) view.findViewById(R.id.name);
            String text = TextUtils.htmlEncode(selectedContact.getName());
            text += "<font color='white'>,</font>";
            name.setTextColor(Color.WHITE);
            name.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
            invalidate();
            UiUtils.showKeyboard(this.getContext(), this);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        // Clearing the no-enter-action flag lets the IME show its action key, and the
        // no-extract-UI flag keeps landscape keyboards from opening a full-screen editor.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        TokenInputConnection tic = new TokenInputConnection(this, conn, true);
        return tic;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back drops focus and returns false so the event continues; every other key goes straight
        // to dispatchKeyEvent and that result is returned.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            clearFocus();
        } else {
            return super.dispatchKeyEvent(event);
        }
        return false;
    }

    @Override
    public void performCompletion() {
        // When no list item is highlighted and there is enough text, the first adapter suggestion
        // is used; with no suggestions, the typed text becomes a default Contact. Empty string
        // forms are skipped.
        if (getListSelection() == ListView.INVALID_POSITION && enoughToFilter()) {
            Object bestGuess;
            if (getAdapter() != null && getAdapter().getCount() > 0) {
                bestGuess = getAdapter().getItem(0);
            } else {
                bestGuess = createDefaultObject(getCompletionText());
            }
            if (!TextUtils.isEmpty(bestGuess.toString())) {
                replaceText(bestGuess.toString());
            }
        } else {
            super.performCompletion();
        }
    }

    /**
     * Replaces the text in the view.
     * @param text replacement text
     */
    @Override
    protected void replaceText(CharSequence text) {
        // Exceptions from the base replacement are printed and swallowed, so completion never
        // throws to its caller.
        try {
            super.replaceText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
