package com.brimevan.android.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevan.android.callbacks.DialogQueue;
import com.brimevan.android.libraries.UiUtils;
import com.shellanoo.mm.R;

/**
 * The in-app banner for new messages, shown at the top of the screen over the current activity.
 * It closes itself after 3000 milliseconds or on a tap, and tells its queue each time it closes.
 */
public class NotificationDialogFragment extends DialogFragment {

    private DialogQueue queue;

    /**
     * name is the sender shown for a single message, count the number of new messages and type
     * the message type (see UiUtils.bindBanner). rowId, the newest message's row, is not shown.
     */
    public static NotificationDialogFragment newInstance(String name, int count, int type, long rowId) {
        NotificationDialogFragment fragment = new NotificationDialogFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putInt("count", count);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public void setQueue(DialogQueue queue) {
        this.queue = queue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_notification, container, false);
        Bundle args = getArguments();
        UiUtils.bindBanner(getActivity(), args.getInt("count"), args.getString("name"), args.getInt("type"),
                (TextView) view.findViewById(R.id.notification_text),
                (ImageView) view.findViewById(R.id.notification_icon));
        view.setOnClickListener(new NotificationClickListener(this));
        new Handler().postDelayed(new NotificationDismissRunnable(this), 3000);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(Gravity.TOP);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The activity beneath is neither dimmed nor blocked: touches outside go to it.
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (queue != null) {
            queue.onDialogDismissed();
        }
        super.onDismiss(dialog);
    }
}
