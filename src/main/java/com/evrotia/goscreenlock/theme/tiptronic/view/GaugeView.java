/*
 * Draws a battery gauge from cached bitmaps: a gear, a tank and a needle whose angle follows the
 * battery level. updateMatrices computes positions from the screen size in ScreenUtil and the
 * current base height. setFullScreen recomputes them, and setBatteryLevel bakes them into the
 * needle matrix, so the level must be set after any layout change. startRunning launches an
 * AnimationThread that rotates the gear and blinks the tank by writing package fields; stopRunning
 * clears running and interrupts that thread.
 */
package com.evrotia.goscreenlock.theme.tiptronic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.view.View;

import com.evrotia.goscreenlock.theme.tiptronic.utils.ScreenUtil;

/**
 * 电池视图类
 */
public final class GaugeView extends View {
	/**
	 * 齿轮坐标
	 */
	float[] runPos;

	/**
	 * 指针坐标
	 */
	float[] needlePos;

	/**
	 * 齿轮变换矩阵
	 */
	Matrix runMatrix;

	Paint paint;

	/**
	 * 横向缩放比例
	 */
	float scale = 1.0f;

	/**
	 * 齿轮旋转中心
	 */
	float runCenter[];

	/**
	 * 纵轴缩放比例
	 */
	private float verticalScale = 1.0f;
	
	/**
	 * 动画线程
	 */
	private AnimationThread animThread;
	
	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 基准高度
	 */
	private float baseHeight = ScreenUtil.screenHeight;
	
	/**
	 * 充电状态
	 */
	int chargeState = 0;
	
	/**
	 * 电池容量等级
	 */
	int batteryLevel = 0;
	
	/**
	 * 齿轮旋转角度
	 */
	int gearAngle = 360;

	/**
	 * 指针中心点坐标
	 */
	private float[] needlePivot;

	/**
	 * 转栓坐标
	 */
	private float[] tankPos;

	/**
	 * 转栓缩放变换
	 */
	private Matrix tankMatrix;
	
	/**
	 * 动画是否运行
	 */
	public boolean running;
	
	/**
	 * 必要的绘图结构
	 */
	private PaintFlagsDrawFilter drawFilter;
	
	/**
	 * 消息处理类
	 */
	private Handler handler;
	
	/**
	 * 位图管理类
	 */
	private BitmapCache cache;
	
	/**
	 * 仪表指针位图
	 */
	private Bitmap needleBitmap;
	
	/**
	 * 仪表齿轮未充电位图
	 */
	private Bitmap runInactiveBitmap;
	
	/**
	 * 仪表齿轮充电位图
	 */
	private Bitmap runBitmap;

	/**
	 * 仪表转栓未充电位图
	 */
	private Bitmap tankInactiveBitmap;
	
	/**
	 * 仪表转栓充电位图
	 */
	private Bitmap tankRunBitmap;
	
	private Matrix needleMatrix;
	
	public int alpha = 255;
	
	public int alphaStep = 10;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public GaugeView(Context context) {
		super(context);
		this.context = context;
		needlePivot = new float[2];
		tankPos = new float[2];
		runPos = new float[2];
		runCenter = new float[2];
		runMatrix = new Matrix();
		needlePos = new float[2];
		tankMatrix = new Matrix();
		needleMatrix = new Matrix();
		paint = new Paint();
		drawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		handler = new Handler();

		baseHeight = ScreenUtil.screenHeight;

		// All five bitmaps must load: updateMatrices reads runInactiveBitmap's width, and onDraw
		// draws each bitmap without a null check.
		cache = BitmapCache.getInstance(this.context);
		try {
			needleBitmap = cache.getBitmap("oil_pointer");
			runBitmap = cache.getBitmap("oil_running");
			runInactiveBitmap = cache.getBitmap("oil_running_inactive");
			tankInactiveBitmap = cache.getBitmap("tank_inactive");
			tankRunBitmap = cache.getBitmap("tank_running");
		} catch (Exception e) {
			e.printStackTrace();
		}
        updateMatrices();
	}

