package com.drabetec.doelsumbangberkah;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.ListActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part for a screen under Robolectric: the two services the screens bind (real
 * instances), every intent a screen starts handed to its service (an IntentService's work done in
 * place), background tasks waited for, and media that ShadowMediaPlayer plays (two-second tracks).
 */
final class ScreenHarness {
	final Application app = RuntimeEnvironment.getApplication();
	final AudioService audioService = Robolectric.buildService(AudioService.class).create().get();
	final AudioCacheService cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
	/** Every intent started so far, in order. */
	final List<Intent> started = new ArrayList<>();
	private final Map<String, Service> services = new HashMap<>();
	/** Robolectric also lists bound intents as started ones; binding starts nothing. */
	private final List<Intent> binds = new ArrayList<>();

	ScreenHarness() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		bind(audioService, "com.drabetec.doelsumbangberkah.audio.action.START");
		bind(cacheService, "com.drabetec.doelsumbangberkah.AudioCache.action.START");
	}

	private void bind(Service service, String action) {
		Intent intent = new Intent(action, null, app, service.getClass());
		services.put(service.getClass().getName(), service);
		binds.add(intent);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, service.getClass()), service.onBind(intent));
	}

	/** Opens the screen as the launcher does, and lets it settle. */
	<T extends Activity> ActivityController<T> launch(Class<T> screen) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(app, screen));
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		settle();
		return controller;
	}

	/**
	 * Runs the main looper, waits for the background tasks and delivers started intents until two
	 * rounds in a row find nothing (a task started in one round ends in the next).
	 */
	void settle() {
		for (int quiet = 0; quiet < 2;) {
			try {
				FutureTask<Void> done = new FutureTask<>(() -> { }, null);
				AsyncTask.SERIAL_EXECUTOR.execute(done);
				done.get(10, TimeUnit.SECONDS);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
			quiet++;
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; quiet = 0) {
				if (binds.stream().noneMatch(intent::filterEquals)) {
					deliver(intent);
				}
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	private void deliver(Intent intent) {
		started.add(intent);
		try {
			String name = intent.getComponent().getClassName();
			Service service = services.get(name);
			if (service == null) {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
				services.put(name, service);
			}
			if (service instanceof IntentService) {
				Method work = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
				work.setAccessible(true);
				work.invoke(service, intent);
			} else {
				service.onStartCommand(intent, 0, started.size());
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The intents started for the service class, in order. */
	List<Intent> started(Class<? extends Service> service) {
		List<Intent> intents = new ArrayList<>();
		for (Intent intent : started) {
			if (intent.getComponent().getClassName().equals(service.getName())) {
				intents.add(intent);
			}
		}
		return intents;
	}

	/** The list row of a playlist position, scrolled into view. */
	static View row(ListActivity screen, int position) {
		ListView list = screen.getListView();
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	void tapRow(ListActivity screen, int position) {
		screen.getListView().performItemClick(row(screen, position), position, position);
		settle();
	}

	void menu(Activity screen, int id) {
		shadowOf(screen).clickMenuItem(id);
		settle();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static int icon(Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
