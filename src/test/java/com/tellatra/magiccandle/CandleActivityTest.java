/*
 * Robolectric tests that start whatever activity the manifest names for the launcher and check the
 * candle screen from outside. They cover layout sizes as fractions of the display, colours in a
 * rendered bitmap, the flame's frame animation, and what each title-bar icon does when tapped.
 * Taps go through Launcher.tap, which sends touch events and idles the main looper, so click
 * handlers have run before any assertion. Started activities and sent broadcasts are read back
 * from the application's shadow.
 */
package com.tellatra.magiccandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.List;

/**
 * Native graphics mode makes drawing the decor view into a bitmap produce real pixels, which the
 * colour checks in the first test rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CandleActivityTest {
	private CandleActivity start() throws Exception {
		return (CandleActivity) Launcher.startFromLauncher();
	}

	private static ViewGroup container(CandleActivity activity) {
		// The activity's own root is child 0 of the content frame; the tests take its child 0 as
		// the title bar and its child 1 as the body.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static ShadowApplication app() {
		// getNextStartedActivity removes the intent it returns, so successive calls read
		// successive starts.
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	@Test
	public void screenShowsTitleBarOverCandleAndFlame() throws Exception {
		CandleActivity activity = start();
		ViewGroup container = container(activity);
		ViewGroup titleBar = (ViewGroup) container.getChildAt(0);
		ViewGroup body = (ViewGroup) container.getChildAt(1);
		Display display = activity.getWindowManager().getDefaultDisplay();
		assertEquals(BaseActivity.SCREEN_BACKGROUND, ((ColorDrawable) container.getBackground()).getColor());
		// The height is 65 per 800 of the display height, truncated: an 800-pixel display gives
		// 65, and a 1280-pixel one gives 1280 * 65 / 800 = 104.
		assertEquals(display.getHeight() * 65 / 800, titleBar.getHeight());
		assertEquals("Candle", ((TextView) titleBar.getChildAt(3)).getText().toString());
		View candle = body.findViewById(CandleActivity.ID_CANDLE_BG);
		View flame = body.getChildAt(1);
		// The width is 188 per 450 of the display width: 450 pixels wide gives 188, and 1080 gives
		// 451 after truncation.
		assertEquals(display.getWidth() * 188 / 450, candle.getWidth());
		assertEquals(body.getHeight(), candle.getBottom());
		// The values are compared as doubles with a tolerance of 1, since halving odd sums with
		// integer division can land one pixel apart.
		assertEquals(body.getWidth() / 2, (candle.getLeft() + candle.getRight()) / 2, 1);
		// The flame's bottom must sit above a line a quarter of the way down the candle, so the
		// flame may overlap only the candle's top.
		assertTrue(flame.getBottom() < candle.getTop() + candle.getHeight() / 4);

		Bitmap picture = Launcher.picture(activity);
		int[] at = new int[2];
		// Body-relative positions plus the body's window position give pixels in the picture,
		// which covers the whole decor view; this treats the candle and the flame as direct
		// children of the body.
		body.getLocationInWindow(at);
		assertEquals(Color.WHITE, picture.getPixel(at[0] + 1, at[1] + 1));
		int candleCentre = picture.getPixel(at[0] + candle.getLeft() + candle.getWidth() / 2, at[1] + candle.getTop() + candle.getHeight() / 2);
		int flameCentre = picture.getPixel(at[0] + flame.getLeft() + flame.getWidth() / 2, at[1] + flame.getTop() + flame.getHeight() * 2 / 3);
		assertTrue(candleCentre != Color.WHITE && flameCentre != Color.WHITE && flameCentre != candleCentre);
	}

	@Test
	public void flameLoopsFourFramesAndRestartsOnFocus() throws Exception {
		CandleActivity activity = start();
		ViewGroup body = (ViewGroup) container(activity).getChildAt(1);
		AnimationDrawable flame = (AnimationDrawable) body.getChildAt(1).getBackground();
		// Four frames of 150 ms make one 600 ms cycle.
		assertEquals(4, flame.getNumberOfFrames());
		for (int i = 0; i < 4; i++) {
			assertEquals(150, flame.getDuration(i));
		}
		// The animation is already running right after setup, with no start call from the test.
		assertTrue(flame.isRunning());
		for (int i = 1; i <= 4; i++) {
			// After i steps of 150 ms the current frame is i % 4; the fourth step wraps to frame
			// 0, which a one-shot animation would not do.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
			assertSame(flame.getFrame(i % 4), flame.getCurrent());
		}
		// Stopping it first shows that the lost-focus call does not restart it, and that the
		// gained-focus call alone starts it again.
		flame.stop();
		activity.onWindowFocusChanged(false);
		assertFalse(flame.isRunning());
		activity.onWindowFocusChanged(true);
		assertTrue(flame.isRunning());
	}

	@Test
	public void backFinishesTheScreen() throws Exception {
		CandleActivity activity = start();
		Launcher.tap(activity, Launcher.icon(activity, BaseActivity.ID_4_BTN_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareSendsSubjectAndText() throws Exception {
		CandleActivity activity = start();
		Launcher.tap(activity, Launcher.icon(activity, BaseActivity.ID_4_BTN_SHARE));
		Intent sent = app().getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/*", sent.getType());
		assertEquals("APP Share", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Download:http://en.vendor.example/soft/detail/151"));
	}

	@Test
	public void feedbackViewsTheFeedbackUrl() throws Exception {
		CandleActivity activity = start();
		Launcher.tap(activity, Launcher.icon(activity, BaseActivity.ID_4_BTN_FEEDBACK));
		Intent view = app().getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://en.vendor.example/feedback?stype1=feedback_20&stype2=plugin_candle", view.getDataString());
	}

	@Test
	public void helpTapFallsThroughToBroadcast() throws Exception {
		CandleActivity activity = start();
		// Help must send exactly one broadcast carrying the texts and the display size, start no
		// activity and leave the screen open.
		Launcher.tap(activity, Launcher.icon(activity, BaseActivity.ID_4_BTN_HELP));
		List<Intent> sent = app().getBroadcastIntents();
		assertEquals(1, sent.size());
		Intent help = sent.get(0);
		Display display = activity.getWindowManager().getDefaultDisplay();
		assertEquals("tooxbox.action.JUMP_HELP", help.getAction());
		assertEquals("Start the software and enjoy a beautiful, authentic candle.", help.getStringExtra("helpText"));
		assertEquals("Candle", help.getStringExtra("appName"));
		assertTrue(help.getStringExtra("appDescribe").startsWith("Whenever you need a candle"));
		assertEquals(display.getWidth(), help.getIntExtra("width", 0));
		assertEquals(display.getHeight(), help.getIntExtra("height", 0));
		assertEquals(null, app().getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	/**
	 * The zh qualifier selects the Chinese resources, so the title, share subject, feedback host
	 * and help text all change.
	 */
	@Test
	@Config(qualifiers = "zh")
	public void chineseLocaleUsesChineseStrings() throws Exception {
		CandleActivity activity = start();
		assertEquals("蜡烛", ((TextView) Launcher.titleBar(activity).getChildAt(3)).getText().toString());
		Launcher.tap(activity, Launcher.icon(activity, BaseActivity.ID_4_BTN_SHARE));
		// Each tap's started activity is taken from the queue in turn, so this read gets the share
		// intent and the next read gets the feedback one.
		assertEquals("安卓应用分享", app().getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
		Launcher.tap(activity, Launcher.icon(activity, BaseActivity.ID_4_BTN_FEEDBACK));
		assertTrue(app().getNextStartedActivity().getDataString().startsWith("http://cn.vendor.example/feedback"));
		Launcher.tap(activity, Launcher.icon(activity, BaseActivity.ID_4_BTN_HELP));
		assertEquals("只需打开软件，无需点亮，蜡烛即可长亮", app().getBroadcastIntents().get(0).getStringExtra("helpText"));
	}
}
