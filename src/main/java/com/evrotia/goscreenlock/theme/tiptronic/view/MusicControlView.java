/*
 * Draws a music control panel from cached bitmaps: a center play/pause disc, previous and next
 * buttons, volume buttons, and a highlight overlay for whichever target is pressed. updateLayout
 * places everything on a 640×1066 design grid scaled to the screen. onTouchEvent picks a
 * ControlAction on ACTION_DOWN and carries it out on ACTION_UP through MusicControlCenter or
 * AudioManager. MusicAnimThread shares running, paused, rotation, alpha, alphaPaint and
 * centerDownMatrix to animate the disc. MusicResetTask, posted 4 s after a command, sets paused
 * again from the real playback state.
 */
package com.evrotia.goscreenlock.theme.tiptronic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.goscreenlock.theme.tiptronic.utils.MusicControlCenter;
import com.evrotia.goscreenlock.theme.tiptronic.utils.ScreenUtil;
import com.evrotia.goscreenlock.theme.tiptronic.utils.TrackInfo;
import com.evrotia.goscreenlock.theme.tiptronic.utils.TrackListener;

public final class MusicControlView extends View implements TrackListener {

    /**
     * Horizontal scale value
     */

    private float scaleX = 1;

    /**
     * Vertical scale value
     */

    private float scaleY = 1;

    /**
     * This is the smaller of scaleX and scaleY, used for the center disc so it keeps its aspect
     * ratio. The animation thread also reads it.
     */
    float scale = 1;

    /**
     * Top PreBtn position
     */

    private float[] prevTopPos = new float[2];

    /**
     * Top NextBtn position
     */

    private float[] nextTopPos = new float[2];

    /**
     * Down VolMinusBtn position
     */

    private float[] volMinusDownPos = new float[2];

    /**
     * Down VolPlusBtn position
     */

    private float[] volPlusDownPos = new float[2];

    /**
     * Play Btn position
     */

    private float[] playPos = new float[2];

    /**
     * Play Pressed Btn position
     */

    private float[] playPressedPos = new float[2];

    /**
     * Pause Btn position
     */

    private float[] pausePos = new float[2];

    /**
     * Prev Btn position
     */

    private float[] prevPos = new float[2];

    /**
     * Next Btn position
     */

    private float[] nextPos = new float[2];

    /**
     * VolPlus Btn position
     */

    private float[] volPlusPos = new float[2];

    /**
     * VolMinus Btn position
     */

    private float[] volMinusPos = new float[2];

    /**
     * centerTopBitmap position
     */

    float centerPos[] = new float[2];

    /**
     * Prev Btn's Matrix
     */

    private Matrix prevTopMatrix = new Matrix();

    /**
     * VolMinus Btn Matrix
     */

    private Matrix volMinusDownMatrix = new Matrix();

    /**
     * VolPlus Btn Matrix
     */

    private Matrix volPlusDownMatrix = new Matrix();

    /**
     * Next Btn Matrix
     */

    private Matrix nextTopMatrix = new Matrix();

    /**
     * Play Btn Matrix
     */

    private Matrix playMatrix = new Matrix();

    /**
     * Play Pressed Btn Matrix
     */

    private Matrix playPressedMatrix = new Matrix();

    /**
     * Pause Btn Matrix
     */

    private Matrix pauseMatrix = new Matrix();

    /**
     * Prev Btn Matrix
     */

    private Matrix prevMatrix = new Matrix();

    /**
     * Next Matrix
     */

    private Matrix nextMatrix = new Matrix();

    /**
     * VolPlusBtn Matrix
     */

    private Matrix volPlusMatrix = new Matrix();

    /**
     * VolMinusBtn Matrix
     */

    private Matrix volMinusMatrix = new Matrix();

    /**
     * centerTopBitmap Matrix
     */

    private Matrix centerTopMatrix = new Matrix();

    /**
     * centerDownBitmap Matrix, rotated by the animation thread
     */

    Matrix centerDownMatrix = new Matrix();

    /**
     * Current ControlAction
     */

    private ControlAction currentAction = ControlAction.mNothing;

    /**
     * Passed to every MusicControlCenter call.
     */
    private Context context;

