/*
 * Stand-in for the toolbox app that hosts the candle as a plugin. The real toolbox can't be had;
 * this activity does the host's part and no more: it unpacks the plugin's images to
 * <filesDir>/magiccandle/res/drawable-xhdpi/<name>.png, creates CandleActivity, hands it this
 * activity, starts it with KEY_START_FROM_OTHER_ACTIVITY = true and forwards onResume and onPause.
 */
package toolbox;

import android.app.Activity;
import android.os.Bundle;

import com.tellatra.magiccandle.CandleActivity;
import com.tellatra.magiccandle.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class ToolboxHost extends Activity {
	private CandleActivity mPlugin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		unpackPluginImages();
		mPlugin = new CandleActivity();
		mPlugin.setActivity(this);
		Bundle bundle = new Bundle();
		bundle.putBoolean("KEY_START_FROM_OTHER_ACTIVITY", true);
		mPlugin.onCreate(bundle);
	}

	private void unpackPluginImages() {
		File dir = new File(getFilesDir(), "magiccandle/res/drawable-xhdpi");
		dir.mkdirs();
		for (Field field : R.drawable.class.getFields()) {
			try (InputStream in = getResources().openRawResource(field.getInt(null));
					OutputStream out = new FileOutputStream(new File(dir, field.getName() + ".png"))) {
				in.transferTo(out);
			} catch (IOException | IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPlugin.onResume();
	}

	@Override
	protected void onPause() {
		mPlugin.onPause();
		super.onPause();
	}
}
