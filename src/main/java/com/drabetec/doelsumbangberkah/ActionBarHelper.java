package com.drabetec.doelsumbangberkah;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' action bar: its theme from the manifest, its display options, and the About item.
 */
final class ActionBarHelper {

	private ActionBarHelper() {
	}

	/**
	 * The activity's theme as the manifest gives it (its own, else the application's).
	 */
	static int getThemeId(Context context) {
		return getActivityInfo(context).getThemeResource();
	}

	/**
	 * displayOptions is what ActionBarStyleFactory.getStyle returns.
	 */
	static void configure(ActionBar actionBar, boolean homeAsUp, int displayOptions) {
		actionBar.setDisplayOptions(displayOptions);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/**
	 * The activity's title and the theme's action bar background.
	 */
	static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
		actionBar.setTitle(activity.getTitle());
		updateTheme(actionBar, themeId);
	}

	/**
	 * Sets the background of the theme's action bar style (android:actionBarStyle).
	 */
	static void updateTheme(ActionBar actionBar, int themeId) {
		Context context = actionBar.getThemedContext();
		TypedArray theme = context.obtainStyledAttributes(themeId, new int[] { android.R.attr.actionBarStyle });
		int barStyle = theme.getResourceId(0, 0);
		theme.recycle();
		TypedArray style = context.obtainStyledAttributes(barStyle, new int[] { android.R.attr.background });
		actionBar.setBackgroundDrawable(style.getDrawable(0));
		style.recycle();
	}

	/**
	 * The activity's label from the manifest; the screens share it when nothing plays. The theme
	 * does not change it.
	 */
	static String getActivityName(Context context, int themeId) {
		return getActivityInfo(context).loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * The About item shows dialog 0 (the screens' About dialog); other items are left to the caller.
	 */
	static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
		if (item.getItemId() == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		return false;
	}

	private static ActivityInfo getActivityInfo(Context context) {
		try {
			return context.getPackageManager().getActivityInfo(new ComponentName(context, context.getClass()), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalArgumentException(context.getClass().getName() + " is not in the manifest", e);
		}
	}
}
