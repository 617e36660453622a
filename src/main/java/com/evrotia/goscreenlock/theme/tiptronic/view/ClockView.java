/*
 * A lock-screen clock dial that the user drags to trigger actions. Pressing inside the dial and
 * sliding it up past a threshold unlocks; sliding it sideways along one of three rows reaches the
 * camera, SMS or phone target. onTouchEvent only updates the drag offsets, the state and the
 * pending SlideAction. DrawThread reads those fields, turns them and the current time into the
 * four bitmap matrices, and invalidates; onDraw then paints text and bitmaps with those matrices.
 * setupLayout builds the positions and touch regions the others read, so it has to run before
 * touches arrive or the thread starts.
 */
package com.evrotia.goscreenlock.theme.tiptronic.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import com.evrotia.goscreenlock.theme.tiptronic.R;
import com.evrotia.goscreenlock.theme.tiptronic.utils.ActionUtils;
import com.evrotia.goscreenlock.theme.tiptronic.utils.ScreenUtil;
import com.evrotia.goscreenlock.theme.tiptronic.utils.SoundPlayer;

public final class ClockView extends View {
	public boolean running;
	Context context;
	/**
	 * Screen width over the 640 px reference width; a 720 px wide screen gives 1.125, applied to
	 * every bitmap and to the text canvas.
	 */
	float scale = 0;
	/**
	 * Top-left of the dial bitmap in screen pixels at rest; the dial center is this plus half the
	 * scaled bitmap size.
	 */
	float[] bgPos = new float[2];
	float[] centerPos = new float[2];
	float[] hourPos = new float[2];
	float[] minutePos = new float[2];
	private BitmapCache bitmapLoader;
	private float[] textPos = new float[2];
	boolean pressed = false;
	private float touchDownX;
	private float touchDownY;
	private float baseOffsetX = 0f;
	private float baseOffsetY = 0f;
	/**
	 * Current shift of the dial from its rest position in screen pixels; touch moves set it,
	 * DrawThread walks it back to zero and adds it to every matrix translation.
	 */
	float dragOffsetX;
	float dragOffsetY;
	/**
	 * Usable screen height in pixels; every vertical layout value is given for a 1066 px height
	 * and multiplied by referenceHeight / 1066. It stays 1066 until setupLayout runs.
	 */
	int referenceHeight = 1066;
	/**
	 * Counts move events in a row past the current target's threshold; only the first one sets
	 * currentAction and calls onTargetReached, and moving back before the threshold resets it to
	 * 0.
	 */
	private int stepCount = 0;
	private SlideAction currentAction = SlideAction.mNothing;
	/**
	 * -1 before any touch, 0 on a down on the dial, 2 while dragging it, 1 once released; touches
	 * that miss the dial leave it as it is. DrawThread animates the dial back only when this is 1
	 * and active is false.
	 */
	int state = -1;
	/**
	 * Pixels per frame DrawThread moves a released dial home; it drops by 1 per frame to a floor
	 * of 5 so the return slows, and goes back to 30 once the dial is home.
	 */
	float snapStep = 30;
	/**
	 * False from a release until DrawThread has brought dragOffsetY to zero.
	 */
	boolean active = true;
	private int smsCount = 0;
	private int callCount = 0;
	private String lineOne = null;
	private String lineTwo = null;
	private String missedLabel = null;
	private String smsText = null;
	private String callText = null;
	/**
	 * Built on the constructing thread, so the UnlockRunnable posted through it runs on that
	 * thread's looper.
	 */
	final Handler handler;
	private DrawThread drawThread;
	private SoundPlayer soundPlayer;
	private Bitmap centerBitmap;
	Bitmap bgBitmap;
	Bitmap minuteBitmap;
	Bitmap hourBitmap;
	private Paint bitmapPaint;
	private Paint textPaint;
	private PaintFlagsDrawFilter drawFilter;
	Matrix bgMatrix;
	Matrix centerMatrix;
	Matrix minuteMatrix;
	Matrix hourMatrix;
	Time time;
	private BroadcastReceiver timeReceiver = new TimeTickReceiver(this);
	/**
	 * Touch areas in screen pixels, built in setupLayout; onTouchEvent tests the finger against
	 * them and DrawThread tests the dial center.
	 */
	Region unlockRegion;
	Region cameraRegion;
	Region smsRegion;
	Region phoneRegion;
	private Path unlockPath;
	private Path cameraPath;
	private Path smsPath;
	private Path phonePath;

