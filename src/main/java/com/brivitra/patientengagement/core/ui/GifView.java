package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Manages playback of an animate .gif file.
 */
public class GifView extends View {
    /**
     * The playing movie, when its resource was playing, and how many repeats are left.
     */
    private Movie _gifMovieBeingPlayed;
    private long _startTime;
    private int _gifToPlayResourceId;
    private int _repeatCount;

    /**
     * A key with a null value means decoding finished without a movie; loadingGifMovies holds only
     * tasks still in flight.
     */
    private Map<Integer, Movie> loadedGifMovies = new HashMap<>();
    private Map<Integer, GifLoadingTask> loadingGifMovies = new HashMap<>();

    /**
     * If set to true, the area where the gif is drawn is glued to the bottom of the View.
     */
    public boolean alignBottom = false;

    /**
     * Repeat constant for repeating count
     */
    public static final int REPEAT_LOOP = -1;

    /**
     * Base constructor for in-app instantiation.
     * @param context the context used to create the view
     */
    public GifView(Context context) {
        super(context);
        setup();
    }

    /**
     * Constructor to instantiate custom view from XML.
     * @param context the context used to create the view
     * @param attrs attributes to configure view
     */
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /**
     * Constructor to instantiate custom view from XML.
     * @param context the context used to create the view
     * @param attrs attributes to configure view
     * @param defStyle desired style of the view
     */
    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * General setup for view creation.
     */
    private void setup() {
        // Keeps this view on a software layer, so Movie frames are drawn to a software canvas
        // rather than a hardware-accelerated one.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Preloads GIF resources
     * @param resourceIdsToLoadArray the resource IDs to preload
     */
    public void preloadGifResources(int[] resourceIdsToLoadArray) {
        for (int resourceId : resourceIdsToLoadArray) {
            loadGifResource(resourceId);
        }
    }

    /**
     * Plays GIF resource
     * @param gifResourceId the resource ID for the GIF to play
     * @param repeatCount how many times to repeat, or REPEAT_LOOP to repeat forever
     */
    public void playGifResource(int gifResourceId, int repeatCount) {
        _gifToPlayResourceId = gifResourceId;
        _repeatCount = repeatCount;
        // A missing key starts a load, and the task starts playback when it finishes. A key mapped
        // to null is a failed decode, so nothing plays and no new load is tried.
        if (!loadedGifMovies.containsKey(gifResourceId)) {
            loadGifResource(gifResourceId);
        }
        else if (loadedGifMovies.get(gifResourceId) != null) {
            startPlayingMovie(loadedGifMovies.get(gifResourceId));
        }
    }

    /**
     * Public getter method for getting currently set GIF to play
     * @return GIF resource ID
     */
    public int getGifToPlayResourceId() {
        return _gifToPlayResourceId;
    }

    /**
     * Loads GIF resource
     * @param resourceId the resource ID of the GIF to load
     */
    private void loadGifResource(int resourceId) {
        // Resource id 0 is never loaded, and an id already being loaded is not requested twice.
        if (resourceId == 0 || loadingGifMovies.containsKey(resourceId)) {
            return;
        }
        InputStream fileStream = getResources().openRawResource(resourceId);

        GifLoadingTask loadingTask = new GifLoadingTask(this, resourceId);
        loadingGifMovies.put(resourceId, loadingTask);
        loadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileStream);
    }

