package com.drabetec.doelsumbangberkah;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not part of the plain test run): opens a screen from its launcher entry,
 * renders it to target/screens/<Screen>.png and prints the texts on it. The screen comes from
 * -Dscreen=Audio133171; without it, each launcher entry in turn. The stand-in server of stubs/
 * should be running.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

	@Test
	public void start() throws Exception {
		ScreenHarness host = new ScreenHarness();
		String wanted = System.getProperty("screen", "");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(host.app.getPackageName());
		boolean found = false;
		for (ResolveInfo entry : host.app.getPackageManager().queryIntentActivities(launcher, 0)) {
			String name = entry.activityInfo.name;
			String screen = name.substring(name.lastIndexOf('.') + 1);
			if (!wanted.isEmpty() && !wanted.equals(screen)) {
				continue;
			}
			found = true;
			Activity activity = host.launch(Class.forName(name).asSubclass(Activity.class)).get();
			View decor = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File("target/screens/" + screen + ".png");
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== " + screen + " (" + png + ", " + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
			System.out.println("  action bar: " + ((SherlockListActivity) activity).getSupportActionBar().getTitle());
			print(decor);
		}
		assertTrue("no launcher entry " + wanted, found);
	}

	/** The texts of the visible TextViews, in layout order (list rows included). */
	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
