package com.TorvoVik.RememberMeE;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/* The device's music store, played by the host: one row for each file in Music/, its path in column 1. */
	public static class MusicStore extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// These three columns are served whatever projection is asked for.
			MatrixCursor songs = new MatrixCursor(new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE });
			File[] files = music().listFiles();
			// Sorting by path puts Blue.mp3 before Red.mp3, so in the spinner Blue is at 1 and Red
			// at 2, after the default item at 0.
			Arrays.sort(files);
			for (int i = 0; i < files.length; i++) {
				// Ids count from 1, and titles drop ".mp3", so "Red.mp3" is listed as "Red".
				songs.addRow(new Object[] { i + 1, files[i].getPath(), files[i].getName().replace(".mp3", "") });
			}
			return songs;
		}

		@Override
		public String getType(Uri uri) {
			// The remaining methods answer nothing and change nothing; the tests only read from
			// the provider.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Started after the songs exist, so SIN.db is installed for the SQL and the checks.
	 */
	private RememberMeE menu;
	private File blue, red;

	private static File music() {
		return new File(Environment.getExternalStorageDirectory(), "Music");
	}

	@Before
	public void deviceWithTwoSongs() throws Exception {
		Robolectric.setupContentProvider(MusicStore.class, "media");
		// mkdirs must create the folder, so Music holds only the two songs made here.
		assertTrue(music().mkdirs());
		blue = new File(music(), "Blue.mp3");
		red = new File(music(), "Red.mp3");
		assertTrue(blue.createNewFile() && red.createNewFile());
		menu = Launch.mainMenu().get();
	}

	/* The screen that the device's app settings open: the activity that answers its intent. */
	private Setting open() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(app.getPackageName());
		// The activity is found by resolving ACTION_APPLICATION_PREFERENCES for this package, as
		// the device's app settings do.
		String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		Setting setting = (Setting) Launch.start(intent, name).get();
		Launch.idle(10);
		return setting;
	}

	private static void choose(Setting setting, int song) {
		((Spinner) setting.findViewById(R.id.MusicSpinner)).setSelection(song);
		// A short idle lets the selection listener run through the looper.
		Launch.idle(10);
	}

	/* Taps the background preview, picks a picture in the gallery and crops it; returns the cropped file. */
	private static File cropBackground(Setting setting) throws Exception {
		// Storage must read as mounted, or the tap only shows the no-card toast checked in the
		// second test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setting.findViewById(R.id.bimgView).performClick();
		Intent gallery = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(setting).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(setting).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop's output path comes from its EXTRA_OUTPUT, and a 600×360 JPEG written there
		// serves as the cropped picture.
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(600, 360, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
		shadowOf(setting).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropped)));
		return cropped;
	}

	@Test
	public void settingPicksMusicAndBackgroundAndTheGamePlaysTheSong() throws Exception {
		// With BGMpath on Blue, the spinner opens at position 1.
		Launch.sql(menu, "UPDATE TodoList SET BGMpath = '" + blue + "' WHERE _id = '1'");
		Setting setting = open();
		Spinner songs = (Spinner) setting.findViewById(R.id.MusicSpinner);
		assertEquals("기본음악", songs.getItemAtPosition(0));
		assertEquals("Red", songs.getItemAtPosition(2));
		assertEquals(1, songs.getSelectedItemPosition());
		assertEquals("5/10", ((TextView) setting.findViewById(R.id.soundTv)).getText().toString());

		// Red is previewed at the saved sound level, 5 → 0.5.
		choose(setting, 2);
		setting.findViewById(R.id.soundPlayBT).performClick();
		assertTrue(Setting.mp.isPlaying());
		assertEquals(0.5f, shadowOf(Setting.mp).getLeftVolume(), 0f);
		assertEquals(DataSource.toDataSource(red.getPath()), shadowOf(Setting.mp).getDataSource());
		assertEquals(R.drawable.soundpauseimg, shadowOf(setting.findViewById(R.id.soundPlayBT).getBackground()).getCreatedFromResId());
		setting.findViewById(R.id.soundPlayBT).performClick();
		assertFalse(Setting.mp.isPlaying());
		setting.findViewById(R.id.soundPlayBT).performClick();
		// Pressing play again and then switching songs leaves the preview stopped.
		choose(setting, 1);
		assertFalse(Setting.mp.isPlaying());
		choose(setting, 2);

		File cropped = cropBackground(setting);
		assertTrue(((ImageView) setting.findViewById(R.id.bimgView)).getDrawable() instanceof BitmapDrawable);

		((SeekBar) setting.findViewById(R.id.soundSB)).setProgress(3);
		setting.findViewById(R.id.saveBT).performClick();
		assertTrue(setting.isFinishing());
		assertEquals("3", shadowOf(setting).getResultIntent().getStringExtra("SOUND"));
		File kept = new File(cropped.getParentFile(), "backimg.jpg");
		// The kept copy sits beside the crop as backimg.jpg, with the same bytes.
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), Files.readAllBytes(kept.toPath()));
		assertEquals("3", Launch.stored(menu, "Select Sound from TodoList"));
		assertEquals(red.getPath(), Launch.stored(menu, "Select BGMpath from TodoList"));
		assertEquals(kept.getPath(), Launch.stored(menu, "Select Backimg from TodoList"));

		menu.findViewById(R.id.GameplayBT).performClick();
		menu.findViewById(R.id.stage01BT).performClick();
		menu.findViewById(R.id.classBT01).performClick();
		Game game = (Game) Launch.next(menu).get();
		assertEquals(DataSource.toDataSource(red.getPath()), shadowOf(game.bgmPlayer).getDataSource());
	}

	@Test
	public void theDefaultSongAndAMissingCardAreToldByToasts() throws Exception {
		Setting setting = open();
		// With no saved BGMpath the spinner starts on the default item, which has no preview.
		assertEquals(0, ((Spinner) setting.findViewById(R.id.MusicSpinner)).getSelectedItemPosition());
		setting.findViewById(R.id.soundPlayBT).performClick();
		assertEquals("미리듣기할 음악을 리스트에서 선택 해주세요.", ShadowToast.getTextOfLatestToast());
		assertFalse(Setting.mp.isPlaying());

		// Storage is not set to mounted here, so no gallery starts.
		setting.findViewById(R.id.bimgView).performClick();
		assertEquals("SD카드가 없습니다. SD카드 삽입후 배경을 선택하세요.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(setting).getNextStartedActivity());
	}

	/* A song that the player cannot load. The preview's player, and the first player that the game makes,
	 * fail a call in the wrong state as a device's do (the host's own create() can't run that way). */
	@Test
	public void aSongThatCannotBeLoadedPlaysNothingAndTheGamePlaysItsOwnMusic() throws Exception {
		// Loading Blue throws an IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(blue.getPath()), new IOException("unreadable"));
		Setting setting = open();
		shadowOf(Setting.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		choose(setting, 1);
		setting.findViewById(R.id.soundPlayBT).performClick();
		assertFalse(Setting.mp.isPlaying());
		// Nothing plays, so the button keeps the start picture.
		assertEquals(R.drawable.soundstartimg, shadowOf(setting.findViewById(R.id.soundPlayBT).getBackground()).getCreatedFromResId());
		setting.findViewById(R.id.saveBT).performClick();
		// The path is saved even though it could not be played.
		assertEquals(blue.getPath(), Launch.stored(menu, "Select BGMpath from TodoList"));

		menu.findViewById(R.id.GameplayBT).performClick();
		menu.findViewById(R.id.stage01BT).performClick();
		menu.findViewById(R.id.classBT01).performClick();
		// The listener arms only the next player created, then removes itself.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			ShadowMediaPlayer.setCreateListener(null);
		});
		Game game = (Game) Launch.next(menu).get();
		// The game falls back to its backsound resource and plays it.
		assertEquals(DataSource.toDataSource("android.resource://" + game.getPackageName() + "/" + R.raw.backsound), shadowOf(game.bgmPlayer).getDataSource());
		assertTrue(game.bgmPlayer.isPlaying());
	}

	@Test
	public void aBackgroundThatCannotBeCopiedIsToldAndNothingIsSaved() throws Exception {
		Setting setting = open();
		// Deleting the cropped file leaves nothing to copy.
		assertTrue(cropBackground(setting).delete());
		((SeekBar) setting.findViewById(R.id.soundSB)).setProgress(3);
		setting.findViewById(R.id.saveBT).performClick();
		assertEquals("배경 이미지를 저장하지 못했습니다.", ShadowToast.getTextOfLatestToast());
		// The screen stays open and Sound keeps its 5.
		assertFalse(setting.isFinishing());
		assertEquals("5", Launch.stored(menu, "Select Sound from TodoList"));
	}
}
