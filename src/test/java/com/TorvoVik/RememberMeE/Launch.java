package com.TorvoVik.RememberMeE;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/* The start: the game as the host (Robolectric) runs it. The launcher activity is taken from the
 * manifest, the logo plays through, and the main menu's views are printed. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/**
	 * Advances the paused main looper's clock and runs every task that falls due within it.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/* Starts the activity that an intent was resolved to, as the system does. */
	static ActivityController<? extends Activity> start(Intent intent, String name) throws ClassNotFoundException {
		// The class is loaded by name so any activity in the manifest can start. asSubclass throws
		// ClassCastException for a non-Activity. setup() takes the activity through create, start,
		// resume and visible.
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
	}

	/* Starts the launcher activity as the device's launcher does; the logo is not yet played.
	 * The host's part comes first: every sound it is handed decodes to one hour of audio. */
	@SuppressWarnings("unchecked")
	static ActivityController<RememberMeE> launch() throws ClassNotFoundException {
		// 3_600_000 ms is one hour with no preparation delay, so no track completes during a test.
		// This must be set before the activity makes its players.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// This cast holds only while the manifest's launcher is RememberMeE.
		return (ActivityController<RememberMeE>) start(intent, intent.getComponent().getClassName());
	}

	/* Launches the game and lets the logo play until the main menu shows. */
	static ActivityController<RememberMeE> mainMenu() throws ClassNotFoundException {
		ActivityController<RememberMeE> menu = launch();
		// 3500 ms covers the logo. LaunchTest sees the menu after 1500 + 2000 ms.
		idle(3500);
		return menu;
	}

	/* Runs SQL on the game's installed database, as a saved game would have left it. */
	static void sql(Context context, String statement) {
		// Each call opens and closes SIN.db, so the change is written before the game reads it.
		SQLiteDatabase db = context.openOrCreateDatabase("SIN.db", 0, null);
		db.execSQL(statement);
		db.close();
	}

	/* The first column of the first row that a query finds in the game's database. */
	static String stored(Context context, String query) {
		Cursor found = context.openOrCreateDatabase("SIN.db", 0, null).rawQuery(query, null);
		// An empty result makes getString throw instead of returning null.
		found.moveToFirst();
		return found.getString(0);
	}

	/* The activity that the last click started, created and shown as the system does. */
	static ActivityController<? extends Activity> next(Activity from) throws ClassNotFoundException {
		// peek leaves the intent queued, so returnResult can still take it afterwards.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		return start(intent, intent.getComponent().getClassName());
	}

	/* The Back key, pressed and released. */
	static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/* Hands the result of a finished activity back to the one that started it. */
	static void returnResult(Activity caller, Activity finished) {
		// This takes the caller's next started intent, so it is called once for each activity
		// started, after next().
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivity(),
				shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	@Test
	public void main() throws Exception {
		RememberMeE menu = mainMenu().get();
		System.out.println("RememberMeE shows:");
		print(menu.findViewById(android.R.id.content), "  ");
		System.out.println("music playing: " + menu.mp.isPlaying());
	}

	private static void print(View view, String indent) {
		// Views with no id (0 or less) print no name.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + id + text
				+ (view.hasOnClickListeners() ? " (clickable)" : ""));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