	public ClockView(Context context) {
		super(context);
		this.context = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		this.context.registerReceiver(timeReceiver, filter);
		handler = new Handler();
		bgMatrix = new Matrix();
		centerMatrix = new Matrix();
		minuteMatrix = new Matrix();
		hourMatrix = new Matrix();
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setColor(Color.RED);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(this.context.getResources().getColor(R.color.text));
		textPaint.setTextSize(24);
		textPaint.setTextAlign(Align.CENTER);
		// Adds antialiasing and bitmap filtering to every draw on the canvas, smoothing the scaled
		// and rotated bitmaps.
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		scale = ScreenUtil.screenWidth / 640f;
		time = new Time();
		time.setToNow();
		soundPlayer = new SoundPlayer(this.context);
		bitmapLoader = BitmapCache.getInstance(this.context);
		// A load failure is only printed; the bitmap fields then keep null.
		try {
			bgBitmap = bitmapLoader.getBitmap("clock_bg");
			centerBitmap = bitmapLoader.getBitmap("clock_center");
			minuteBitmap = bitmapLoader.getBitmap("minute_pointer");
			hourBitmap = bitmapLoader.getBitmap("hour_pointer");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Resources resources = this.context.getResources();
		this.lineOne = resources.getString(R.string.notify_1);
		this.lineTwo = resources.getString(R.string.notify_2);
		this.missedLabel = resources.getString(R.string.unread_head);
		this.smsText = resources.getString(R.string.unread_sms);
		this.callText = resources.getString(R.string.unread_phone);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		float x = motionEvent.getX();
		float y = motionEvent.getY();
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The press counts only inside the dial's scaled bounding box: the distance from the
			// dial center must be at most half the scaled width and half the scaled height. With
			// scale 1.125, a 400 px wide dial and bgPos[0] 135, x from 135 to 585 hits.
			this.pressed = (Math.abs(motionEvent.getX()
					- (bgPos[0] + this.bgBitmap.getWidth() * scale / 2f)) <= this.bgBitmap
					.getWidth()
					* scale / 2f)
					&& (Math.abs(motionEvent.getY()
							- (bgPos[1] + bgBitmap.getHeight() * scale / 2f)) <= bgBitmap
							.getHeight() * scale / 2f);
			if (this.pressed) {
				this.state = 0;
				baseOffsetX = 0;
				// The vertical offset is the touch's distance from the dial center, so the dial
				// jumps to center on the finger's height while x stays put; touching at 760 with
				// the center at 700 gives 60.
				baseOffsetY = (y - (this.bgPos[1] + this.bgBitmap.getHeight()
						* scale / 2f));
				dragOffsetX = baseOffsetX;
				dragOffsetY = baseOffsetY;
				touchDownX = x;
				touchDownY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pressed) {
				// With sound on, unlock runs 1000 ms later in UnlockRunnable; until then pressed
				// stays true and no release state is set.
				if (currentAction != SlideAction.mNothing) {
					switch (currentAction) {
					case mUnlock:
						if (soundEnabled) {
							handler.postDelayed(new UnlockRunnable(this), 1000L);
						} else {
							ActionUtils.startAction(context, null);
							this.state = 1;
							pressed = false;
							this.active = false;
						}
						break;
					case mPhone:
						ActionUtils.startAction(context, "phone");
						break;
					case mSms:
						ActionUtils.startAction(context, "sms");
						break;
					case mCamera:
						ActionUtils.startAction(context, "camera");
						break;
					default:
						break;
					}
				}
				// Every release except an unlock ends the press here; an unlock sets the same
				// fields itself, at once or later in UnlockRunnable.
				if (currentAction != SlideAction.mUnlock) {
					this.state = 1;
					pressed = false;
					active = false;
				}
				// The target fired once; the next gesture starts with none reached.
				currentAction = SlideAction.mNothing;
				stepCount = 0;
			}
			break;
		// Regions are tried in the order unlock, camera, SMS, phone, and only the first hit
		// applies; a finger outside all of them leaves the offsets, and so the dial, where they
		// were.
		case MotionEvent.ACTION_MOVE:
			if (this.pressed) {
				this.state = 2;
				int touchX = (int) x;
				int touchY = (int) y;
				if (unlockRegion.contains(touchX, touchY)) {
					// Unlock drags are vertical only: the center follows the finger's y exactly,
					// since baseOffsetY already holds its distance from the center.
					dragOffsetY = motionEvent.getY() - this.touchDownY
							+ this.baseOffsetY;
					dragOffsetX = 0;
					// Threshold: the dial center must rise above row 404 of 1066; with
					// referenceHeight 1230 that is about 466.2 px.
					if (bgPos[1] + this.bgBitmap.getHeight() * scale / 2f
							+ dragOffsetY < 404 * referenceHeight / 1066f) {
						stepCount++;
						if ((stepCount == 1)) {
							currentAction = SlideAction.mUnlock;
							ActionUtils.onTargetReached(context);
							if (soundEnabled) {
								soundPlayer.loadSound("engine.mp3");
							}
						}
					} else {
						currentAction = SlideAction.mNothing;
						stepCount = 0;
					}
				} else if (cameraRegion.contains(touchX, touchY)) {
					// Camera drags pin the dial center to row 518 of 1066 and let x follow the
					// finger; the target is reached once the center is left of x 132 of the 640
					// width.
					dragOffsetY = -(bgPos[1] + bgBitmap.getHeight() * scale / 2f)
							+ 518 * referenceHeight / 1066f;
					dragOffsetX = motionEvent.getX() - this.touchDownX
							+ this.baseOffsetX;
					if ((bgPos[0] + bgBitmap.getWidth() * scale / 2f + dragOffsetX) < (132 * ScreenUtil.screenWidth) / 640) {
						stepCount++;
						if ((stepCount == 1)) {
							currentAction = SlideAction.mCamera;
							ActionUtils.onTargetReached(context);
						}
					} else {
						currentAction = SlideAction.mNothing;
						stepCount = 0;
					}
				} else if (smsRegion.contains(touchX, touchY)) {
					// SMS follows the camera pattern on row 797, with its threshold at x 120 of
					// 640.
					dragOffsetY = -(bgPos[1] + bgBitmap.getHeight() * scale / 2)
							+ 797 * referenceHeight / 1066f;
					dragOffsetX = motionEvent.getX() - this.touchDownX
							+ this.baseOffsetX;
					if ((bgPos[0] + bgBitmap.getWidth() * scale / 2f + dragOffsetX) < (120 * ScreenUtil.screenWidth) / 640) {
						stepCount++;
						if (stepCount == 1) {
							currentAction = SlideAction.mSms;
							ActionUtils.onTargetReached(context);
						}
					} else {
						currentAction = SlideAction.mNothing;
						stepCount = 0;
					}
				} else if (phoneRegion.contains(touchX, touchY)) {
					// Phone pins row 654 and is reached when the center passes right of x 526 of
					// 640.
					dragOffsetY = -(bgPos[1] + bgBitmap.getHeight() * scale / 2f)
							+ 654 * referenceHeight / 1066f;
					dragOffsetX = motionEvent.getX() - this.touchDownX
							+ this.baseOffsetX;
					if ((bgPos[0] + bgBitmap.getWidth() * this.scale / 2
							+ this.dragOffsetX) > 526 * ScreenUtil.screenWidth / 640) {
						stepCount++;
						if (stepCount == 1) {
							currentAction = SlideAction.mPhone;
							ActionUtils.onTargetReached(context);
						}
					} else {
						currentAction = SlideAction.mNothing;
						stepCount = 0;
					}
				}
			}
			break;
		default:
			break;
		}
		// Returning true for every event, including ones that miss the dial, keeps the MOVE and UP
		// events of the gesture coming to this view.
		return true;
	}

