/*
 * Base for screens that run either as their own activity or embedded inside another host activity,
 * putting a title bar above a subclass-supplied body in a vertical LinearLayout. onCreate reads
 * the mode flag from the saved-state bundle, picks the host activity, sets the content view and
 * then calls pluginOnCreate. onResume and onPause call the plugin hooks and reach the framework
 * only in standalone mode. Images come from the app's own drawables when standalone, or from files
 * in the plugin's folder when embedded. Title bar buttons share one click listener that leads to
 * back, share, feedback and help actions, and these read their texts from getStringArray by index.
 */
package com.tellatra.magiccandle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public abstract class BaseActivity extends Activity {
	/**
	 * Activity that owns the window and starts intents. It is set to this in standalone mode; when
	 * embedded it must be supplied through setActivity before onCreate runs.
	 */
	protected Activity mHostActivity;
	protected boolean mIsLangChinese;
	protected LinearLayout mContainer;
	/**
	 * Key read from the saved-state bundle in onCreate. When true, lifecycle calls are not
	 * forwarded to the framework and every view is built on mHostActivity.
	 */
	static final String EXTRA_START_FROM_TOOLBOX = "KEY_START_FROM_OTHER_ACTIVITY";
	protected boolean mStartFromToolbox = false;
	static final int SCREEN_BACKGROUND = 0xFF292929;
	static final String TITLEBAR_IMG_BACK 				= "titlebar_back.png";
	static final String TITLEBAR_IMG_SHARE 				= "titlebar_share.png";
	static final String TITLEBAR_IMG_FEEDBACK			= "titlebar_feedback.png";
	static final String TITLEBAR_IMG_HELP				= "titlebar_help.png";
	/**
	 * Ids given to title bar children; the click listener switches on them and RIGHT_OF rules
	 * refer to them.
	 */
	static final int ID_4_BTN_BACK						= 0x1001;
	static final int ID_4_BTN_SHARE						= 0x1002;
	static final int ID_4_BTN_FEEDBACK					= 0x1003;
	static final int ID_4_BTN_HELP						= 0x1004;
	static final int ID_5_BTN_HELP_BT					= 0x1005;
	static final int 	TITLEBAR_BACKGROUND 			= 0xFF1E1E1E;
	static final int 	TITLEBAR_ITEM_MARGIN 			= 10;
	static final int 	TITLEBAR_TEXT_COLOR 			= 0xFF0099FF;
	static final int 	TITLEBAR_TEXT_SIZE 				= 24;
	static final int 	TITLEBAR_LINE_SEPARTOR_WIDTH 	= 3;
	static final int 	TITLEBAR_LINE_SEPARTOR_COLOR 	= 0xFF6B6B6B;
	
	/**
	 * Returns a drawable for an image file name such as titlebar_back.png. Standalone, it strips
	 * the extension and finds the drawable id by reflection, so the name must contain a dot and
	 * match a drawable resource. Embedded, it decodes the file from the plugin's xhdpi folder.
	 */
	protected final Drawable decodeBitmap(Context context, boolean fromOtherAPK, String fileName) {
		Drawable drawable = null;
		if (!fromOtherAPK) {
			// For "titlebar_back.png" this gives "titlebar_back"; with no dot, lastIndexOf returns
			// -1 and substring throws.
			String fileNameWithoutExt = fileName.substring(0, fileName.lastIndexOf("."));
			drawable = context.getResources().getDrawable(ResourceIdHelper.getResourceId(context, "drawable", fileNameWithoutExt));
		} else {
			// Running as a plugin: read the image from the unpacked plugin files and scale it to the screen density
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager)context.getSystemService(WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			int targetDensity = dm.densityDpi;
			String filesDir = context.getFilesDir().getAbsolutePath();
			// The path is filesDir/<plugin apk name>/res/drawable-xhdpi/<fileName>; if decoding
			// fails the bitmap is null and getDensity below throws.
			BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(filesDir + "/" + getPluginApkname() + "/res/drawable-xhdpi/" + fileName));
			drawable = bitmapDrawable;
			final int src_density = bitmapDrawable.getBitmap().getDensity();
			// The bitmap's own density is scaled by screen dpi over 240, so the drawn size is the
			// pixel size times densityDpi/240. For example, density 160 on a 320 dpi screen gives
			// 160*320/240 = 213, which draws the image at about 1.33x.
			targetDensity = src_density * targetDensity / DisplayMetrics.DENSITY_HIGH;
			bitmapDrawable.setTargetDensity(targetDensity);
		}
		
		
		return drawable;
	}
	
	/**
	 * Must be called before onCreate when embedded, because onCreate then keeps mHostActivity as
	 * it is and sets the content view on it.
	 */
	public void setActivity(Activity activity) {
		this.mHostActivity = activity;
	}
	
	/**
	 * pluginOnCreate runs after the content view is set; the resume and pause hooks run before the
	 * framework calls.
	 */
	public abstract void pluginOnCreate();
	public abstract void pluginOnResume();
	public abstract void pluginOnPause();
	public abstract String getPluginApkname();
	/**
	 * Must hold at least six entries, used by index: 0 title and app name, 1 help text, 2
	 * description, 3 share subject, 4 share text, 5 feedback URI.
	 */
	public abstract String[] getStringArray();
	public abstract View getLayoutBody();
	
	public final void onGoBack() {
		// Finishes the host, so in embedded mode this closes the host activity itself.
		this.mHostActivity.finish();
	}
	
	public final void jumpFeedBack() {
		// Opens entry 5 with ACTION_VIEW; if no activity can handle the URI, startActivity throws
		// ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getStringArray()[5]));
		mHostActivity.startActivity(intent);
	}
	
	public final void jumpShare() {
		// Sends entries 3 and 4 as subject and body under a text MIME type.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, getStringArray()[3]);
		intent.putExtra(Intent.EXTRA_TEXT, getStringArray()[4]);
		mHostActivity.startActivity(intent);
	}
	
	public final void jumpHelp() {
		Display display;
		// When embedded, the display comes from the host activity, matching the window the views
		// are shown in.
		if (mStartFromToolbox) {
			display = mHostActivity.getWindowManager().getDefaultDisplay();
		} else {
			display = getWindowManager().getDefaultDisplay();
		}
		int width = display.getWidth();
		int height = display.getHeight();
		
		// Help goes out as a broadcast carrying entries 0 to 2 and the screen size in pixels;
		// nothing happens unless a receiver is registered for this action.
		Intent intent = new Intent();
        intent.setAction("tooxbox.action.JUMP_HELP");
        intent.putExtra("helpText", getStringArray()[1]);
        intent.putExtra("appName", getStringArray()[0]);
        intent.putExtra("appDescribe", getStringArray()[2]);
        intent.putExtra("width", width);
        intent.putExtra("height", height);

        mHostActivity.sendBroadcast(intent);
	}
	
	
	/**
	 * Shared by the back, share, feedback and overlay help buttons; the help icon has no listener
	 * of its own, so help taps reach jumpHelp only through ID_5_BTN_HELP_BT.
	 */
	private View.OnClickListener mTitleBarOnClickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case ID_4_BTN_BACK:
				onGoBack();
				break;
			case ID_4_BTN_SHARE:
				jumpShare();
				break;
			case ID_4_BTN_FEEDBACK:
				jumpFeedBack();
				break;
			case ID_5_BTN_HELP_BT:
				jumpHelp();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The embedded flag comes only from a saved-state bundle, so a first launch without one
		// runs in standalone mode.
		if (savedInstanceState != null) {
			mStartFromToolbox = savedInstanceState.getBoolean(EXTRA_START_FROM_TOOLBOX, false);
		}
		
		// Set once here; subclasses read it in getStringArray to pick Chinese or English texts.
		mIsLangChinese = Locale.getDefault().getLanguage().equals("zh");
		
		// Standalone, this activity is its own host and the framework's onCreate must run before
		// setContentView. Embedded, super.onCreate is skipped and mHostActivity must already be
		// set.
		if (!mStartFromToolbox) {
			mHostActivity = this;
			super.onCreate(savedInstanceState);
		}
		
		// The whole tree, title bar then body, is built before the subclass hook runs, so
		// pluginOnCreate can rely on the views from getLayoutBody existing.
		mHostActivity.setContentView(getContentView());
		pluginOnCreate();
	}
	
	protected View getContentView() {
		// Reused if already created; each call appends another title bar and body to it.
		if (mContainer == null) {
			mContainer = new LinearLayout(mHostActivity);
		}
		
		mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mContainer.setBackgroundColor(SCREEN_BACKGROUND);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		mContainer.addView(getLayoutTitleBar());
		mContainer.addView(getLayoutBody());
		
		return mContainer;
	}
	
	protected View getLayoutTitleBar() {
		Display display;
		if (mStartFromToolbox) {
			display = mHostActivity.getWindowManager().getDefaultDisplay();
		} else {
			display = getWindowManager().getDefaultDisplay();
		}
		
		int width = display.getWidth();
		int height = display.getHeight();
		RelativeLayout titleBar = new RelativeLayout(mHostActivity);
		// Sizes scale from a 450x800 reference screen. On a 720x1280 display the bar is
		// 1280*65/800 = 104 px tall and the back button is 720*50/450 = 80 px wide.
		titleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height*65/800));
		titleBar.setBackgroundColor(TITLEBAR_BACKGROUND);
		
		ImageView btnBack = new ImageView(mHostActivity);
		btnBack.setId(ID_4_BTN_BACK);
		btnBack.setOnClickListener(mTitleBarOnClickListener);
		btnBack.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, TITLEBAR_IMG_BACK));

		{
			RelativeLayout.LayoutParams lpBtnBack = new RelativeLayout.LayoutParams(width*50/450, height*38/800);
			lpBtnBack.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			lpBtnBack.leftMargin = width*12/450;
			btnBack.setLayoutParams(lpBtnBack);
		}
		
		// Vertical divider to the right of the back button; the title text is placed RIGHT_OF this
		// id.
		ImageView titleBarLineSepartor1 = new ImageView(mHostActivity);
		titleBarLineSepartor1.setId(ID_5_BTN_HELP_BT);
		titleBarLineSepartor1.setBackgroundColor(TITLEBAR_LINE_SEPARTOR_COLOR);
		
		{
			RelativeLayout.LayoutParams titleBarLineSepartor1Ly = new RelativeLayout.LayoutParams(TITLEBAR_LINE_SEPARTOR_WIDTH,height*45/800);
			titleBarLineSepartor1Ly.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			titleBarLineSepartor1Ly.addRule(RelativeLayout.RIGHT_OF, ID_4_BTN_BACK);
			titleBarLineSepartor1Ly.leftMargin = width*12/450;
			titleBarLineSepartor1Ly.rightMargin = width*12/450;
			titleBarLineSepartor1.setLayoutParams(titleBarLineSepartor1Ly);
		}

		TextView titleBarText = new TextView(mHostActivity);
		titleBarText.setTextColor(TITLEBAR_TEXT_COLOR);
		titleBarText.setText(getStringArray()[0]);
		// setTextSize(float) takes scaled pixels, so 24 follows the user's font scale rather than
		// the 450x800 ratios.
		titleBarText.setTextSize(TITLEBAR_TEXT_SIZE);

		{
			RelativeLayout.LayoutParams lpTitleBarText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lpTitleBarText.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			lpTitleBarText.addRule(RelativeLayout.RIGHT_OF, ID_5_BTN_HELP_BT);
			titleBarText.setLayoutParams(lpTitleBarText);
		}
		
		ImageView titleBarLineSepartor2 = new ImageView(mHostActivity);
		titleBarLineSepartor2.setBackgroundColor(TITLEBAR_LINE_SEPARTOR_COLOR);
		{
			// Plain ViewGroup params; the LinearLayout it is added to converts them to its own
			// type.
			ViewGroup.LayoutParams titleBarLineSepartor2Ly = new ViewGroup.LayoutParams(TITLEBAR_LINE_SEPARTOR_WIDTH,height*45/800);
			titleBarLineSepartor2.setLayoutParams(titleBarLineSepartor2Ly);
		}
		
		ImageView btnHelp = new ImageView(mHostActivity);
		btnHelp.setId(ID_4_BTN_HELP);
		btnHelp.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, TITLEBAR_IMG_HELP));

		{
			// LinearLayout params, because these icons go into btnContainer rather than straight
			// into the RelativeLayout.
			LinearLayout.LayoutParams lpBtnHelp = new LinearLayout.LayoutParams(width*18/450, height*26/800);
			lpBtnHelp.leftMargin = width*12/450;
			lpBtnHelp.rightMargin = width*12/450;
			btnHelp.setLayoutParams(lpBtnHelp);
		}
		
		ImageView btnShare = new ImageView(mHostActivity);
		btnShare.setId(ID_4_BTN_SHARE);
		btnShare.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, TITLEBAR_IMG_SHARE));
		
		{
			LinearLayout.LayoutParams lpBtnShare = new LinearLayout.LayoutParams(width*26/450, height*26/800);
			lpBtnShare.leftMargin = width*12/450;
			lpBtnShare.rightMargin = width*12/450;
			btnShare.setLayoutParams(lpBtnShare);
			btnShare.setOnClickListener(mTitleBarOnClickListener);
		}
		
		ImageView btnFeedback = new ImageView(mHostActivity);
		btnFeedback.setId(ID_4_BTN_FEEDBACK);
		btnFeedback.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, TITLEBAR_IMG_FEEDBACK));
		
		{
			LinearLayout.LayoutParams lpBtnFeedback = new LinearLayout.LayoutParams(width*26/450, height*26/800);
			lpBtnFeedback.leftMargin = width*12/450;
			lpBtnFeedback.rightMargin = width*12/450;
			btnFeedback.setLayoutParams(lpBtnFeedback);
			btnFeedback.setOnClickListener(mTitleBarOnClickListener);
		}
		
		// Transparent button over the right edge that handles taps on the help icon
		Button helpBt = new Button(mHostActivity);
		helpBt.setId(ID_5_BTN_HELP_BT);
		// Only the background is made fully transparent; the button still takes touches over its
		// 45x55 reference area at the right edge.
		helpBt.getBackground().setAlpha(0);
		
		{
			RelativeLayout.LayoutParams helpBtLp = new RelativeLayout.LayoutParams(width*45/450, height*55/800);
			helpBtLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
			helpBtLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			helpBt.setLayoutParams(helpBtLp);
			helpBt.setOnClickListener(mTitleBarOnClickListener);
		}

		// Fills the bar and right-aligns its row, so the divider, share, feedback and help icons
		// sit at the right end in that order.
		LinearLayout.LayoutParams lpBtnContainer = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		LinearLayout btnContainer = new LinearLayout(mHostActivity);
		btnContainer.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		btnContainer.setLayoutParams(lpBtnContainer);
		btnContainer.setOrientation(LinearLayout.HORIZONTAL);
		
		btnContainer.addView(titleBarLineSepartor2);
		btnContainer.addView(btnShare);
		btnContainer.addView(btnFeedback);
		btnContainer.addView(btnHelp);
		
		// helpBt is added first; RelativeLayout draws later children above earlier ones, so the
		// icons and the row are drawn over the invisible button.
		titleBar.addView(helpBt);
		titleBar.addView(btnBack);
		titleBar.addView(titleBarLineSepartor1);
		titleBar.addView(titleBarText);
		titleBar.addView(btnContainer);
		
		return titleBar;
	}
	
	@Override
	public void onResume() {
		// The plugin hook runs first in both modes; the framework call is made only in standalone
		// mode, matching onCreate, where super.onCreate is skipped when embedded.
		pluginOnResume();
		if (!mStartFromToolbox) {
			super.onResume();
		}
	}
	
	@Override
	public void onPause() {
		// Same order and mode check as onResume.
		pluginOnPause();
		if (!mStartFromToolbox) {
			super.onPause();
		}
	}
}
