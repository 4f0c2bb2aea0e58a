/*
 * Checks ResourceIdHelper's lookup of ids by resource type and name, and of string text by name,
 * against the app's generated R class. It also checks the fallbacks: -1 when the context, type or
 * name is missing or unknown, and null for an unknown string.
 */
package com.tellatra.magiccandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdHelperTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void findsResourcesByTypeAndName() {
		assertEquals(R.drawable.titlebar_back, ResourceIdHelper.getResourceId(context, "drawable", "titlebar_back"));
		// This returns the string's text, not its id.
		assertEquals("Magic Candle", ResourceIdHelper.getCustomVarInStringResource(context, "app_name"));
	}

	@Test
	public void missingInputOrNameGivesMinusOneOrNull() {
		assertEquals(-1, ResourceIdHelper.getResourceId(null, "drawable", "titlebar_back"));
		assertEquals(-1, ResourceIdHelper.getResourceId(context, null, "titlebar_back"));
		// An empty name is treated like an unknown one.
		assertEquals(-1, ResourceIdHelper.getResourceId(context, "drawable", ""));
		assertEquals(-1, ResourceIdHelper.getResourceId(context, "drawable", "no_such_image"));
		// A known name under an unknown type still gives -1, so the type takes part in the lookup.
		assertEquals(-1, ResourceIdHelper.getResourceId(context, "no_such_type", "app_name"));
		assertNull(ResourceIdHelper.getCustomVarInStringResource(context, "no_such_string"));
	}
}