	@Override
	protected final void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(drawFilter);
		canvas.save();
		canvas.scale(scale, scale);
		// With no missed calls or messages the two notify lines show; otherwise each count
		// replaces one line, messages on the first row and calls on the second. The 0.8 horizontal
		// squeeze set here stays on textPaint for later frames.
		if (((callCount == 0) && (smsCount == 0))) {
			this.textPaint.setTextScaleX(0.80f);
			// x is screenWidth / (2 * scale), which the canvas scale maps back to the screen
			// center, where centered alignment places the text.
			canvas.drawText(this.lineOne, ScreenUtil.screenWidth / (scale * 2),
					textPos[0] / scale, textPaint);
			canvas.drawText(this.lineTwo, ScreenUtil.screenWidth / (scale * 2),
					textPos[1] / scale, textPaint);
		}
		if (callCount > 0) {
			canvas.drawText(missedLabel + " " + callCount + " " + callText,
					ScreenUtil.screenWidth / (scale * 2),
					textPos[1] / scale, textPaint);
		}
		if (smsCount > 0) {
			canvas.drawText(missedLabel + " " + smsCount + " " + smsText,
					ScreenUtil.screenWidth / (scale * 2),
					textPos[0] / scale, textPaint);
		}
		canvas.restore();
		// Order matters: dial, hour, minute, then the center cap on top.
		canvas.drawBitmap(bgBitmap, bgMatrix, bitmapPaint);
		canvas.drawBitmap(hourBitmap, hourMatrix, bitmapPaint);
		canvas.drawBitmap(minuteBitmap, minuteMatrix, bitmapPaint);
		canvas.drawBitmap(centerBitmap, centerMatrix, bitmapPaint);
	}

	public final void startDrawThread() {
		// Set before start so the thread's loop condition holds on its first check.
		running = true;
		try {
			drawThread = new DrawThread(this, "draw_thread");
			drawThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing running ends the loop at its next check; the interrupt also wakes it from its 20 ms
	 * sleep.
	 */
	public final void stopDrawThread() {
		running = false;
		try {
			if (drawThread != null) {
				drawThread.interrupt();
				drawThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Undoes the constructor's receiver registration and clears the shared BitmapCache; nulling
	 * bitmapLoader skips the clear on a later call.
	 */
	public final void release() {
		context.unregisterReceiver(timeReceiver);
		if (bitmapLoader != null) {
			bitmapLoader.clear();
			bitmapLoader = null;
		}
	}

	// positions are laid out for a 640 x 1066 reference screen and scaled
	public final void setupLayout(boolean fullscreen) {
		// Without fullscreen the status bar is taken off: a 1280 px screen with a 50 px bar gives
		// 1230.
		if (!fullscreen) {
			this.referenceHeight = (ScreenUtil.screenHeight - ScreenUtil.statusBarHeight);
		} else {
			this.referenceHeight = (ScreenUtil.screenHeight);
		}
		// Dial centered horizontally with its top at row 444 of 1066.
		bgPos[0] = ScreenUtil.screenWidth / 2 - bgBitmap.getWidth() * scale / 2;
		bgPos[1] = 444 * this.referenceHeight / 1066f;
		centerPos[0] = ScreenUtil.screenWidth / 2 - centerBitmap.getWidth()
				* scale / 2f;
		centerPos[1] = bgPos[1] + bgBitmap.getHeight() * scale / 2f
				- this.centerBitmap.getHeight() * scale / 2f;
		// The hour pointer starts at the screen center and is vertically centered on the dial
		// center, so its left-middle point is the pivot DrawThread rotates it around.
		hourPos[0] = ScreenUtil.screenWidth / 2;
		hourPos[1] = bgPos[1] + bgBitmap.getHeight() * scale / 2f
				- this.hourBitmap.getHeight() * scale / 2f;
		// The minute pointer is centered horizontally with its top on the dial center, which is
		// its rotation pivot.
		minutePos[0] = ScreenUtil.screenWidth / 2 - minuteBitmap.getWidth()
				* scale / 2f;
		minutePos[1] = bgPos[1] + bgBitmap.getHeight() * scale / 2;
		// Text baselines at rows 265 and 295 of 1066, in screen pixels; onDraw divides them by
		// scale.
		textPos[0] = 265 * referenceHeight / 1066f;
		textPos[1] = 295 * referenceHeight / 1066f;
		// Unlock area: x 272 to 364 of 640 and y 348 to 836 of 1066, a column through the dial
		// center.
		unlockPath = new Path();
		unlockPath.moveTo(272 * ScreenUtil.screenWidth / 640f, 348
				* referenceHeight / 1066f);
		unlockPath.lineTo(364 * ScreenUtil.screenWidth / 640f, 348
				* referenceHeight / 1066f);
		unlockPath.lineTo(364 * ScreenUtil.screenWidth / 640f, 836
				* referenceHeight / 1066f);
		unlockPath.lineTo(272 * ScreenUtil.screenWidth / 640f, 836
				* referenceHeight / 1066f);
		// rectF is reused for each path's bounds; Region.setPath needs a clip region, and clipping
		// to the path's own bounds keeps all of it.
		RectF rectF = new RectF();
		unlockRegion = new Region();
		unlockPath.computeBounds(rectF, true);
		unlockRegion.setPath(unlockPath, new Region((int) rectF.left,
				(int) rectF.top, (int) rectF.right, (int) rectF.bottom));

		// Camera area: x 88 of 640 to the screen center, y 480 to 560 of 1066.
		cameraPath = new Path();
		cameraPath.moveTo(88 * ScreenUtil.screenWidth / 640f, 480
				* referenceHeight / 1066f);
		cameraPath.lineTo(ScreenUtil.screenWidth / 2, 480 * referenceHeight
				/ 1066f);
		cameraPath.lineTo(ScreenUtil.screenWidth / 2, 560 * referenceHeight
				/ 1066f);
		cameraPath.lineTo(88 * ScreenUtil.screenWidth / 640f, 560
				* referenceHeight / 1066f);
		cameraRegion = new Region();
		cameraPath.computeBounds(rectF, true);
		cameraRegion.setPath(cameraPath, new Region((int) rectF.left,
				(int) rectF.top, (int) rectF.right, (int) rectF.bottom));

		// SMS area: x 64 of 640 to the center, y 760 to 840.
		smsPath = new Path();
		smsPath.moveTo(64 * ScreenUtil.screenWidth / 640f, 760
				* referenceHeight / 1066f);
		smsPath.lineTo(ScreenUtil.screenWidth / 2, 760 * referenceHeight
				/ 1066f);
		smsPath.lineTo(ScreenUtil.screenWidth / 2, 840 * referenceHeight
				/ 1066f);
		smsPath.lineTo(64 * ScreenUtil.screenWidth / 640f, 840
				* referenceHeight / 1066f);
		smsRegion = new Region();
		smsPath.computeBounds(rectF, true);
		smsRegion.setPath(smsPath, new Region((int) rectF.left,
				(int) rectF.top, (int) rectF.right, (int) rectF.bottom));

		// Phone area: screen center to x 570 of 640, y 620 to 690.
		phonePath = new Path();
		phonePath.moveTo(ScreenUtil.screenWidth / 2, 620 * referenceHeight
				/ 1066f);
		phonePath.lineTo(570 * ScreenUtil.screenWidth / 640, 620
				* referenceHeight / 1066f);
		phonePath.lineTo(570 * ScreenUtil.screenWidth / 640, 690
				* referenceHeight / 1066f);
		phonePath.lineTo(ScreenUtil.screenWidth / 2, 690 * referenceHeight
				/ 1066f);
		phoneRegion = new Region();
		phonePath.computeBounds(rectF, true);
		phoneRegion.setPath(phonePath, new Region((int) rectF.left,
				(int) rectF.top, (int) rectF.right, (int) rectF.bottom));
	}

	/**
	 * A count above zero replaces a notify line in onDraw; nothing is invalidated here, so the
	 * next DrawThread frame shows it.
	 */
	public final void setSmsCount(int num) {
		this.smsCount = num;
	}

	public final void setCallCount(int num) {
		this.callCount = num;
	}

	/**
	 * When true, an unlock waits 1000 ms in UnlockRunnable and reaching the unlock threshold loads
	 * engine.mp3.
	 */
	private boolean soundEnabled;

	public final void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}

}
