/*
 * Draws an analog clock face with hour and minute hands, plus hint text or missed-call and SMS
 * counts, and turns a drag of the clock face into an unlock, camera, SMS or phone action. The
 * constructor loads the bitmaps and strings and registers a minute-tick receiver. updateLayout
 * must then run to place the bitmaps and build the four touch regions that onTouchEvent tests.
 * onTouchEvent moves the face through dragOffsetX/Y, records the action the drag reaches and fires
 * it on release, while onDraw paints the text and then the bitmaps through their matrices. start
 * and stop manage a DrawThread built on this view, and destroy undoes the constructor's
 * registration.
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
	/**
	 * Made with the no-argument Handler constructor, so it posts to the looper of the thread that
	 * built the view; it runs the delayed unlock.
	 */
	final Handler handler;
	Context context;
	Bitmap bgBitmap, minuteBitmap, hourBitmap;
	private Bitmap centerBitmap;

	// Matrix objects of all bitmaps
	Matrix bgMatrix, minuteMatrix, hourMatrix, centerMatrix;
	private Path unlockPath;
	private Path smsPath;
	private Path cameraPath;
	private Path phonePath;
	Region unlockRegion;
	Region smsRegion;
	Region cameraRegion;
	Region phoneRegion;

	private Paint bitmapPaint;
	private Paint textPaint;

	// custom draw filter
	private PaintFlagsDrawFilter drawFilter;// to improve the drawing quality

	/**
	 * Screen width divided by the 640-pixel design width, set in the constructor; bitmap sizes and
	 * text are multiplied by it, for example 1.125 on a 720-pixel-wide screen.
	 */
	float scale = 0.0f;
	// x, y position of each object
	float[] bgPos = new float[2];
	float[] centerPos = new float[2];
	float[] hourPos = new float[2];
	float[] minutePos = new float[2];

	private float[] textPos = new float[2];

	boolean pressed = false;
	/**
	 * Current displacement of the face center from its laid-out position, written only by
	 * onTouchEvent.
	 */
	float dragOffsetX, dragOffsetY;
	// offset backup
	private float baseOffsetX = 0.0f, baseOffsetY = 0.0f;
	// height the layout is scaled to
	int referenceHeight = 1066;
	// the count of move events past the current target
	private int stepCount = 0;
	// the last ControlAction
	private ControlAction currentAction = ControlAction.mNothing;
	// touch event state
	int state = -1;

	float textSize = 30.0f;

	Time time;
	private SoundPlayer soundPlayer;
	public boolean running;
	/**
	 * Cleared when a gesture ends and never set back to true in this class.
	 */
	boolean active = true;
	private DrawThread drawThread;

	private BitmapCache bitmapLoader;

	private int smsCount = 0;
	private int callCount = 0;
	private boolean soundEnabled;
	private float touchDownX;
	private float touchDownY;

	private String lineOne = null;
	private String lineTwo = null;
	private String missedLabel = null;
	private String smsText = null;
	private String callText = null;
	
	/**
	 * Registered in the constructor and unregistered in destroy; it is built with this view as its
	 * argument.
	 */
	private BroadcastReceiver timeReceiver = new TimeTickReceiver(this);

	public final boolean onTouchEvent(MotionEvent event) {
		float eventX = event.getX();
		float eventY = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Hit test against the face's scaled bounding box: the finger must lie within half the
			// scaled width and half the scaled height of the face center, so a 400-pixel bitmap at
			// scale 1.125 gives a 450-pixel square.
			pressed = (Math.abs(eventX
					- (bgPos[0] + bgBitmap.getWidth() * scale / 2)) <= (bgBitmap
					.getWidth() * scale / 2) && Math.abs(eventY
					- (bgPos[1] + bgBitmap.getHeight() * scale / 2)) <= (bgBitmap
					.getHeight() * scale / 2));
			if (pressed) {
				state = 0;// press
				baseOffsetX = 0;
				// Starting dragOffsetY at the finger's distance from the face center puts the
				// center at the finger's height at once; later moves add the vertical drag delta
				// to it, while X offsets use only the horizontal delta because baseOffsetX is 0.
				baseOffsetY = (eventY - (bgPos[1]
						+ ((bgBitmap.getHeight() * scale) / 2)));
				dragOffsetX = baseOffsetX;
				dragOffsetY = baseOffsetY;
				touchDownX = eventX;
				touchDownY = eventY;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (pressed) {
				state = 2;// touch moved
				// The regions are tested in this order and only the first one holding the finger
				// counts; they are built in updateLayout, so that must have run first. Outside all
				// four regions the offsets keep their last values.
				if (unlockRegion.contains((int) eventX, (int) eventY)) {
					dragOffsetY = (eventY - touchDownY)+baseOffsetY;
					dragOffsetX = 0;
					// Unlock is reached once the raised face center passes above 404/1066 of
					// referenceHeight, for example y 404 when referenceHeight is 1066, with the
					// face laid out from 444.
					if (bgPos[1]
							+ ((bgBitmap.getHeight() * scale) / 2)
							+ dragOffsetY < referenceHeight
							* 404 / 1066.0f) {
						// stepCount counts move events past the threshold, so haptic feedback and
						// the engine sound happen only on the first one; falling back below the
						// threshold resets it and clears the action.
						stepCount++;

						if (stepCount == 1) {
							currentAction = ControlAction.mUnlock;
							ActionUtils.giveFeedback(context);
							
							if(soundEnabled){
								soundPlayer.loadSound("engine.mp3");
							}
							

						}
					} else {
						currentAction = ControlAction.mNothing;
						stepCount = 0;
					}
				} else if (cameraRegion.contains((int) eventX, (int) eventY)) {
					
					// Pins the face center at 518/1066 of referenceHeight, inside the camera band
					// of 480 to 560, so only a horizontal drag moves the face.
					dragOffsetY = -(bgPos[1] + (bgBitmap.getHeight() * scale) / 2)
							+ referenceHeight * 518
							/ 1066.0f;
					dragOffsetX = (eventX - touchDownX)+baseOffsetX;
					// Camera is reached when the face center moves left of 132/640 of the screen
					// width, for example x 132 on a 640-pixel screen.
					if (bgPos[0]
							+ (bgBitmap.getWidth() * scale) / 2
							+ dragOffsetX < ScreenUtil.screenWidth
							* 132 / 640) {
						
						stepCount++;

						if (stepCount == 1) {
							currentAction = ControlAction.mCamera;
							ActionUtils.giveFeedback(context);

						}
					} else {
						currentAction = ControlAction.mNothing;
						stepCount = 0;
					}
				} else if (smsRegion.contains((int) eventX, (int) eventY)) {
					
					// SMS follows the same pattern: the center is pinned at 797/1066 (band 760 to
					// 840) and the action is reached left of 120/640 of the width.
					dragOffsetY = -(bgPos[1] + (bgBitmap.getHeight() * scale) / 2)
							+ referenceHeight * 797 / 1066.0f;
					dragOffsetX = (eventX - touchDownX)+baseOffsetX;
					if (bgPos[0]
							+ (bgBitmap.getWidth() * scale) / 2
							+ dragOffsetX < ScreenUtil.screenWidth
							* 120 / 640) {
					
						stepCount++;

						if (stepCount == 1) {
							currentAction = ControlAction.mSms;
							ActionUtils.giveFeedback(context);

						}
					} else {
						currentAction = ControlAction.mNothing;
						stepCount = 0;
					}
				} else if (phoneRegion.contains((int) eventX, (int) eventY)) {
					
					// Phone pins the center at 654/1066 (band 620 to 690) and, unlike the others,
					// is reached by dragging right, past 526/640 of the width.
					dragOffsetY = -(bgPos[1] + (bgBitmap.getHeight() * scale) / 2)
							+ referenceHeight * 654 / 1066.0f;
					dragOffsetX = (eventX - touchDownX)+baseOffsetX;
					if (bgPos[0]
							+ (bgBitmap.getWidth() * scale) / 2
							+ dragOffsetX > ScreenUtil.screenWidth
							* 526 / 640) {
						
						stepCount++;

						if (stepCount == 1) {
							currentAction = ControlAction.mPhone;
							ActionUtils.giveFeedback(context);

						}
					} else {
						currentAction = ControlAction.mNothing;
						stepCount = 0;
					}
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (pressed) {
				// Only a release with a reached action sends anything; a release short of every
				// threshold just ends the gesture below.
				if (currentAction != ControlAction.mNothing) {
					switch (currentAction) {
					case mUnlock:
						// With sound on, this release leaves state, pressed and active untouched
						// and posts UnlockRunnable one second later; with sound off, the unlock is
						// sent at once with a null extra and the gesture is closed.
						if (soundEnabled) {
							// unlock after a delay
							handler.postDelayed(new UnlockRunnable(this), 1000);
						} else {
							ActionUtils.sendAction(context, null);
							state = 1;
							pressed = false;
							active = false;
						}
						break;
					case mCamera:
						ActionUtils.sendAction(context, "camera");
						break;
					case mSms:
						ActionUtils.sendAction(context, "sms");
						break;
					case mPhone:
						ActionUtils.sendAction(context, "phone");
						break;
					default:
						break;
					}
				}

				// Every other release, including one that reached no action, marks the gesture
				// done (state 1) and clears pressed and active.
				if (currentAction != ControlAction.mUnlock) {
					state = 1;
					pressed = false;
					active = false;
				}
				// The action fired once; the next gesture starts with none reached.
				currentAction = ControlAction.mNothing;
				stepCount = 0;
			}
			break;
		}

		// Returning true for every event keeps the move and up events of a gesture coming to this
		// view, even when the down fell outside the face.
		return true;
	}

	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.setDrawFilter(drawFilter);
		canvas.save();
		// Text is drawn under a canvas scaled by scale, so its coordinates are divided by scale to
		// land on screen pixels: x = screenWidth / (scale * 2) is the screen center, for example
		// 720 / 2.25 = 320, which maps back to 360.
		canvas.scale(scale, scale);
		// The two hint lines show only when there are no missed calls and no messages; otherwise
		// the call count takes the second line's position and the SMS count takes the first.
		if (callCount == 0 && smsCount == 0) {
			textPaint.setTextScaleX(0.8f);
			canvas.drawText(lineOne, ScreenUtil.screenWidth / (scale * 2),
					textPos[0] / scale, textPaint);
			canvas.drawText(lineTwo, ScreenUtil.screenWidth / (scale * 2),
					textPos[1] / scale, textPaint);
		}
			
		if (callCount > 0) {
			canvas.drawText(missedLabel + " " + callCount + " " + callText,ScreenUtil.screenWidth / (scale * 2),
					textPos[1] / scale,
					textPaint);
		}
		
		if(smsCount > 0){
			canvas.drawText(missedLabel + " " + smsCount + " " + smsText,ScreenUtil.screenWidth / (scale * 2),
					textPos[0] / scale, 
					textPaint);
		}
		
		
		// Restoring drops the scale before the bitmaps are drawn, so their matrices work in screen
		// pixels; the draw order puts the face under both hands and the center cap over them.
		canvas.restore();

		canvas.drawBitmap(bgBitmap, bgMatrix, bitmapPaint);
		canvas.drawBitmap(hourBitmap, hourMatrix, bitmapPaint);
		canvas.drawBitmap(minuteBitmap, minuteMatrix, bitmapPaint);
		canvas.drawBitmap(centerBitmap, centerMatrix, bitmapPaint);

	}

	public final void start() {
		// running is set before the thread is created, so the thread finds it true from the start;
		// each call builds a new DrawThread.
		running = true;
		try {
			drawThread = new DrawThread(this, "draw_thread");
			drawThread.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void stop() {
		// running is cleared before the interrupt, and the reference is dropped so a later start
		// builds a fresh thread.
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
	
	public final void destroy() {
		// Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so this should run once for each constructed view; it then clears the
		// BitmapCache taken in the constructor.
		this.context.unregisterReceiver(timeReceiver);
		
		if(bitmapLoader != null) {
			bitmapLoader.clear();
			bitmapLoader = null;
		}
	}

	public ClockView(Context context) {
		super(context);
		this.context = context;

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		// The system broadcasts ACTION_TIME_TICK once a minute, and it reaches only receivers
		// registered in code like this one.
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
		textPaint.setColor(this.context.getResources().getColor(R.color.text_color));
		textPaint.setTextSize(24);
		textPaint.setTextAlign(Align.CENTER);
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		// ScreenUtil.screenWidth must already be set here; RootView.init sets it before creating
		// this view.
		scale = (ScreenUtil.screenWidth / 640f);
		time = new Time();
		time.setToNow();

		soundPlayer = new SoundPlayer(this.context);

		bitmapLoader = BitmapCache.getInstance(this.context);
		// A failed load is printed and leaves that bitmap null, yet onDraw, onTouchEvent and
		// updateLayout all read these bitmaps.
		try {
			bgBitmap = bitmapLoader.getBitmap("clock_bg");
			centerBitmap = bitmapLoader.getBitmap("clock_center");
			minuteBitmap = bitmapLoader.getBitmap("minute_pointer");
			hourBitmap = bitmapLoader.getBitmap("hour_pointer");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Resources resources = this.context.getResources();
		lineOne = resources.getString(R.string.slide_to_s1);
		lineTwo = resources.getString(R.string.slide_to_s2);
		missedLabel = resources.getString(R.string.notification_reminder_string);
		smsText = resources.getString(R.string.notification_sms);
		callText = resources.getString(R.string.notification_call);
	}

	public final void updateLayout(boolean mFullScreen) {
		// Layout coordinates are fractions of a 640-wide, 1066-tall design; referenceHeight stands
		// in for 1066 and excludes the status bar unless the view is full screen.
		if (!mFullScreen) {
			referenceHeight = ScreenUtil.screenHeight
					- ScreenUtil.statusBarHeight;
		} else {
			referenceHeight = ScreenUtil.screenHeight;
		}

		// update x, y position of all objects
		bgPos[0] = ScreenUtil.screenWidth / 2 - bgBitmap.getWidth() * scale / 2;
		// For example, a referenceHeight of 1280 puts the top of the face at 1280 * 444 / 1066,
		// about 533.
		bgPos[1] = referenceHeight * 444 / 1066.0f;
		centerPos[0] = ScreenUtil.screenWidth / 2 - centerBitmap.getWidth()
				* scale / 2;
		// The center cap and the hour hand are centered vertically on the face center; the minute
		// hand's top and the hour hand's left edge sit at that center line and at the screen's
		// middle.
		centerPos[1] = bgPos[1] + bgBitmap.getHeight() * scale / 2
				- centerBitmap.getHeight() * scale / 2;
		hourPos[0] = ScreenUtil.screenWidth / 2;
		hourPos[1] = bgPos[1] + bgBitmap.getHeight() * scale / 2
				- hourBitmap.getHeight() * scale / 2;
		minutePos[0] = ScreenUtil.screenWidth / 2 - minuteBitmap.getWidth()
				* scale / 2;
		minutePos[1] = bgPos[1] + bgBitmap.getHeight() * scale / 2;

		textPos[0] = referenceHeight * 265 / 1066.0f;
		textPos[1] = referenceHeight * 295 / 1066.0f;

		// unlock
		unlockPath = new Path();
		// Each target is an axis-aligned rectangle drawn as a four-point path; on a 640 x 1066
		// layout the unlock strip spans x 272 to 364 and y 348 to 836, covering the face's
		// vertical travel.
		unlockPath.moveTo(ScreenUtil.screenWidth
				* 272.0f / 640.0f, referenceHeight
				* 348.0f / 1066.0f);
		unlockPath.lineTo(ScreenUtil.screenWidth
				* 364.0f / 640.0f, referenceHeight
				* 348.0f / 1066.0f);
		unlockPath.lineTo(ScreenUtil.screenWidth
				* 364.0f / 640.0f, referenceHeight
				* 836.0f / 1066.0f);
		unlockPath.lineTo(ScreenUtil.screenWidth
				* 272.0f / 640.0f, referenceHeight
				* 836.0f / 1066.0f);
		RectF rectF = new RectF();
		unlockRegion = new Region();
		unlockPath.computeBounds(rectF, true);
		// setPath clipped to the path's own bounds turns the rectangle into a Region that
		// contains() tests in whole pixels; rectF is reused for each target.
		unlockRegion.setPath(unlockPath, new Region((int) rectF.left,
				(int) rectF.top, (int) rectF.right, (int) rectF.bottom));

		// camera
		cameraPath = new Path();
		cameraPath.moveTo(ScreenUtil.screenWidth
				* 88.0f / 640.0f, referenceHeight
				* 480.0f / 1066.0f);
		cameraPath.lineTo(ScreenUtil.screenWidth / 2, referenceHeight
				* 480.0f / 1066.0f);
		cameraPath.lineTo(ScreenUtil.screenWidth / 2, referenceHeight
				* 560.0f / 1066.0f);
		cameraPath.lineTo(ScreenUtil.screenWidth
				* 88.0f / 640.0f, referenceHeight
				* 560.0f / 1066.0f);
		cameraRegion = new Region();
		cameraPath.computeBounds(rectF, true);
		cameraRegion.setPath(cameraPath, new Region((int) rectF.left,
				(int) rectF.top, (int) rectF.right, (int) rectF.bottom));

		// sms
		smsPath = new Path();
		smsPath.moveTo(ScreenUtil.screenWidth * 64.0f
				/ 640.0f, referenceHeight * 760.0f
				/ 1066.0f);
		smsPath.lineTo(ScreenUtil.screenWidth / 2, referenceHeight
				* 760.0f / 1066.0f);
		smsPath.lineTo(ScreenUtil.screenWidth / 2, referenceHeight
				* 840.0f / 1066.0f);
		smsPath.lineTo(ScreenUtil.screenWidth * 64.0f
				/ 640.0f, referenceHeight * 840.0f
				/ 1066.0f);
		smsRegion = new Region();
		smsPath.computeBounds(rectF, true);
		smsRegion.setPath(smsPath, new Region((int) rectF.left,
				(int) rectF.top, (int) rectF.right, (int) rectF.bottom));

		// phone
		phonePath = new Path();
		phonePath.moveTo(ScreenUtil.screenWidth / 2, referenceHeight
				* 620.0f / 1066.0f);
		phonePath.lineTo(ScreenUtil.screenWidth
				* 570 / 640, referenceHeight
				* 620.0f / 1066.0f);
		phonePath.lineTo(ScreenUtil.screenWidth
				* 570 / 640, referenceHeight
				* 690.0f / 1066.0f);
		phonePath.lineTo(ScreenUtil.screenWidth / 2, referenceHeight
				* 690.0f / 1066.0f);
		phoneRegion = new Region();
		phonePath.computeBounds(rectF, true);
		phoneRegion.setPath(phonePath, new Region((int) rectF.left,
				(int) rectF.top, (int) rectF.right, (int) rectF.bottom));

	}

	/**
	 * Only stores the value; the new count appears on the next onDraw.
	 */
	public final void setSmsCount(int smsCount) {
		this.smsCount = smsCount;
	}

	public final void setCallCount(int callCount) {
		this.callCount = callCount;
	}

	/**
	 * Decides whether reaching unlock plays the engine sound and whether release waits one second
	 * before unlocking.
	 */
	public final void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

}
