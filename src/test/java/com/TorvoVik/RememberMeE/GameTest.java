package com.TorvoVik.RememberMeE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GameTest {
	/**
	 * Controller of the Game that play() started; the option test pauses and resumes it around the
	 * option screen.
	 */
	private ActivityController<? extends Activity> running;
	private Game game;
	/**
	 * Second child of ViewLinear; frame() draws it after every tick.
	 */
	private View board;
	/**
	 * Off-screen 800×480 ARGB bitmap that each frame is drawn into.
	 */
	private final Canvas screen = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));

	/* From the main menu, with the progress given, to the class's button and into the game. */
	private void play(int stage, int number, String progress, String... saved) throws Exception {
		ActivityController<RememberMeE> started = Launch.mainMenu();
		RememberMeE menu = started.get();
		// Dif holds progress as "stage/class", e.g. "1/3", which is what clearing class 2 of stage
		// 1 writes back.
		Launch.sql(menu, "UPDATE TodoList SET Dif = '" + progress + "' WHERE _id = '1'");
		for (String statement : saved) {
			Launch.sql(menu, statement);
		}
		// Pausing and resuming lets the menu pick up the rows just written before the stage
		// buttons are used.
		started.pause().resume();
		menu.findViewById(R.id.GameplayBT).performClick();
		menu.findViewById(stage == 1 ? R.id.stage01BT : R.id.stage02BT).performClick();
		// Class button ids are taken as consecutive from classBT01, so class 2 is classBT01 + 1.
		menu.findViewById(R.id.classBT01 + number - 1).performClick();
		// The click only records an intent; Launch.next starts the Game from it.
		running = Launch.next(menu);
		game = (Game) running.get();
		board = ((ViewGroup) game.findViewById(R.id.ViewLinear)).getChildAt(1);
	}

	/* One tick of the game, then the frame that the screen draws. */
	private void frame() {
		Launch.idle(50);
		board.draw(screen);
	}

	private void until(BooleanSupplier done) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			// At 50 ms a frame, 1500 frames cap the wait at 75 s of looper time.
			assertTrue("the game stalled", i < 1500);
			frame();
		}
	}

	private void untilTiles() {
		until(() -> !game.FontEat && game.answering);
	}

	private boolean touch(int action, float... xy) {
		// Coordinates come in x,y pairs, one pair per pointer, with pointer ids from 0; an odd
		// trailing value is dropped by the integer division.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The event goes through the activity's dispatchTouchEvent, as a device delivers it.
		return game.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, fingers, at, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/* The centres of the shown tiles whose characters are (or are not) the ones to pick. */
	private List<float[]> tiles(boolean right) {
		List<float[]> found = new ArrayList<>();
		for (Game.DropImg tile : game.mDropImg) {
			boolean asked = false;
			for (Game.tmpPoint q : game.qtmpPoint) {
				// A tile counts as asked when any question point's getFont equals its dn.
				asked |= q.getFont == tile.dn;
			}
			if (asked == right) {
				// Every tile's centre uses imgDrop[0]'s size, added to the tile's dx, dy corner.
				found.add(new float[] { tile.dx + game.imgDrop[0].getWidth() / 2, tile.dy + game.imgDrop[0].getHeight() / 2 });
			}
		}
		return found;
	}

	/* Touches the right tiles: the first two with two fingers at once, the rest one by one. */
	private void answer() {
		List<float[]> right = tiles(true);
		int first = 0;
		// With fewer than two right tiles only the tap loop runs; otherwise the first two go
		// through a two-finger gesture and first = 2 makes the loop skip them.
		if (right.size() > 1) {
			float[] a = right.get(0), b = right.get(1);
			// Puts pointer index 1 into the action's index bits (shift 8, so 256), marking the
			// second finger as the one going down or up.
			int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			touch(MotionEvent.ACTION_DOWN, a[0], a[1]);
			touch(MotionEvent.ACTION_POINTER_DOWN | second, a[0], a[1], b[0], b[1]);
			touch(MotionEvent.ACTION_POINTER_UP | second, a[0], a[1], b[0], b[1]);
			touch(MotionEvent.ACTION_UP, a[0], a[1]);
			first = 2;
		}
		for (float[] tile : right.subList(first, right.size())) {
			tap(tile[0], tile[1]);
		}
	}

	/* Plays the class to its clear; returns the score that the rules give. */
	private int clearClass() {
		int score = 0;
		// Rounds repeat until ClassCount reaches 13.
		while (game.ClassCount < 13) {
			untilTiles();
			answer();
			until(() -> game.FontEat);
			// The cast binds before the division: a leftTime of 87.5 gives (int) 87.5 / 10 = 8
			// points.
			score += (int) game.leftTime / 10;
		}
		// Each life left adds 10, e.g. 3 lives add 30.
		return score + game.GameLife * 10;
	}

	/* The game-over and clear screens' buttons: Restart on the left, Close or Next on the right. */
	private void tapButton(boolean right) {
		float w = game.imgSystem[5].getWidth();
		// x is BackX minus or plus three quarters of imgSystem[5]'s width; y is half the height
		// plus imgPoint[0]'s height plus half of imgSystem[5]'s height.
		tap(game.BackX + (right ? w * 3 / 4 : -w * 3 / 4),
				game.height / 2 + game.imgPoint[0].getHeight() + game.imgSystem[5].getHeight() / 2);
	}

	@Test
	public void aClassIsClearedByTouchingItsCharacters() throws Exception {
		play(1, 2, "1/2");
		int score = clearClass();

		assertEquals(score, game.TotalPoint);
		// The expected voice is found by offset QFnum[0] from font_voice_num00.
		assertTrue(shadowOf(game.effectSound).wasResourcePlayed(R.raw.font_voice_num00 + game.QFnum[0]));
		assertFalse(game.bgmPlayer.isPlaying());
		assertEquals("" + score, Launch.stored(game, "Select point from RankRecord where _id = 2"));
		assertEquals("1/3", Launch.stored(game, "Select Dif from TodoList"));

		// On the clear screen the right button is Next, which starts class 3 in the same activity.
		tapButton(true);
		untilTiles();
		assertEquals(3, game.GameClass);
		assertEquals(1, game.ClassCount);
		assertEquals(0, game.TotalPoint);
		assertTrue(game.bgmPlayer.isPlaying());
	}

	@Test
	public void threeWrongTilesEndTheGameAndRestartBeginsAgain() throws Exception {
		play(1, 1, "1/1");
		for (int life = 2; life >= 0; life--) {
			untilTiles();
			// Each wrong tap costs one life, taking GameLife 3 → 2 → 1 → 0.
			until(() -> game.wtmpPoint.isEmpty());
			float[] wrong = tiles(false).get(0);
			tap(wrong[0], wrong[1]);
			assertEquals(life, game.GameLife);
		}
		assertTrue(shadowOf(game.effectSound).wasResourcePlayed(R.raw.wrongsound));
		frame();
		int count = game.ClassCount;
		// A second of looper time with ClassCount unchanged shows play stopped after the last
		// life.
		Launch.idle(1000);
		assertEquals(count, game.ClassCount);
		assertFalse(game.bgmPlayer.isPlaying());

		// Restart sets ClassCount to 0; the first new round then brings it to 1.
		tapButton(false);
		assertEquals(0, game.ClassCount);
		untilTiles();
		assertEquals(1, game.ClassCount);
		assertEquals(3, game.GameLife);
		assertEquals(0, game.TotalPoint);
	}

	@Test
	public void theTimerEndsTheGameAndCloseOrBackAskToEndIt() throws Exception {
		play(1, 1, "1/1");
		untilTiles();
		Launch.back(game);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("End Game?", shadowOf(ask).getMessage().toString());
		float left = game.leftTime;
		Launch.idle(1000);
		assertEquals(left, game.leftTime, 0f);
		// Two frames are drawn after dismissing before leftTime is checked to have dropped.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		frame();
		frame();
		assertTrue(game.leftTime < left);

		// Without touches the game loses lives until none are left.
		until(() -> game.GameLife < 1);
		frame();
		tapButton(true);
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("End Game?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launch.idle(10);
		assertTrue(game.isFinishing());
	}

	@Test
	public void recordsAreKeptOrBeatenAndClearsUnlock() throws Exception {
		// Row 1 starts at 999; the asserts below show a lower score leaves it, and clearing class
		// 1 does not move progress "1/5".
		play(1, 1, "1/5", "UPDATE RankRecord SET point = '999' WHERE _id = 1");
		clearClass();
		assertEquals("999", Launch.stored(game, "Select point from RankRecord where _id = 1"));
		assertEquals("1/5", Launch.stored(game, "Select Dif from TodoList"));

		// Clearing class 10 moves progress to "2/1", and the right button then finishes the
		// activity.
		play(1, 10, "1/10");
		int score = clearClass();
		assertEquals("" + score, Launch.stored(game, "Select point from RankRecord where _id = 10"));
		assertEquals("2/1", Launch.stored(game, "Select Dif from TodoList"));
		tapButton(true);
		assertTrue(game.isFinishing());

		play(2, 1, "2/1");
		score = clearClass();
		// Stage scores take rows (stage − 1) × 10 + class, so stage 2 class 1 is row 11.
		assertEquals("" + score, Launch.stored(game, "Select point from RankRecord where _id = 11"));
		assertEquals("2/2", Launch.stored(game, "Select Dif from TodoList"));
	}

	@Test
	public void theOptionButtonPausesTheGameAndSetsItsVolumes() throws Exception {
		play(1, 1, "1/1");
		untilTiles();
		// A tap 5 px from the top-right corner hits the option button.
		tap(game.width - 5, 5);
		assertFalse(game.bgmPlayer.isPlaying());
		float left = game.leftTime;
		running.pause();
		ActivityController<? extends Activity> option = Launch.next(game);
		((SeekBar) option.get().findViewById(R.id.osoundSB)).setProgress(2);
		((SeekBar) option.get().findViewById(R.id.obgmSB)).setProgress(7);
		option.get().findViewById(R.id.osaveBT).performClick();
		Launch.returnResult(game, option.get());
		running.resume();

		// Seek bar levels are tenths: 2 gives 0.2, 7 gives 0.7.
		assertEquals(0.2f, game.soundVolSet, 0f);
		assertEquals(0.7f, shadowOf(game.bgmPlayer).getLeftVolume(), 0f);
		assertTrue(game.bgmPlayer.isPlaying());
		frame();
		frame();
		assertTrue(game.leftTime < left);
	}

	@Test
	public void theChosenMusicFilePlaysAndAMissingOneFallsBack() throws Exception {
		// An empty file is enough, since Launch's media info provider gives every source an hour
		// of audio.
		File song = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.mp3");
		assertTrue(song.createNewFile());
		play(1, 1, "1/1", "UPDATE TodoList SET BGMpath = '" + song + "' WHERE _id = '1'");
		assertEquals(DataSource.toDataSource(song.getPath()), shadowOf(game.bgmPlayer).getDataSource());
		assertTrue(game.bgmPlayer.isPlaying());

		assertTrue(song.delete());
		play(1, 1, "1/1");
		assertNotEquals(DataSource.toDataSource(song.getPath()), shadowOf(game.bgmPlayer).getDataSource());
		assertTrue(game.bgmPlayer.isPlaying());
	}
}