    /**
     * Start playing a GIF
     * @param movie the movie to play
     */
    private void startPlayingMovie(Movie movie) {
        _gifMovieBeingPlayed = movie;
        _startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    /**
     * Redraws the view.
     * @param canvas the canvas to draw on
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_gifMovieBeingPlayed != null) {
            final float scaleH = (float) canvas.getHeight() / (float) _gifMovieBeingPlayed.height();
            final float scaleW = (float) canvas.getWidth() / (float) _gifMovieBeingPlayed.width();
            // The smaller scale is used so the whole frame fits. A 100x100 gif on a 300x200 canvas
            // gives scaleH 2 and scaleW 3, so 2 is used.
            final float scale = (scaleH > scaleW) ? scaleW : scaleH;
            canvas.save();
            canvas.scale(scale, scale);
            float left = (canvas.getWidth() - _gifMovieBeingPlayed.width() * scale) / 2;
            if (left < 0) {
                left = 0;
            }
            float top = 0;
            if (alignBottom) {
                top = canvas.getHeight() - _gifMovieBeingPlayed.height() * scale;
                // Set top to 0 in case top is negative. We don't want to cut off the top part of the gif.
                if (top < 0) {
                    top = 0;
                }
            }
            _gifMovieBeingPlayed.setTime(getCurrentGifTime());
            _gifMovieBeingPlayed.draw(canvas, left / scale, top / scale);
            canvas.restore();
            // Requests the next frame; drawing keeps going for as long as a movie is set.
            invalidate();
        }
    }

    /**
     *
     * @return the current time for the GIF in milliseconds
     */
    private int getCurrentGifTime() {
        long pastTime = SystemClock.uptimeMillis() - _startTime;
        // Each pass past the duration uses up one repeat. A repeatCount of 2 gives three passes,
        // and then the last frame is held.
        if (pastTime >= _gifMovieBeingPlayed.duration()) {
            if (_repeatCount > 0 || _repeatCount == REPEAT_LOOP) {
                if (_repeatCount != REPEAT_LOOP) {
                    _repeatCount--;
                }
                // The overshoot applies only to this frame; _startTime is reset to now, so the
                // next pass is timed from here.
                pastTime -= _gifMovieBeingPlayed.duration();
                _startTime = SystemClock.uptimeMillis();
            }
            else {
                return _gifMovieBeingPlayed.duration();
            }
        }
        return (int) pastTime;
    }

    /**
     * Method to release the views resources.
     */
    public void release() {
        // Both maps are null afterwards, so call this only when the view will not load or play
        // again.
        if (loadingGifMovies != null) {
            Set<Integer> keySet = loadingGifMovies.keySet();
            for (Integer key : keySet) {
                GifLoadingTask task = loadingGifMovies.get(key);
                if (task != null) {
                    task.cancel(true);
                }
                // Replacing the value of an existing key does not change the key set, so the
                // iteration stays valid.
                loadingGifMovies.put(key, null);
            }
            loadingGifMovies = null;
        }

        _gifMovieBeingPlayed = null;
        loadedGifMovies = null;
    }

    /**
     * Asynchronous AsyncTask to load gif into memory.
     */
    private static class GifLoadingTask extends AsyncTask<InputStream, Void, Movie> {
        private WeakReference<GifView> _gifViewReference;
        private int _loadingGifResourceId;

        GifLoadingTask(GifView gifView, int resourceId) {
            _gifViewReference = new WeakReference<>(gifView);
            _loadingGifResourceId = resourceId;
        }

        @Override
        protected Movie doInBackground(InputStream... inputStreams) {
            // Decode into a gif movie.
            Movie movie;
            try {
                movie = Movie.decodeStream(inputStreams[0]);
            } finally {
                try {
                    inputStreams[0].close();
                } catch (IOException ignored) {
                }
            }
            inputStreams[0] = null;
            return movie;
        }

        @Override
        protected void onPostExecute(Movie movie) {
            super.onPostExecute(movie);
            // The view may already have been collected; the result is then dropped.
            GifView gifView = _gifViewReference.get();
            if (gifView != null) {
                // A null movie is stored too, so the id counts as tried and is not loaded again.
                gifView.loadedGifMovies.put(_loadingGifResourceId, movie);
                gifView.loadingGifMovies.remove(_loadingGifResourceId);
                // Plays only if this resource is still the one last requested through
                // playGifResource.
                if (gifView.getGifToPlayResourceId() == _loadingGifResourceId) {
                    gifView.startPlayingMovie(movie);
                }
            }
        }
    }

}
