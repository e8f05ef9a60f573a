/*
 * Runs the launcher as a device would: the first run leaves SIN.db installed, types the logo text
 * letter by letter with a typing sound, then shows the menu with looping music at 0.5. A relaunch
 * keeps the saved database, so a BGM of '8' gives 0.8.
 */
package com.TorvoVik.RememberMeE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstRunInstallsTheDatabasePlaysTheLogoAndShowsTheMenu() throws Exception {
		RememberMeE game = Launch.launch().get();
		assertTrue(game.getDatabasePath("SIN.db").isFile());

		StringBuilder logo = new StringBuilder();
		// Sampling every 100 ms for 1.5 s catches each typing step.
		for (int t = 0; t < 1500; t += 100) {
			Launch.idle(100);
			logo.append(((TextView) game.findViewById(R.id.LogoTV)).getText()).append(' ');
		}
		assertTrue(logo.toString().contains(" G Ga Gam Game Gamel Gamela Gamelab "));
		assertTrue(shadowOf(game.effectSound).wasResourcePlayed(R.raw.typingsound));

		Launch.idle(2000);
		for (int id : new int[] { R.id.GameplayBT, R.id.setBT, R.id.helpBT, R.id.endBT }) {
			assertTrue(game.findViewById(id).hasOnClickListeners());
		}
		assertTrue(game.mp.isPlaying());
		assertTrue(game.mp.isLooping());
		assertEquals(0.5f, shadowOf(game.mp).getLeftVolume(), 0f);
		// No message 0 is left queued once the menu shows.
		assertFalse(game.mHandler.hasMessages(0));
	}

	@Test
	public void aLaterRunKeepsTheSavedDatabase() throws Exception {
		Launch.sql(Launch.mainMenu().get(), "UPDATE TodoList SET BGM = '8' WHERE _id = '1'");

		assertEquals(0.8f, shadowOf(Launch.mainMenu().get().mp).getLeftVolume(), 0f);
	}
}
