/*
 * Root frame of the lock screen. It builds a clock view, a music control view and a battery gauge,
 * and forwards the host's lifecycle calls and status bundles to them. init measures the screen
 * into ScreenUtil and registers a MusicControlCenter for five players' track broadcasts. onStart
 * applies the full settings bundle, onMonitor applies single changes, onResume and onPause start
 * and stop the children's animations, and onDestroy unregisters the receiver and frees bitmaps.
 * Its static fields carry settings that other classes read, such as lockMode in
 * MusicControlCenter.
 */
package com.evrotia.goscreenlock.theme.tiptronic.view;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.tiptronic.R;
import com.evrotia.goscreenlock.theme.tiptronic.utils.MusicControlCenter;
import com.evrotia.goscreenlock.theme.tiptronic.utils.ScreenUtil;

/**
 * 主视图
 */
public class RootView extends FrameLayout {
	/**
	 * 是否震动
	 */
	public static boolean quakeEnabled = true;
	
	/**
	 * 日期显示格式
	 */
	public static String dateFormat = "default";
	
	/**
	 * 音乐控制方式，奇数表示模拟媒体按键，偶数表示发送音乐服务命令广播
	 */
	public static int lockMode = 1;

	/**
	 * 是否全屏显示
	 */
	private boolean fullScreen = false;
	
	/**
	 * 是否显示日期
	 */
	private boolean displayDate = true;
	
	/**
	 * 屏幕显示参数
	 */
	private DisplayMetrics displayMetrics = null;
	
	/**
	 * 上下文
	 */
	private Context context = null;

	/**
	 * 屏幕宽度
	 */
	private int screenWidth = 480;
	
	/**
	 * 屏幕高度
	 */
	private int screenHeight = 800;

	/* 传递过来的状态参数 */

	/**
	 * 是否使用24小时制
	 */
	private int is24Hour = 0;
	
	/**
	 * 来电数目
	 */
	private int callCount = 0;
	
	/**
	 * 短信数目
	 */
	private int smsCount = 0;
	
	/**
	 * 电池状态
	 */
	private int batteryState = 0;
	
	/**
	 * 电池容量等级
	 */
	private int batteryLevel = 0;
	
	/**
	 * 锁屏背景
	 */
	private int lockBackground = 0;

	/**
	 * 时钟视图
	 */
	private ClockView clockView = null;
	
	/**
	 * 音乐控制视图
	 */
	private MusicControlView musicView = null;
	
	/**
	 * 电池视图
	 */
	private GaugeView batteryView = null;

	/**
	 * 音乐曲目监听，把各播放器的曲目广播转给音乐控制视图
	 */
	private MusicControlCenter musicCenter = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public RootView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs  属性
	 */
	public RootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化操作
	 * 
	 * @param context  上下文
	 */
	private void init(Context context) {
		this.context = context;
		displayMetrics = context.getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		// ScreenUtil must hold the real screen size before GaugeView is built, because its
		// constructor computes positions from it.
		ScreenUtil.screenWidth = screenWidth;
		ScreenUtil.screenHeight = screenHeight;

		/* 获取屏幕像素密度 */
		ScreenUtil.loadDensity(context);
        setBackgroundResource(R.drawable.bg);
        
		/* 获取状态栏高度 */
		ScreenUtil.loadStatusBarHeight(this.context);

		/* 时间控制类 */
		clockView = new ClockView(this.context);
		addView(clockView);

		/* 音乐操作控制类 */
		musicView = new MusicControlView(this.context);
		addView(musicView);
		musicCenter = new MusicControlCenter();
		musicCenter.addTrackListener(musicView);
		IntentFilter trackFilter = new IntentFilter();
		trackFilter.addAction("com.android.music.metachanged");
		trackFilter.addAction("com.skysoft.kkbox.android.metachanged");
		trackFilter.addAction("com.kugou.android.music.metachanged");
		trackFilter.addAction("com.maxmpz.audioplayer.TRACK_CHANGED");
		trackFilter.addAction("com.sds.android.ttpod.metachanged");
		// Registered here and unregistered in onDestroy; each action in the filter has a matching
		// branch in MusicControlCenter's parser.
		this.context.registerReceiver(musicCenter, trackFilter);

		/* 电池视图类 */
		batteryView = new GaugeView(this.context);
		addView(batteryView);
	}