    private Bitmap prevTopBitmap;
    private Bitmap volMinusDownBitmap;
    private Bitmap nextTopBitmap;
    private Bitmap volPlusDownBitmap;
    private Bitmap playBitmap;
    private Bitmap playPressedBitmap;
    private Bitmap pauseBitmap;
    private Bitmap prevBitmap;
    private Bitmap nextBitmap;
    private Bitmap volMinusBitmap;
    private Bitmap volPlusBitmap;
    private Bitmap centerTopBitmap;
    /**
     * Package-visible because the animation thread uses its size to find the rotation pivot.
     */
    Bitmap centerDownBitmap;
    private Paint bitmapPaint;
    /**
     * Turns on anti-aliasing and bitmap filtering, so scaled and rotated bitmaps are drawn
     * smoothly.
     */
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Checked for null before each volume change.
     */
    private AudioManager audioManager;

    private Handler handler;

    /**
     * Static, so one value is shared by every instance; each constructor replaces it with a new
     * TrackInfo.
     */
    private static TrackInfo currentTrack;

    private MusicAnimThread animThread;

    /**
     * True while a MusicResetTask is posted; it keeps at most one reset pending.
     */
    boolean resetScheduled;

    /**
     * Created on first use and reused for every later post.
     */
    private MusicResetTask resetTask;

    /**
     * Loop condition for MusicAnimThread; clearing it ends the loop at the next check.
     */
    public boolean running;

    private BitmapCache resourceLoader;

    /**
     * Starts at the design height 1066, so scaleY is 1 until setFullHeight supplies the real
     * height.
     */
    private float screenHeight = 1066;
    /**
     * Holds +5 or -5 and is set by the animation thread at the alpha bounds.
     */
    public int alphaStep;
    /**
     * True when playback is not active. It picks the play or pause icon and chooses which
     * animation the thread runs.
     */
    boolean paused = false;
    /**
     * Degrees in steps of 2, wrapping from 360 back to 0.
     */
    int rotation = 0;
    /**
     * Current pulse alpha, from 0 to 255, applied to alphaPaint.
     */
    int alpha = 0;
    /**
     * Kept separate from bitmapPaint so that only the center-top bitmap pulses while paused.
     */
    Paint alphaPaint;

