package com.TorvoVik.RememberMeE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Ids are taken as consecutive from classBT01.
	 */
	private static Button classButton(Activity menu, int number) {
		return (Button) menu.findViewById(R.id.classBT01 + number - 1);
	}

	/* The banner that the menu moved into the shown screen's adLayout. */
	private static View banner(Activity menu) {
		// The banner is the first child of adLayout's first child.
		return ((ViewGroup) ((ViewGroup) menu.findViewById(R.id.adLayout)).getChildAt(0)).getChildAt(0);
	}

	/**
	 * The drawable resource id that the view's background was created from.
	 */
	private static int image(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void aStageOpensItsClassesAndAClassStartsTheGame() throws Exception {
		RememberMeE menu = Launch.mainMenu().get();
		menu.findViewById(R.id.GameplayBT).performClick();
		menu.findViewById(R.id.stage01BT).performClick();

		assertEquals(R.drawable.stagetitle01, image(menu.findViewById(R.id.classTitleTV)));
		// A class without a record shows "0".
		assertEquals("0", classButton(menu, 1).getText().toString());
		assertEquals(R.drawable.classimg1_01, image(classButton(menu, 1)));
		// From a fresh start only class 1 has a click listener; locked classes have none.
		for (int i = 2; i <= 10; i++) {
			assertFalse(classButton(menu, i).hasOnClickListeners());
		}
		assertTrue(banner(menu) instanceof com.google.ads.AdView);

		classButton(menu, 1).performClick();
		Intent game = shadowOf(menu).getNextStartedActivity();
		assertEquals(Game.class.getName(), game.getComponent().getClassName());
		assertEquals(1, game.getIntExtra("STAGE", 0));
		assertEquals(1, game.getIntExtra("CLASS", 0));
		// A progress dialog stays up while the game starts.
		assertTrue(menu.gamePD.isShowing());
	}

	@Test
	public void progressUnlocksClassesAndStages() throws Exception {
		ActivityController<RememberMeE> running = Launch.mainMenu();
		RememberMeE menu = running.get();
		// Progress "1/3" opens stage 1 up to class 3, and row 3 holds that class's score.
		Launch.sql(menu, "UPDATE TodoList SET Dif = '1/3' WHERE _id = '1'");
		Launch.sql(menu, "UPDATE RankRecord SET point = '37' WHERE _id = '3'");
		// Pause and resume make the menu reload these rows.
		running.pause().resume();
		menu.findViewById(R.id.GameplayBT).performClick();
		menu.findViewById(R.id.stage02BT).performClick();
		// Stage 2 classes stay locked while progress is in stage 1.
		assertFalse(classButton(menu, 1).hasOnClickListeners());

		Launch.back(menu);
		menu.findViewById(R.id.stage01BT).performClick();
		assertTrue(classButton(menu, 3).hasOnClickListeners());
		assertEquals("37", classButton(menu, 3).getText().toString());
		assertFalse(classButton(menu, 4).hasOnClickListeners());

		// a game cleared stage 1 and saved a score on stage 2, then the class screen comes back
		Launch.sql(menu, "UPDATE TodoList SET Dif = '2/2' WHERE _id = '1'");
		// Row 12 is stage 2 class 2, since rows run (stage − 1) × 10 + class.
		Launch.sql(menu, "UPDATE RankRecord SET point = '55' WHERE _id = '12'");
		Launch.back(menu);
		menu.findViewById(R.id.stage02BT).performClick();
		// The stage 2 screen is already shown, so this reload has to refresh the buttons in place.
		running.pause().resume();
		// The newest class shows its stage-and-class picture, and class 3 past it stays locked.
		assertEquals(R.drawable.classimg2_02, image(classButton(menu, 2)));
		assertEquals("55", classButton(menu, 2).getText().toString());
		assertFalse(classButton(menu, 3).hasOnClickListeners());
	}

	@Test
	public void backLeadsFromClassesToStagesToTheMenuAndOut() throws Exception {
		RememberMeE menu = Launch.mainMenu().get();
		menu.findViewById(R.id.GameplayBT).performClick();
		menu.findViewById(R.id.stage01BT).performClick();
		// Each Back goes one screen up: classes to stages, stages to the menu; the third finishes
		// the activity.
		Launch.back(menu);
		assertTrue(menu.findViewById(R.id.stage01BT).hasOnClickListeners());
		Launch.back(menu);
		assertTrue(menu.findViewById(R.id.GameplayBT).hasOnClickListeners());
		assertFalse(menu.isFinishing());
		Launch.back(menu);
		assertTrue(menu.isFinishing());

		RememberMeE again = Launch.mainMenu().get();
		again.findViewById(R.id.endBT).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void optionSavesTheVolumesAndTheMenuMusicTakesThem() throws Exception {
		RememberMeE menu = Launch.mainMenu().get();
		menu.findViewById(R.id.setBT).performClick();
		Activity option = Launch.next(menu).get();
		SeekBar sound = (SeekBar) option.findViewById(R.id.osoundSB);
		SeekBar bgm = (SeekBar) option.findViewById(R.id.obgmSB);
		// With nothing saved, both volumes start at 5 of 10.
		assertEquals(5, sound.getProgress());
		assertEquals("5/10", ((TextView) option.findViewById(R.id.obgmTv)).getText().toString());
		assertTrue(((ViewGroup) option.findViewById(R.id.adLayout)).getChildAt(0) instanceof com.google.ads.AdView);

		sound.setProgress(3);
		bgm.setProgress(9);
		assertEquals("3/10", ((TextView) option.findViewById(R.id.osoundTv)).getText().toString());
		assertEquals("9/10", ((TextView) option.findViewById(R.id.obgmTv)).getText().toString());
		option.findViewById(R.id.osaveBT).performClick();
		assertTrue(option.isFinishing());
		// The result carries the sound level as a string extra.
		assertEquals("3", shadowOf(option).getResultIntent().getStringExtra("SOUND"));

		Launch.returnResult(menu, option);
		// The menu applies the new BGM level to its music, 9 → 0.9, and the next option screen
		// starts from 9.
		assertEquals(0.9f, shadowOf(menu.mp).getLeftVolume(), 0f);
		menu.findViewById(R.id.setBT).performClick();
		assertEquals(9, ((SeekBar) Launch.next(menu).get().findViewById(R.id.obgmSB)).getProgress());
	}

	@Test
	public void helpOpensAndBackLeavesTheMusicAlone() throws Exception {
		RememberMeE menu = Launch.mainMenu().get();
		menu.findViewById(R.id.helpBT).performClick();
		Activity help = Launch.next(menu).get();
		assertEquals(R.drawable.helpimg, image(help.findViewById(R.id.helpLayout)));
		Launch.back(help);
		assertTrue(help.isFinishing());
		Launch.returnResult(menu, help);
		// Leaving help with Back leaves the music at the 0.5 it started with.
		assertEquals(0.5f, shadowOf(menu.mp).getLeftVolume(), 0f);
	}

	/**
	 * Under the ko-rKR locale the stage, class and option screens carry a Cauly AdView in place of
	 * the Google one.
	 */
	@Test
	@Config(qualifiers = "ko-rKR")
	public void inKoreaTheCaulyBannerServesTheMenusAndOption() throws Exception {
		ActivityController<RememberMeE> running = Launch.mainMenu();
		RememberMeE menu = running.get();
		menu.findViewById(R.id.GameplayBT).performClick();
		assertTrue(banner(menu) instanceof com.cauly.android.ad.AdView);
		menu.findViewById(R.id.stage01BT).performClick();
		assertTrue(banner(menu) instanceof com.cauly.android.ad.AdView);
		assertTrue(classButton(menu, 1).hasOnClickListeners());

		Launch.back(menu);
		Launch.back(menu);
		menu.findViewById(R.id.setBT).performClick();
		ActivityController<? extends Activity> option = Launch.next(menu);
		assertTrue(((ViewGroup) option.get().findViewById(R.id.adLayout)).getChildAt(0) instanceof com.cauly.android.ad.AdView);
		option.get().findViewById(R.id.osaveBT).performClick();
		// Both activities are taken through pause, stop and destroy with the Cauly banners
		// attached.
		option.pause().stop().destroy();
		Launch.back(menu);
		running.pause().stop().destroy();
	}
}
