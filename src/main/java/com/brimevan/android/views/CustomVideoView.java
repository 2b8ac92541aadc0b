/*
 * TextureView that plays a tutorial video through a MediaPlayer once its surface texture is
 * available. The constructor chooses the video by screen density. At medium and high density the
 * player is built from a raw file descriptor; at other densities it uses an android.resource URI.
 * The player is created and prepared in onSurfaceTextureAvailable and released when the surface is
 * destroyed or the view detaches. play starts it only while prepared and not paused. When the
 * video size is reported, the view sizes itself from a background image that setBackgroundImage
 * must supply first.
 */
package com.brimevan.android.views;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shellanoo.mm.R;

import java.io.IOException;

public class CustomVideoView extends TextureView implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        TextureView.SurfaceTextureListener {

    private Uri videoUri;
    private MediaPlayer mediaPlayer;
    /**
     * Set by onPrepared and resume, cleared by pause; play requires it to be true.
     */
    private boolean prepared;
    private MediaPlayer.OnCompletionListener completionListener;
    private boolean looping = false;
    /**
     * Set by pause and cleared by resume and reloadVideo; play refuses to start while it is true.
     */
    private boolean paused = false;
    private ImageView backgroundImage;
    /**
     * Base divisor for the resize in onVideoSizeChanged; it grows by 0.4 or 0.5 on each size
     * report.
     */
    float aspectRatio = 10.0F;
    /**
     * Stays true only at medium and high density, and decides between the raw descriptor and the
     * URI data source.
     */
    private boolean useRawVideo = true;
    /**
     * Ensures setLayoutParams is called only on the first size report.
     */
    private boolean layoutApplied = false;
    private Surface surface;

    public CustomVideoView(Context context) {
        this(context, null, 0);
        loadVideoUri();
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        loadVideoUri();
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadVideoUri();
        setSurfaceTextureListener(this);
    }

    /**
     * Builds a looping player from the mdpi tutorial resource, passing the descriptor's offset and
     * length because raw resources sit inside the package file. Any IO, argument or security
     * failure returns null.
     */
    private MediaPlayer createRawPlayer() {
        MediaPlayer mp;
        try {
            AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.tutorial_video_mdpi);
            if (afd == null) return null;
            mp = new MediaPlayer();
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mp.setLooping(true);
            afd.close();
        } catch (IOException e) {
            mp = null;
        } catch (IllegalArgumentException e) {
            mp = null;
        } catch (SecurityException e) {
            mp = null;
        }
        return mp;
    }

    public void loadVideoUri() {
        // Density is converted back to dpi, so density 2.0 gives 320 and matches DENSITY_XHIGH.
        // Fractional densities that match no listed constant fall to the default case.
        int densityDpi = (int)(getContext().getResources().getDisplayMetrics().density * 160f);
        String uriPath;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
                uriPath = "android.resource://" + getContext().getPackageName() + "/" + R.raw.tutorial_video_mdpi;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                uriPath = "android.resource://" + getContext().getPackageName() + "/" + R.raw.tutorial_video;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                uriPath = "android.resource://" + getContext().getPackageName() + "/" + R.raw.tutorial_video;
                useRawVideo = false;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                uriPath = "android.resource://" + getContext().getPackageName() + "/" + R.raw.tutorial_video;
                useRawVideo = false;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                uriPath = "android.resource://" + getContext().getPackageName() + "/" + R.raw.tutorial_video;
                useRawVideo = false;
                break;
            default:
                uriPath = "android.resource://" + getContext().getPackageName() + "/" + R.raw.tutorial_video;
                useRawVideo = false;
                break;
        }
        videoUri = Uri.parse(uriPath);
    }

    public void play() {
        if (!paused && prepared && mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Acts only while the player is playing: it resets the player, clears paused and prepares
     * synchronously from the URI, even when the player was first built from the raw descriptor.
     * Playback is not restarted here.
     */
    public void reloadVideo() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            paused = false;
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(getContext(), videoUri);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * resume and pause only change flags; neither calls the MediaPlayer, so their effect shows up
     * through play.
     */
    public void resume() {
        prepared = true;
        paused = false;
    }

    /**
     * Does nothing before a player exists.
     */
    public void pause() {
        if (mediaPlayer != null) {
            prepared = false;
            paused = true;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        //NO OP
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the player and drops the reference.
        if (mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Either listed code sets the paused flags. Every error then resets the player, and
        // returning false makes MediaPlayer also call its completion listener.
        if (what == -38) {
            pause();
        } else if (what == 1) {
            pause();
        }
        mp.reset();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (mediaPlayer != null){
            mediaPlayer.start();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The Surface wrapping the texture is kept so that onSurfaceTextureDestroyed can
            // release it.
            this.surface = new Surface(surface);

        try {
            if (useRawVideo) {
                mediaPlayer = createRawPlayer();
            } else {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnErrorListener(this);
            // Because looping is false and never changed here, this overrides the looping set in
            // createRawPlayer.
            mediaPlayer.setLooping(looping);
            // The raw player already has its data source, so only the URI path sets one here.
            if (!useRawVideo) {
                mediaPlayer.setDataSource(getContext(), videoUri);
            }
            mediaPlayer.setSurface(this.surface);
            mediaPlayer.prepare();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnInfoListener(new VideoInfoListener(this));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (IllegalArgumentException | SecurityException | IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // On an illegal state the player is reset to idle.
            mediaPlayer.reset();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        // Returning true tells TextureView it may release the SurfaceTexture, since the player and
        // Surface are already gone.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
     //NO OP
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        //NO OP
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The size comes from the background image, which must already be set; for a 1000x600
        // image on the raw path, the first call raises aspectRatio to 10.4 and gives 903x542.
        float oldWidth = backgroundImage.getWidth();
        float oldHeight = backgroundImage.getHeight();
        if (useRawVideo) {
            aspectRatio += 0.4f;
        } else {
            aspectRatio += 0.5f;
        }
        float newHeight = oldHeight - (oldHeight / aspectRatio);
        float newWidth = oldWidth - (oldWidth / aspectRatio);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.height = (int)newHeight;
        lp.width = (int)newWidth;
        // Later reports still raise aspectRatio and edit the params object, but setLayoutParams
        // runs only once.
        if (!layoutApplied) {
            setLayoutParams(lp);
            layoutApplied = true;
        }
    }

    public void setBackgroundImage(ImageView backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }
}
