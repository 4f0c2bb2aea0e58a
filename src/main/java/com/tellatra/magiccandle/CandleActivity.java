/*
 * Candle screen built on BaseActivity. It supplies the Chinese or English text set and a body with
 * a candle image anchored bottom-centre in a white RelativeLayout, with a looping four-frame flame
 * animation placed above it. The lifecycle hooks are empty. The animation starts through a posted
 * Runnable after the body is built, and again whenever the window regains focus. Every image loads
 * through decodeBitmap, so it comes from drawables when standalone or from the plugin's files when
 * embedded.
 */
package com.tellatra.magiccandle;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CandleActivity extends BaseActivity {
	static final int ID_CANDLE_BG = 0x1001;
	/**
	 * Folder name under filesDir from which decodeBitmap reads plugin images.
	 */
	private static String CURR_APK_NAME = "magiccandle";
	/**
	 * Six entries in the order BaseActivity indexes them: title, help text, description, share
	 * subject, share text, feedback URI. The English array follows the same order.
	 */
	private static String[] MYSTRING_CN = {"蜡烛", 
		"只需打开软件，无需点亮，蜡烛即可长亮",
		"你可以在任何需要用到蜡烛的场合使用这款软件，无论是守夜，音乐会，教堂，紀念碑，婚礼，祈福等。你甚至可以把它当做照明工具，点亮黑暗环境。逼真的蜡烛效果，简单又易于使用",
		"安卓应用分享", 
		"你可以在任何需要用到蜡烛的场合使用这款软件，你甚至可以把它当做照明工具，点亮黑暗环境。点击下载：http://cn.vendor.example/soft/detail/480?stype1=toolboxshare&stype2=plugin_candle",
		"http://cn.vendor.example/feedback?stype1=feedback_20&stype2=plugin_candle"};
	private static String[] MYSTRING_EN = {"Candle", 
		"Start the software and enjoy a beautiful, authentic candle.", 
		"Whenever you need a candle, be it in a concert, church, or a romantic moment, use this beautiful candle. Very easy to use and completely safe.", 
		"APP Share", 
		"Whenever you need a candle, be it in a concert, church, or a romantic moment, use this beautiful candle. Very easy to use and completely safe. Download:http://en.vendor.example/soft/detail/151?stype1=toolboxshare&stype2=plugin_candle", 
		"http://en.vendor.example/feedback?stype1=feedback_20&stype2=plugin_candle"};
	private String[] strings = new String[0];
	private AnimationDrawable animationDrawable;
	private ImageView candleImg;
	private ImageView flameImg;
	private RelativeLayout layout;
	@Override
	public String[] getStringArray() {
		if (mIsLangChinese) {
			strings = MYSTRING_CN;
		} else {
			strings = MYSTRING_EN;
		}
		return strings;
	}
	
	@Override
	public String getPluginApkname() {
		return CURR_APK_NAME;
	}
	
	@Override
	public void pluginOnCreate() {
	}
	
	@Override
	public void pluginOnResume() {
	}
	
	@Override
	public void pluginOnPause() {
	}
	
	@Override
	public View getLayoutBody() {
		
		Display display;
		if (mStartFromToolbox) {
			display = mHostActivity.getWindowManager().getDefaultDisplay();
		} else {
			display = getWindowManager().getDefaultDisplay();
		}
		int width = display.getWidth();
		int height = display.getHeight();
		// Four frames of 150 ms each make a 600 ms cycle; setOneShot(false) makes it repeat.
		animationDrawable = new AnimationDrawable();
		animationDrawable.addFrame(decodeBitmap(mHostActivity, mStartFromToolbox, "flame_burn1.png"), 150);
		animationDrawable.addFrame(decodeBitmap(mHostActivity, mStartFromToolbox, "flame_burn2.png"), 150);
		animationDrawable.addFrame(decodeBitmap(mHostActivity, mStartFromToolbox, "flame_burn3.png"), 150);
		animationDrawable.addFrame(decodeBitmap(mHostActivity, mStartFromToolbox, "flame_burn4.png"), 150);
		animationDrawable.setOneShot(false);
		layout = new RelativeLayout(mHostActivity);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		layout.setBackgroundColor(Color.WHITE);
		candleImg = new ImageView(mHostActivity);
		candleImg.setId(ID_CANDLE_BG);
		candleImg.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "candle_bg.png"));
		candleImg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The candle is 188x390 on the 450x800 reference, for example 300x624 on a 720x1280
		// screen, centred horizontally on the bottom edge.
		RelativeLayout.LayoutParams candlelp = new RelativeLayout.LayoutParams(width*188/450, height*390/800);
		candlelp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		candlelp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		layout.addView(candleImg, candlelp);
		flameImg = new ImageView(mHostActivity);
		flameImg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		flameImg.setBackgroundDrawable(animationDrawable);
		// Starting is put off to a posted Runnable so that it runs once the view is attached to a
		// window, where AnimationDrawable.start takes effect.
		flameImg.post(new Runnable() {

			@Override
			public void run() {
				flameImg.invalidate();
				animationDrawable.start();
			}
		});

		RelativeLayout.LayoutParams flamelp = new RelativeLayout.LayoutParams(width*160/450, height*381/800);
		flamelp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		flamelp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		// Lifts the flame 345/800 of the height off the bottom. With the candle 390/800 tall, the
		// flame's lower part overlaps the candle's top; on a 1280 px screen that is 624 - 552 = 72
		// px.
		flamelp.bottomMargin = height * 345 / 800;
		layout.addView(flameImg, flamelp);
		
		return layout;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (animationDrawable != null) {
				animationDrawable.start();
			}
		}
	}

}
