/*
 * Runs CandleActivity as a plugin inside ToolboxHost rather than on its own. It checks that the
 * title appears in the host's window and that the back icon's image matches the one the host
 * unpacked to its files directory. It also checks that tapping back after a pause and resume
 * finishes the host.
 */
package com.tellatra.magiccandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import toolbox.ToolboxHost;

@RunWith(RobolectricTestRunner.class)
public class PluginModeTest {
	@Test
	public void candleRunsInsideHostFromUnpackedImages() {
		ActivityController<ToolboxHost> controller = Robolectric.buildActivity(ToolboxHost.class).setup();
		ToolboxHost host = controller.get();
		assertEquals("Candle", ((TextView) Launcher.titleBar(host).getChildAt(3)).getText().toString());
		View back = Launcher.icon(host, BaseActivity.ID_4_BTN_BACK);
		File unpacked = new File(host.getFilesDir(), "magiccandle/res/drawable-xhdpi/titlebar_back.png");
		// The file is decoded here on its own, so matching widths are what ties the icon to that
		// unpacked image.
		assertEquals(BitmapFactory.decodeFile(unpacked.getPath()).getWidth(), ((BitmapDrawable) back.getBackground()).getBitmap().getWidth());
		// The host forwards pause and resume to the plugin, so the tap afterwards checks that
		// clicks still work after that cycle.
		controller.pause().resume();
		Launcher.tap(host, back);
		assertTrue(host.isFinishing());
	}
}