	/**
	 * 初始化状态参数
	 * 
	 * @param bundle 
	 */
	public void onStart(Bundle bundle) {
		setVisibility(View.VISIBLE);
		if (bundle != null) {
			displayDate = bundle.getBoolean("isdisplaydate");
			// A missing key yields false, 0 or null, not the earlier value.
			dateFormat = bundle.getString("dateformat");
			bundle.getBoolean("islocksound");
			boolean unlockSound = bundle.getBoolean("isunlocksound");
			quakeEnabled = bundle.getBoolean("isquake");
			bundle.getString("name");
			is24Hour = bundle.getInt("istime24");
			callCount = bundle.getInt("call");
			smsCount = bundle.getInt("sms");
			batteryState = bundle.getInt("batterystate");
			batteryLevel = bundle.getInt("batterylevel");
			lockBackground = bundle.getInt("lockbg");
			fullScreen = bundle.getBoolean("isfullscreen");
			
			if (clockView != null) {
			    clockView.setupLayout(fullScreen);
				clockView.setSmsCount(smsCount);
				clockView.setCallCount(callCount);
				clockView.setSoundEnabled(unlockSound);
			}

			if (musicView != null) {
				musicView.setFullHeight(fullScreen);
			}

			if (batteryView != null) {
				// setFullScreen must run before setBatteryLevel, which bakes the recomputed
				// positions into the needle matrix.
				batteryView.setFullScreen(fullScreen);
				batteryView.setChargeState(batteryState);
				batteryView.setBatteryLevel(batteryLevel);
			}
			
			// Background 0 keeps the theme's own image; any other value removes it, so this view
			// draws no background.
			if (lockBackground == 0) {
                setBackgroundResource(R.drawable.bg);
			} else {
				setBackgroundDrawable(null);
			}
		}
	}

	/**
	 * 接收状态变化
	 * 
	 * @param bundle
	 */
	public void onMonitor(Bundle bundle) {
		if (bundle != null) {
			String type = bundle.getString("type");
			int status = bundle.getInt("param");
			// Each message changes the one value named by type; unknown types are ignored.
			if (type.equals("call")) {
				callCount = status;
				if (clockView != null) {
					clockView.setCallCount(callCount);
				}
			} else if (type.equals("sms")) {
				smsCount = status;
				if (clockView != null) {
					clockView.setSmsCount(smsCount);
				}
			} else if (type.equals("batterystate")) {
				batteryState = status;
				if (batteryView != null) {
					batteryView.setChargeState(batteryState);
				}
			} else if (type.equals("batterylevel")) {
				batteryLevel = status;
				if (batteryView != null) {
					batteryView.setBatteryLevel(status);
				}
			}
		}
	}

	/**
	 * 停止
	 */
	public void onStop() {
	}

	/**
	 * 开启各个视图
	 */
	public void onResume() {
		if (clockView != null) {
			clockView.startDrawThread();
		}
		if (musicView != null) {
			musicView.startAnimation();
		}
		if (batteryView != null) {
			// Each onResume starts a new gauge thread, so onResume and onPause must alternate.
			batteryView.startRunning();
		}
	}

	/**
	 * 暂停各个视图
	 */
	public void onPause() {
		if (clockView != null) {
			clockView.stopDrawThread();
		}
		if (musicView != null) {
			musicView.stopAnimation();
		}
		if (batteryView != null) {
			batteryView.stopRunning();
		}
	}

	/**
	 * 触屏事件
	 * 
	 * @param event  事件
	 * @return boolean，表示事件是否被处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches this view, so none passes on to views behind it.
		return true;
	}

	/**
	 * 销毁自定义视图
	 */
	public void onDestroy() {
		if (clockView != null) {
			clockView.release();
		}
		if (musicView != null) {
			// The receiver is unregistered inside the musicView check; init always creates
			// musicView, so the registration from init is undone here.
			context.unregisterReceiver(musicCenter);
			musicView.releaseBitmaps();
		}
		if (batteryView != null) {
			batteryView.release();
		}
	}
}
