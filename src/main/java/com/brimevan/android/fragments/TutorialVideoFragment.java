package com.brimevan.android.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevan.android.callbacks.MediaPageListener;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.views.CustomVideoView;
import com.shellanoo.mm.R;

/**
 * A tutorial slide with a video over a splash image. It hands itself to the host via attachAdapter
 * in onAttach, and the host drives the page callbacks below.
 */
public class TutorialVideoFragment extends Fragment implements OnPageChangeListener {

    private int position;

    CustomVideoView videoView;
    private ImageView splashImage;
    private MediaPageListener callbacks;
    private boolean paused = true;

    public static TutorialVideoFragment newInstance(int position, int categoryId) {

        TutorialVideoFragment frag = new TutorialVideoFragment();

        Bundle args = new Bundle();
        args.putInt("com.shellanoo.mm.EXTRA_ID", position);
        args.putInt("com.shellanoo.mm.EXTRA_CATEGORY_ID", categoryId);
        frag.setArguments(args);

        return frag;
    }

    // Scales the splash image on large and extra-large screens.
    private void adjustImageSize() {

        // The mask keeps only the size bits, so the comparisons ignore the rest of screenLayout.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (Configuration.SCREENLAYOUT_SIZE_XLARGE == screenSize ||
                screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded: outWidth and outHeight get filled and no pixels are
            // allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.video, options);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) splashImage.getLayoutParams();
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            // Large screens use 1.066 on Lollipop or newer, otherwise 0.93. Xlarge screens always
            // use 1.34. For example, a decoded height of 300 becomes 402 on xlarge.
            float sizeFactor = MessageUtils.isLollipopOrNewer() ? 1.066F : 0.93F;
            sizeFactor = screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE ? 1.34F : sizeFactor;

            params.height = (int) (options.outHeight * sizeFactor);
            params.width = (int) (options.outWidth * sizeFactor);

            splashImage.setLayoutParams(params);
        }
    }

    /**
     * The completion listener replays the video when it ends. This method does nothing while
     * videoView is null.
     */
    private void startVideo() {

        if (videoView != null) {

            videoView.setBackgroundImage(splashImage);
            videoView.setOnCompletionListener(new VideoCompletionListener(this));
            videoView.reloadVideo();
        }
    }

    /**
     * This is package-private so VideoCompletionListener can call it. It is a no-op while
     * videoView is null.
     */
    final void updatePlayback() {

        if (videoView != null && !paused && getUserVisibleHint()) {
            videoView.play();
        }
    }

    /**
     * Page 4 plays the video. Any other page reloads it instead.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 4) {

            if (videoView != null) {
                updatePlayback();
            }
        } else {
            if (videoView != null) {
                videoView.reloadVideo();
            }
        }
    }

    /**
     * Every scroll callback asks for playback again.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        updatePlayback();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        updatePlayback();
    }

    /**
     * The host activity must implement MediaPageListener, or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {

        callbacks = (MediaPageListener) activity;
        callbacks.attachAdapter(this);

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        position = getArguments() != null ? getArguments().getInt("com.shellanoo.mm.EXTRA_ID") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tutorial_video, container, false);

        TextView titleTextView = (TextView) rootView.findViewById(R.id.textViewTitle);
        TextView textViewSubTitle = (TextView) rootView.findViewById(R.id.textViewSubTitle);
        splashImage = (ImageView) rootView.findViewById(R.id.image_splash);
        // splashImage must be assigned first, because adjustImageSize reads its layout params.
        adjustImageSize();

        // videoView must be set before startVideo and updatePlayback, or both do nothing.
        videoView = (CustomVideoView) rootView.findViewById(R.id.video);
        videoView.setBackgroundImage(splashImage);

        titleTextView.setText(TutorialPages.titles[position]);
        textViewSubTitle.setText(TutorialPages.subtitles[position]);

        startVideo();
        updatePlayback();

        // The position must also be a valid index into TutorialPages.images.
        splashImage.setImageResource(TutorialPages.images[position]);

        return rootView;
    }

    @Override
    public void onDestroyView() {

        // Nulling videoView makes the later page, scroll and completion callbacks skip the
        // released view.
        if (videoView != null) {
            videoView.pause();
            videoView = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {

        paused = true;
        if (videoView != null) {
            videoView.reloadVideo();
            videoView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        // The video is reloaded and played on each resume, but only once the view exists.
        if (videoView != null) {
            paused = true;
            videoView.reloadVideo();
            videoView.play();
        }

        paused = false;
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        updatePlayback();
    }

    /**
     * This can run before onCreateView, while videoView is still null. In that case updatePlayback
     * does nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        updatePlayback();
    }
}