    public MusicControlView(final Context context) {
        super(context);
        // The height uses integer arithmetic. For example, with screenHeight 1920, 200 × 1920 /
        // 1066 gives 360.
        setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.screenWidth, 200 * ScreenUtil.screenHeight / 1066));

        this.context = context;
        bitmapPaint = new Paint();
        alphaPaint = new Paint();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        handler = new Handler();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        currentTrack = new TrackInfo();
        // The starting icon and animation follow whether music is active right now.
        paused = !MusicControlCenter.isMusicActive(context);
        resourceLoader = BitmapCache.getInstance(context);
        // Bitmaps load in this order; if one load throws, the exception is printed and the fields
        // after it stay null.
        try {
            prevTopBitmap = resourceLoader.getBitmap("music_left_top");
            volMinusDownBitmap = resourceLoader.getBitmap("music_left_down");
            nextTopBitmap = resourceLoader.getBitmap("music_rignt_top");
            volPlusDownBitmap = resourceLoader.getBitmap("music_right_down");
            playBitmap = resourceLoader.getBitmap("music_play");
            playPressedBitmap = resourceLoader.getBitmap("play_press");
            pauseBitmap = resourceLoader.getBitmap("music_pause");
            prevBitmap = resourceLoader.getBitmap("music_pre");
            nextBitmap = resourceLoader.getBitmap("music_next");
            volMinusBitmap = resourceLoader.getBitmap("music_vol_minus");
            volPlusBitmap = resourceLoader.getBitmap("music_vol_plus");
            centerTopBitmap = resourceLoader.getBitmap("music_center_top");
            centerDownBitmap = resourceLoader.getBitmap("music_center_down");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after loading because centerPos depends on centerDownBitmap's width.
        updateLayout();
    }

    /**
     * Computes each element's top-left corner as a fraction of the 640×1066 design and builds a
     * scale-then-translate matrix for it. Example: screenWidth 1080 and screenHeight 1066 give
     * scaleX 1.6875, scaleY 1 and scale 1, and prevTopPos[0] = 1080 × 93 / 640 ≈ 156.9.
     */
    private void updateLayout() {
        // The 640.0F literal forces float division.
        scaleX = ScreenUtil.screenWidth / 640.0F;
        scaleY = screenHeight / 1066.0F;
        scale = scaleX < scaleY ? scaleX : scaleY;

        // top prev highlight
        prevTopPos[0] = ScreenUtil.screenWidth * 93.0F / 640.0F;
        prevTopPos[1] = screenHeight * 59 / 1066;
        // Scaling comes first and the translate is applied after it, so the offset itself is not
        // scaled and the position stays the bitmap's top-left corner.
        prevTopMatrix.setScale(scaleX, scaleY);
        prevTopMatrix.postTranslate(prevTopPos[0], prevTopPos[1]);

        // down volume minus highlight
        volMinusDownPos[0] = ScreenUtil.screenWidth * 93.0F / 640.0F;
        volMinusDownPos[1] = screenHeight * 122 / 1066;
        volMinusDownMatrix.setScale(scaleX, scaleY);
        volMinusDownMatrix.postTranslate(volMinusDownPos[0], volMinusDownPos[1]);

        // down volume plus highlight
        volPlusDownPos[0] = ScreenUtil.screenWidth * 344.0F / 640.0F;
        volPlusDownPos[1] = screenHeight * 122 / 1066;
        volPlusDownMatrix.setScale(scaleX, scaleY);
        volPlusDownMatrix.postTranslate(volPlusDownPos[0], volPlusDownPos[1]);

        // top next highlight
        nextTopPos[0] = ScreenUtil.screenWidth * 344.0F / 640.0F;
        nextTopPos[1] = screenHeight * 59 / 1066;
        nextTopMatrix.setScale(scaleX, scaleY);
        nextTopMatrix.postTranslate(nextTopPos[0], nextTopPos[1]);

        // center play Btn
        playPos[0] = ScreenUtil.screenWidth * 305.0F / 640.0F;
        playPos[1] = screenHeight * 102 / 1066;
        playMatrix.setScale(scaleX, scaleY);
        playMatrix.postTranslate(playPos[0], playPos[1]);

        // center play pressed
        playPressedPos[0] = ScreenUtil.screenWidth * 278.0F / 640.0F;
        playPressedPos[1] = screenHeight * 77 / 1066;
        playPressedMatrix.setScale(scaleX, scaleY);
        playPressedMatrix.postTranslate(playPressedPos[0], playPressedPos[1]);

        // center pause Btn
        pausePos[0] = ScreenUtil.screenWidth * 303.0F / 640.0F;
        pausePos[1] = screenHeight * 100 / 1066;
        pauseMatrix.setScale(scaleX, scaleY);
        pauseMatrix.postTranslate(pausePos[0], pausePos[1]);

        // prev Btn
        prevPos[0] = ScreenUtil.screenWidth * 165.0F / 640.0F;
        prevPos[1] = screenHeight * 79 / 1066;
        prevMatrix.setScale(scaleX, scaleY);
        prevMatrix.postTranslate(prevPos[0], prevPos[1]);

        // next Btn
        nextPos[0] = ScreenUtil.screenWidth * 444.0F / 640.0F;
        nextPos[1] = screenHeight * 79 / 1066;
        nextMatrix.setScale(scaleX, scaleY);
        nextMatrix.postTranslate(nextPos[0], nextPos[1]);

        // volume minus Btn
        volMinusPos[0] = ScreenUtil.screenWidth * 145.0F / 640.0F;
        volMinusPos[1] = screenHeight * 146 / 1066;
        volMinusMatrix.setScale(scaleX, scaleY);
        volMinusMatrix.postTranslate(volMinusPos[0], volMinusPos[1]);

        // volume plus Btn
        volPlusPos[0] = ScreenUtil.screenWidth * 427.0F / 640.0F;
        volPlusPos[1] = screenHeight * 146 / 1066;
        volPlusMatrix.setScale(scaleX, scaleY);
        volPlusMatrix.postTranslate(volPlusPos[0], volPlusPos[1]);

        // center top Bitmap
        centerPos[0] = ScreenUtil.screenWidth * 320.0F / 640.0F - centerDownBitmap.getWidth() * scale / 2;
        centerPos[1] = screenHeight * 71 / 1066;
        centerTopMatrix.setScale(scale, scale);
        centerTopMatrix.postTranslate(centerPos[0], centerPos[1]);

        // The unrotated start matrix. The animation thread replaces it on each tick while not
        // paused.
        centerDownMatrix.setScale(scale, scale);
        centerDownMatrix.postTranslate(centerPos[0], centerPos[1]);

    }

    /**
     * Draw order sets the layering: the center-top disc, then the play or pause icon, then the
     * center-down disc over both, then the four side buttons, and last the pressed highlight,
     * which covers what is under it.
     */
    @SuppressWarnings("fallthrough")
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        // Draw the center play/pause button

        if (paused) {
            canvas.drawBitmap(centerTopBitmap, centerTopMatrix, alphaPaint);
            canvas.drawBitmap(playBitmap, playMatrix, bitmapPaint);
            canvas.drawBitmap(centerDownBitmap, centerDownMatrix, bitmapPaint);
        } else {
            canvas.drawBitmap(centerTopBitmap, centerTopMatrix, bitmapPaint);
            canvas.drawBitmap(pauseBitmap, pauseMatrix, bitmapPaint);
            canvas.drawBitmap(centerDownBitmap, centerDownMatrix, bitmapPaint);
        }

        canvas.drawBitmap(prevBitmap, prevMatrix, bitmapPaint);
        canvas.drawBitmap(nextBitmap, nextMatrix, bitmapPaint);
        canvas.drawBitmap(volMinusBitmap, volMinusMatrix, bitmapPaint);
        canvas.drawBitmap(volPlusBitmap, volPlusMatrix, bitmapPaint);

        // Draws the highlight for the target held since ACTION_DOWN; mNothing draws nothing extra.
        switch (currentAction) {
            case mPre:
                canvas.drawBitmap(prevTopBitmap, prevTopMatrix, bitmapPaint);
                break;

            case mNext:
                canvas.drawBitmap(nextTopBitmap, nextTopMatrix, bitmapPaint);
                break;

            case mVolMinus:
                canvas.drawBitmap(volMinusDownBitmap, volMinusDownMatrix, bitmapPaint);
                break;

            case mVolPlus:
                canvas.drawBitmap(volPlusDownBitmap, volPlusDownMatrix, bitmapPaint);
                break;

            case mPlay:
                canvas.drawBitmap(playPressedBitmap, playPressedMatrix, bitmapPaint);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("fallthrough")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Hit rectangles use the positions from updateLayout, with bitmap size times the scale
        // each is drawn with: scale for the center disc, scaleX/scaleY for the others. Bounds are
        // inclusive.
        float eventX = event.getX(), eventY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The regions are tested in order and the first match wins, so where regions
                // overlap the center disc takes priority over the highlight areas.
                if (eventX >= centerPos[0]
                        && eventX <= centerPos[0] + centerTopBitmap.getWidth() * scale
                                && eventY >= centerPos[1]
                                        && eventY <= centerPos[1] + centerTopBitmap.getHeight() * scale) {
                    currentAction = ControlAction.mPlay;
                } else if (eventX >= prevTopPos[0]
                        && eventX <= prevTopPos[0] + prevTopBitmap.getWidth() * scaleX
                                && eventY >= prevTopPos[1]
                                        && eventY <= prevTopPos[1] + prevTopBitmap.getHeight() * scaleY) {
                    currentAction = ControlAction.mPre;
                } else if (eventX >= nextTopPos[0]
                        && eventX <= nextTopPos[0] + nextTopBitmap.getWidth() * scaleX
                                && eventY >= nextTopPos[1]
                                        && eventY <= nextTopPos[1] + nextTopBitmap.getHeight() * scaleY) {
                    currentAction = ControlAction.mNext;
                } else if (eventX >= volMinusDownPos[0]
                        && eventX <= volMinusDownPos[0] + volMinusDownBitmap.getWidth() * scaleX
                                && eventY >= volMinusDownPos[1]
                                        && eventY <= volMinusDownPos[1] + volMinusDownBitmap
                                                .getHeight()
                                        * scaleY) {
                    currentAction = ControlAction.mVolMinus;
                } else if (eventX >= volPlusDownPos[0]
                        && eventX <= volPlusDownPos[0] + volPlusDownBitmap.getWidth() * scaleX
                                && eventY >= volPlusDownPos[1]
                                        && eventY <= volPlusDownPos[1] + volPlusDownBitmap
                                                .getHeight()
                                        * scaleY) {
                    currentAction = ControlAction.mVolPlus;
                } else {
                    currentAction = ControlAction.mNothing;
                }

                // Returning true on ACTION_DOWN claims the gesture, so the matching ACTION_UP is
                // delivered. Returning false on a miss means the view gets no further events for
                // that gesture.
                if (currentAction != ControlAction.mNothing) {
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Acts on the target chosen at ACTION_DOWN without checking where the finger was
                // lifted.
                switch (currentAction) {
                    case mPre:
                        MusicControlCenter.playPreviousTrack(context);
                        scheduleReset();
                        break;

                    case mNext:
                        MusicControlCenter.playNext(context);
                        scheduleReset();
                        break;

                    case mVolMinus:
                        if (audioManager != null) {
                            // A flags value of 0 changes the music stream volume by one step
                            // without showing the system volume UI.
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                    AudioManager.ADJUST_LOWER, 0);
                        }
                        break;

                    case mVolPlus:
                        if (audioManager != null) {
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                    AudioManager.ADJUST_RAISE, 0);
                        }
                        break;

                    case mPlay:
                        // paused becomes the state before the tap. If music was active, it is
                        // paused and the play icon shows; otherwise togglePlayPause is called and
                        // the pause icon shows.
                        paused = MusicControlCenter.isMusicActive(context);
                        if (paused) {
                            MusicControlCenter.pause(context);
                        } else {
                            MusicControlCenter.togglePlayPause(context);
                        }
                        // When MusicResetTask runs 4 s later, it sets paused from isMusicActive,
                        // correcting the icon if the command had not yet taken effect.
                        scheduleReset();
                        break;
                    default:
                        break;
                }

                // Clearing the action removes the highlight on the next draw and makes a later
                // ACTION_UP do nothing.
                currentAction = ControlAction.mNothing;
                break;
            default:
                break;
        }

        // Reached on ACTION_UP, on a DOWN that missed every target, and on other actions.
        return false;
    }

    @Override
    public void onTrackChanged(final TrackInfo track) {
        // Writes the static field, so the new track is seen by every instance.
        currentTrack = track;
    }

    public boolean isMusicPlaying() {
        // Queries MusicControlCenter on each call; nothing is cached.
        return MusicControlCenter.isMusicActive(context);
    }

    /**
     * While a reset is pending, further calls do nothing, so the delay is not extended. For
     * example, taps at 0 s and 3 s produce a single reset at 4 s.
     */
    private void scheduleReset() {
        if (!resetScheduled) {
            resetScheduled = true;
            if (resetTask == null) {
                resetTask = new MusicResetTask(this);
            }
            handler.postDelayed(resetTask, 4000);
        }
    }

    public void startAnimation() {
        // Set before start so the new thread's first loop check passes.
        running = true;
        try {
            // Each call creates and starts a new thread; stopAnimation interrupts only the one
            // stored here.
            animThread = new MusicAnimThread(this, "music");
            animThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing running and interrupting both end the loop. The flag stops it at the next check,
     * and the interrupt wakes it from sleep.
     */
    public void stopAnimation() {
        running = false;
        try {
            if (animThread != null) {
                animThread.interrupt();
                animThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recycles and nulls the bitmaps below, then calls clear on the cache and drops it. Call this
     * only once the view is no longer drawn or touched, because onDraw and onTouchEvent use these
     * fields directly.
     */
    public void releaseBitmaps() {
        if (prevTopBitmap != null) {
            prevTopBitmap.recycle();
            prevTopBitmap = null;
        }

        if (volMinusDownBitmap != null) {
            volMinusDownBitmap.recycle();
            volMinusDownBitmap = null;
        }

        if (nextTopBitmap != null) {
            nextTopBitmap.recycle();
            nextTopBitmap = null;
        }

        if (volPlusDownBitmap != null) {
            volPlusDownBitmap.recycle();
            volPlusDownBitmap = null;
        }

        if (playBitmap != null) {
            playBitmap.recycle();
            playBitmap = null;
        }

        if (pauseBitmap != null) {
            pauseBitmap.recycle();
            pauseBitmap = null;
        }

        if (prevBitmap != null) {
            prevBitmap.recycle();
            prevBitmap = null;
        }

        if (nextBitmap != null) {
            nextBitmap.recycle();
            nextBitmap = null;
        }

        if (volMinusBitmap != null) {
            volMinusBitmap.recycle();
            volMinusBitmap = null;
        }

        if (volPlusBitmap != null) {
            volPlusBitmap.recycle();
            volPlusBitmap = null;
        }

        if (resourceLoader != null) {
            resourceLoader.clear();
            resourceLoader = null;
        }
    }

    /**
     * Picks the height the layout is scaled to. Example: screenHeight 1920 with a 72 px status bar
     * gives 1848, so scaleY becomes 1848 / 1066 ≈ 1.734. The layout params height set in the
     * constructor is not changed.
     */
    public void setFullHeight(final boolean isFullHeight) {
        if (!isFullHeight) {
            screenHeight = ScreenUtil.screenHeight - ScreenUtil.statusBarHeight;
        } else {
            screenHeight = ScreenUtil.screenHeight;
        }

        // Recomputes every position and matrix from the new height.
        updateLayout();
    }
}
