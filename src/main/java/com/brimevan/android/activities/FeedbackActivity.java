/*
 * Collects free-text feedback for a star rating taken from the launch intent (default 1), sends it
 * as a FeedbackRequest and closes. sendFeedback hides the keyboard and reads the text, then stores
 * a rating marker in preferences and finishes before queuing the request; onDestroy shows the
 * thank-you toast. The typed text and the rating survive recreation through the saved state
 * bundle, and every close uses the same slide transition.
 */
package com.brimevan.android.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.brimevan.android.MMApplication;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.request.FeedbackRequest;
import com.brimevan.android.views.ABView;
import com.shellanoo.mm.R;

import org.apache.commons.lang3.StringUtils;

public class FeedbackActivity extends Activity {
    ABView abView;
    private EditText messageInput;
    private RequestQueue requestQueue;
    /**
     * Rating from the launch intent, replaced by a saved one if that is above zero.
     */
    private int starRating;

    private void bindViews() {
        this.abView = (ABView) findViewById(R.id.ab_view);
        this.messageInput = (EditText) findViewById(R.id.editText);
    }

    private void bindListeners() {
        this.messageInput.setOnEditorActionListener(new FeedbackEditorActionListener(this));
        this.abView.setRightAction(new FeedbackSubmitClickListener(this));
        this.abView.setLeftAction(new FeedbackCloseClickListener(this));
    }

    /**
     * Hides the keyboard and reads the text before saveRatingAndFinish closes the screen. The
     * request goes on the application's queue, which outlives this screen.
     */
    final void sendFeedback() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.messageInput.getWindowToken(), 0);
        String feedback = this.messageInput.getText().toString();
        saveRatingAndFinish();
        MMApplication.getRequestQueue().add(FeedbackRequest.create(this, this.starRating, "" + feedback, new FeedbackResponseListener(this), new FeedbackErrorListener(this)));
    }

    final void saveRatingAndFinish() {
        // substring(0, 1) of "1.0.1" is "1", so version becomes 1 and neither catch is reached.
        // commit writes the preference synchronously before finish closes the screen.
        int version = 1;
        try {
            version = Integer.valueOf("1.0.1".substring(0, 1)).intValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        }
        AppPreferences.getPrefs().edit().putInt("rate_last_version", version).commit();
        finish();
    }

    /**
     * The thank-you toast is shown when the screen closes, so a sent request needs nothing more.
     */
    void onFeedbackSent() {
    }

    /**
     * slide_down_tipsy is always the entering animation. The leaving one is activity_fade_out when
     * opening and slide_up_tipsy when closing. It is called right after starting or finishing,
     * when a pending transition can still be overridden.
     */
    protected void overrideTransition(boolean isAppearing) {
        overridePendingTransition(R.anim.slide_down_tipsy, isAppearing ? R.anim.activity_fade_out : R.anim.slide_up_tipsy);
    }

    @Override // android.app.Activity
    public void finish() {
        super.finish();
        overrideTransition(false);
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        super.onBackPressed();
        overrideTransition(false);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Analytics.getInstance().trackScreen("Feedback");
        // onStop cancels only this queue; the feedback request goes to
        // MMApplication.getRequestQueue() instead.
        this.requestQueue = MessageUtils.createRequestQueue(this);
        this.starRating = getIntent().getIntExtra("extra_star", 1);
        bindViews();
        bindListeners();
        this.abView.getIvLeft().setContentDescription(getString(R.string.speak_close));
        this.abView.setTitleMargin(0);
        if (savedInstanceState != null) {
            String feedback = savedInstanceState.getString("feedback");
            if (feedback != null) {
                this.messageInput.setText(feedback);
            }
            // getInt returns 0 when the key is absent, so the check keeps the intent's rating in
            // that case.
            int rating = savedInstanceState.getInt("extra_star");
            if (rating > 0) {
                this.starRating = rating;
            }
        }
        overrideTransition(true);
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        try {
            // The toast shows on every destroy, and 1 is Toast.LENGTH_LONG. A failure is caught so
            // that super.onDestroy still runs.
            Toast.makeText(this, getString(R.string.rate_thanks), 1).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override // android.app.Activity
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Blank text is not saved, so restoring leaves the field empty.
        if (StringUtils.isNotBlank(this.messageInput.getText())) {
            String feedback = this.messageInput.getText().toString();
            outState.putString("feedback", feedback);
        }
        outState.putInt("extra_star", this.starRating);
    }

    @Override // android.app.Activity
    protected void onStop() {
        MessageUtils.cancelAllRequests(this.requestQueue);
        super.onStop();
    }
}
