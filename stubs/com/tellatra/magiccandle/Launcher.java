/*
 * Stand-in for the phone: Robolectric plays the device and this class its launcher. Run it with
 * mvn -q test -Dtest=Launcher [-Dhost=toolbox] [-Dqualifiers=zh-w450dp-h800dp]
 *     [-Dtap=share,feedback,help,back] [-Dwait=ms]
 * It starts the manifest's launcher activity (or, with -Dhost=toolbox, the toolbox stand-in), taps
 * each named title-bar icon as a person does, prints what came of each tap, lets the clock run
 * and saves a picture of the screen to target/screen.png.
 */
package com.tellatra.magiccandle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import toolbox.ToolboxHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	static final Map<String, Integer> ICONS = Map.of("back", BaseActivity.ID_4_BTN_BACK,
			"share", BaseActivity.ID_4_BTN_SHARE, "feedback", BaseActivity.ID_4_BTN_FEEDBACK,
			"help", BaseActivity.ID_4_BTN_HELP);

	@Test
	public void launch() throws Exception {
		String qualifiers = System.getProperty("qualifiers", "");
		if (!qualifiers.isEmpty()) {
			RuntimeEnvironment.setQualifiers(qualifiers);
		}
		Activity screen = "toolbox".equals(System.getProperty("host"))
				? Robolectric.buildActivity(ToolboxHost.class).setup().get() : startFromLauncher();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		String taps = System.getProperty("tap", "");
		for (String name : taps.isEmpty() ? new String[0] : taps.split(",")) {
			int broadcasts = app.getBroadcastIntents().size();
			boolean wasFinishing = screen.isFinishing();
			tap(screen, icon(screen, ICONS.get(name.trim())));
			System.out.println("tap " + name.trim() + ":");
			for (Intent started; (started = app.getNextStartedActivity()) != null; ) {
				System.out.println("  started activity " + describe(started));
			}
			List<Intent> sent = app.getBroadcastIntents();
			for (Intent intent : sent.subList(broadcasts, sent.size())) {
				System.out.println("  sent broadcast " + describe(intent));
			}
			if (!wasFinishing && screen.isFinishing()) {
				System.out.println("  screen finished");
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.getLong("wait", 0)));
		Bitmap picture = picture(screen);
		File file = new File("target/screen.png");
		try (OutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getAbsolutePath());
	}

	/** Starts what the manifest names for action MAIN, category LAUNCHER, as a phone's launcher does. */
	static Activity startFromLauncher() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// This takes the first activity the query returns and throws if there is none, whereas a
		// phone's launcher shows an icon for each MAIN and LAUNCHER activity and starts the one
		// tapped.
		ActivityInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
		intent.setClassName(info.packageName, info.name);
		// The intent carries no FLAG_ACTIVITY_NEW_TASK, which a phone's launcher adds when it
		// starts an app.
		return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
	}

	/** What the screen shows: its decor view drawn into a bitmap. */
	static Bitmap picture(Activity screen) {
		View decor = screen.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		return picture;
	}

	/** The title bar, in the screen's own content or in the host's. */
	static ViewGroup titleBar(Activity screen) {
		ViewGroup content = screen.findViewById(android.R.id.content);
		return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	static View icon(Activity screen, int id) {
		return titleBar(screen).findViewById(id);
	}

	/** A tap as a person makes it: touch down and up at the view's centre, through the decor view. */
	static void tap(Activity screen, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		View decor = screen.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String describe(Intent intent) {
		StringBuilder text = new StringBuilder("action=" + intent.getAction());
		text.append(" type=").append(intent.getType()).append(" data=").append(intent.getDataString());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : new TreeSet<>(extras.keySet())) {
				text.append("\n    ").append(key).append('=').append(extras.get(key));
			}
		}
		return text.toString();
	}
}
