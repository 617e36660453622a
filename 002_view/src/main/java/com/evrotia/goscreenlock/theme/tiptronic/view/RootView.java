/*
 * Hosts the lock screen: it records the display size in ScreenUtil, then stacks a ClockView, a
 * MusicControlView and a GaugeView. A host calls onStart with a settings Bundle to lay out and
 * configure the children, onMonitor to push changed call, SMS and battery values, onResume and
 * onPause to start and stop their running, and onDestroy to release them. The static fields hold
 * settings that every instance shares.
 */
package com.evrotia.goscreenlock.theme.tiptronic.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import com.evrotia.goscreenlock.theme.tiptronic.R;
import com.evrotia.goscreenlock.theme.tiptronic.utils.ScreenUtil;

public class RootView extends FrameLayout {
	private ClockView clockView;
	private MusicControlView musicView;
	private GaugeView batteryView;

	public static boolean quakeEnabled = true;
	public static String dateFormat = "default";
	private boolean fullScreen = false;
	private boolean displayDate = true;
	public static int lockMode = 1;
	private DisplayMetrics displayMetrics = null;
	private Context context = null;
	private int screenWidth = 480;
	private int screenHeight = 800;
	private int is24Hour = 0;
	private int callCount = 0;
	private int smsCount = 0;
	private int batteryState = 0;
	private int batteryLevel = 0;
	private int lockBackground =0;

	public RootView(Context context) {
		super(context);
		init(context);
	}

	public RootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The ScreenUtil statics and the status bar height must be filled in before ClockView is
		// built and laid out, because its constructor and updateLayout read them.
		this.context = context;
		displayMetrics = context.getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		ScreenUtil.screenWidth = screenWidth;
		ScreenUtil.screenHeight = screenHeight;
		ScreenUtil.loadDensity(context);
	    this.setBackgroundResource(R.drawable.bg_grid);

		ScreenUtil.loadStatusBarHeight(this.context);

		clockView = new ClockView(this.context);
		// Children are added in this order, so in the FrameLayout each later view draws over the
		// earlier ones.
		addView(clockView);
		
		musicView = new MusicControlView(this.context);
		addView(musicView);
		
		batteryView = new GaugeView(this.context);
		addView(batteryView);

	}

	public void onStart(Bundle bundle) {
		this.setVisibility(VISIBLE);
		// Without a bundle only the visibility changes, and ClockView.updateLayout never runs, so
		// its touch regions stay unbuilt.
		if (bundle != null) {
			displayDate = bundle.getBoolean("isdisplaydate");
			dateFormat = bundle.getString("dateformat");
			// The lock-sound flag and the name are read but not kept; only isunlocksound reaches
			// ClockView.
			bundle.getBoolean("islocksound");
			boolean unlockSound = bundle.getBoolean("isunlocksound");
			quakeEnabled = bundle.getBoolean("isquake");
			bundle.getString("name");
			is24Hour = bundle.getInt("istime24");
			this.callCount = bundle.getInt("call");
			this.smsCount = bundle.getInt("sms");
			this.batteryState = bundle.getInt("batterystate");
			this.batteryLevel = bundle.getInt("batterylevel");
			this.lockBackground = bundle.getInt("lockbg");
			fullScreen = bundle.getBoolean("isfullscreen");
			
			if(clockView != null){
				clockView.updateLayout(fullScreen);
				clockView.setSmsCount(smsCount);
				clockView.setCallCount(callCount);
				clockView.setSoundEnabled(unlockSound);
			}
			
			if(musicView != null){
				musicView.setFullHeight(fullScreen);
			}
			
			if(batteryView != null){
				batteryView.setFullScreen(fullScreen);
				batteryView.setChargeState(batteryState);
				batteryView.setBatteryLevel(batteryLevel);
			}
			// A lockbg of 0 keeps the grid drawable set in init; any other value removes the
			// background.
			if(lockBackground == 0){
				this.setBackgroundResource(R.drawable.bg_grid);
			} else {
				this.setBackgroundDrawable(null);
			}
			
		}
		
	}

	public void onMonitor(Bundle bundle) {

		if (bundle != null) {
			// "type" chooses which count or battery value "param" updates; the field is stored and
			// the matching child is told, and any other type is ignored.
			String action = bundle.getString("type");
			int value = bundle.getInt("param");

			if (action.equals("call")) {
				callCount = value;
				if(clockView != null){
					clockView.setCallCount(value);
				}
			} else if (action.equals("sms")) {
				smsCount = value;
				if(clockView != null){
					clockView.setSmsCount(value);
				}
				
			}  else if (action.equals("batterystate")) {
				batteryState = value;
				if(batteryView != null){
					batteryView.setChargeState(value);
				}
			}  else if (action.equals("batterylevel")) {
				batteryLevel = value;
				if(batteryView != null){
					batteryView.setBatteryLevel(value);
				}
			}
		}

	}

	public void onStop() {
	}

	public void onResume() {
		if(clockView != null){
			// Starts the clock's draw thread and the other children's animations; onPause stops
			// them in the same order.
			clockView.start();
		}
		if(musicView != null){
			musicView.startAnimation();
		}
		
		if(batteryView != null){
			batteryView.startRunning();
		}

	}

	public void onPause() {

		if(clockView != null){
			clockView.stop();
		}
		
		if(musicView != null){
			musicView.stopAnimation();
		}
		
		if(batteryView != null){
			batteryView.stopRunning();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Consuming every touch here keeps touches that no child took from passing on to the
		// parent.
		return true;
	}

	public void onDestroy() {
		if(clockView != null){
			// Also unregisters the clock's time receiver, so this should run only once.
			clockView.destroy();
		}
		
		if(musicView != null){
			musicView.releaseBitmaps();
		}
		
		if(batteryView != null){
			batteryView.release();
		}
	}
}
