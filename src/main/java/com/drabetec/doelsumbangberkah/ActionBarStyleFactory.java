package com.drabetec.doelsumbangberkah;

import android.content.Context;

import com.actionbarsherlock.app.ActionBar;

/**
 * Action bar display options per kind of screen, for ActionBarHelper.configure.
 */
final class ActionBarStyleFactory {

	/**
	 * Every kind ("list" is the only one the screens pass) shows the home icon and the title.
	 */
	int getStyle(Context context, String screenKind) {
		return ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE;
	}
}