	/**
	 * 计算各位图的位置与变换矩阵
	 */
	private void updateMatrices() {
		// Positions scale with the screen. On a 480 by 800 screen, scale is 0.75, verticalScale is
		// about 0.75, and runPos is about (113.25, 730.96).
		scale = ScreenUtil.screenWidth / 640.0F;
		verticalScale = baseHeight / 1066.0F;
		
		needlePos[0] = ScreenUtil.screenWidth * 306.0F / 640.0F;
		needlePos[1] = baseHeight * 951.0F / 1066.0F;
		needlePivot[0] = ScreenUtil.screenWidth * 320.0F / 640.0F;
		needlePivot[1] = baseHeight * 1044.0F / 1066.0F;
		runPos[0] = ScreenUtil.screenWidth * 151.0F / 640.0F;
		runPos[1] = baseHeight * 974.0F / 1066.0F;
		runMatrix.setScale(scale, scale);
		runMatrix.postTranslate(runPos[0], runPos[1]);
		// The gear's rotation center lies half its scaled width from runPos; AnimationThread
		// rotates runMatrix around this point.
		runCenter[0] = runPos[0] + runInactiveBitmap.getWidth() * scale
				/ 2.0F;
		runCenter[1] = runPos[1] + runInactiveBitmap.getWidth() * scale
				/ 2.0F;
		tankPos[0] = ScreenUtil.screenWidth * 465.0F / 640.0F;
		tankPos[1] = baseHeight * 974.0F / 1066.0F;
		tankMatrix.setScale(scale, verticalScale);
		tankMatrix.postTranslate(tankPos[0], tankPos[1]);
	}

	/**
	 * 全屏切换
	 * 
	 * @param fullScreen
	 *            是否全屏
	 */
	public final void setFullScreen(boolean fullScreen) {
		if (!fullScreen) {
			// Outside full screen the status bar is left out, so 800 − 25 gives a base height of
			// 775.
			baseHeight = ScreenUtil.screenHeight
					- ScreenUtil.statusBarHeight;
		} else {
			baseHeight = ScreenUtil.screenHeight;
		}
		updateMatrices();
	}

	/**
	 * 设置充电状态
	 * 
	 * @param state
	 *            充电状态
	 */
	public final void setChargeState(int state) {
		chargeState = state;
	}

	/**
	 * 设置电池容量等级，并据此旋转指针
	 * 
	 * @param level
	 *            电池电量
	 */
	public final void setBatteryLevel(int level) {
		batteryLevel = level;
		
		// The needle matrix is rebuilt only here, so it stays the identity matrix until the first
		// level arrives.
		needleMatrix.setScale(scale, verticalScale);
		needleMatrix.postTranslate(needlePos[0], needlePos[1]);

		// The needle sweeps 180 degrees around its pivot: level 0 gives −90, level 50 gives 0 and
		// level 100 gives +90.
		needleMatrix.postRotate(1.8F * level - 90.0F, needlePivot[0], needlePivot[1]);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		canvas.setDrawFilter(drawFilter);
		
		// State 1 shows the still, inactive gear and the tank fully opaque. Any other state shows
		// the gear rotated by the thread, and below level 16 the tank is drawn with the blinking
		// paint.
		if (chargeState != 1) {
			canvas.drawBitmap(runBitmap, runMatrix, null);
			if (batteryLevel >= 16) {
				canvas.drawBitmap(tankInactiveBitmap, tankMatrix, null);
				canvas.drawBitmap(needleBitmap, needleMatrix, null);
			}

			if (batteryLevel < 16) {
				canvas.drawBitmap(tankRunBitmap, tankMatrix, paint);
				canvas.drawBitmap(needleBitmap, needleMatrix, null);
			}
		} else {
			canvas.drawBitmap(runInactiveBitmap, runMatrix, null);
			canvas.drawBitmap(tankRunBitmap, tankMatrix, null);
			canvas.drawBitmap(needleBitmap, needleMatrix, null);
		}
		super.onDraw(canvas);
	}

	/**
	 * 开始动画，设置 running 标志并启动动画线程
	 */
	public final void startRunning() {
		running = true;
		try {
			// A new thread is created on every call, and animThread keeps only the latest one, so
			// pair each call with stopRunning.
			animThread = new AnimationThread(this, "charging");
			animThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止动画，清除 running 标志并中断动画线程
	 */
	public final void stopRunning() {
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
	 * 释放资源
	 */
	public final void release() {
		if (cache != null) {
			// The cache is the shared singleton, so this also recycles the bitmaps every other
			// view got from it.
			cache.clear();
			cache = null;
		}
	}
}
