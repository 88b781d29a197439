/*
 * Robolectric tests for the album path: Play's playback icon leads to TypeList, which opens
 * FileList for photos or videos. A FileList cell then opens PhotoPlayer or VideoPlayer, and the
 * cell's delete icon removes the file. Files are written under the emulated external storage
 * before FileList is built. Each started screen is read back from its shadow and rebuilt from that
 * intent.
 */
package com.obdevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	/**
	 * Writes a blank 32x24 RGB image, creating missing folders; a ".png" name still gets JPEG
	 * bytes, because ImageIO is given the format separately.
	 */
	private static File saved(String path) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/**
	 * getNextStartedActivity consumes the start it returns, so each call checks the next launch;
	 * the returned intent is used to build that screen.
	 */
	private static Intent next(android.app.Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens an album as TypeList's photo or video icon does. */
	private static FileList album(int icon) {
		// setup runs create, start and resume, so the click listeners are attached before
		// performClick.
		TypeList types = Robolectric.buildActivity(TypeList.class).setup().get();
		types.findViewById(icon).performClick();
		return Robolectric.buildActivity(FileList.class, next(types, FileList.class)).setup().get();
	}

	private static View cell(FileList list, int position) {
		GridView grid = list.findViewById(R.id.filelist_cm215_gridview);
		// Builds a fresh cell view from the adapter rather than from a laid-out child, so clicks
		// reach the listeners the adapter sets for that position.
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void playbackOpensTheAlbumsButNotWhileRecording() {
		ActivityController<Play> controller = Robolectric.buildActivity(Play.class).setup();
		Play play = controller.get();
		View record = play.findViewById(R.id.play_cm215_right_camrecord_icon);
		// The first click starts recording, so playback is refused with a toast; the second click
		// stops it, and playback then starts TypeList and finishes Play.
		record.performClick();
		play.findViewById(R.id.play_cm215_right_playback).performClick();
		assertEquals("Recording...", ShadowToast.getTextOfLatestToast());
		record.performClick();
		play.findViewById(R.id.play_cm215_right_playback).performClick();
		next(play, TypeList.class);
		assertTrue(play.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void photoAlbumOpensAndDeletesImages() throws Exception {
		File first = saved("CM215/Photo/2026121601000000.jpg");
		File second = saved("CM215/Photo/2026121601000100.png");
		FileList list = album(R.id.typelist_cm215_photo_icon);
		GridView grid = list.findViewById(R.id.filelist_cm215_gridview);
		ListAdapter cells = grid.getAdapter();
		assertEquals(2, cells.getCount());

		// Read before deleting, because the adapter's order of the two files is not asserted, so
		// only this item shows which file cell 0 holds.
		File shown = (File) cells.getItem(0);
		cell(list, 0).findViewById(R.id.fileadapter_cm215_bf_icon).performClick();
		PhotoPlayer player = Robolectric.buildActivity(PhotoPlayer.class, next(list, PhotoPlayer.class)).setup().get();
		View bar = player.findViewById(R.id.cm215_photoplay_operator);
		// The operator bar starts hidden, and a tap on the image shows it.
		assertEquals(View.GONE, bar.getVisibility());
		player.findViewById(R.id.cm215_photoplay_imageview).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		player.findViewById(R.id.cm215_dialogback_back).performClick();
		assertTrue(player.isFinishing());

		cell(list, 0).findViewById(R.id.fileadapter_cm215_delete_icon).performClick();
		assertFalse(shown.exists());
		assertEquals(1, cells.getCount());
		// Only the file shown in cell 0 is removed, and the other one remains.
		assertTrue(first.exists() || second.exists());
	}

	@Test
	public void videoAlbumPlaysAndDeletesARecording() throws Exception {
		// A recording is a folder named by its stamp that holds stamp.jpg and stamp.avi, and the
		// album counts it as one cell.
		File thumbnail = saved("CM215/2026121601000000/2026121601000000.jpg");
		File video = new File(thumbnail.getParentFile(), "2026121601000000.avi");
		assertTrue(video.createNewFile());
		FileList list = album(R.id.typelist_cm215_video_icon);
		assertEquals(1, ((GridView) list.findViewById(R.id.filelist_cm215_gridview)).getAdapter().getCount());

		cell(list, 0).findViewById(R.id.fileadapter_cm215_bf_icon).performClick();
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, next(list, VideoPlayer.class)).setup().get();
		ShadowVideoView view = shadowOf((android.widget.VideoView) player.findViewById(R.id.videoplay_cm215_videoview));
		// The player asks for the .avi next to the thumbnail it was given, and has already started
		// it.
		assertEquals(video.getAbsolutePath(), view.getVideoPath());
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
		player.findViewById(R.id.cm215_dialogback_close).performClick();
		assertTrue(player.isFinishing());

		cell(list, 0).findViewById(R.id.fileadapter_cm215_delete_icon).performClick();
		// Deleting a recording removes its whole folder, not just the thumbnail.
		assertFalse(thumbnail.getParentFile().exists());
	}

	@Test
	public void theWayBackLeadsToPlay() {
		FileList list = album(R.id.typelist_cm215_photo_icon);
		// FileList's back icon and its back key both lead to TypeList, and TypeList's back key
		// leads to Play.
		list.findViewById(R.id.filelist_cm215_backicon).performClick();
		next(list, TypeList.class);
		assertTrue(list.isFinishing());
		list = album(R.id.typelist_cm215_photo_icon);
		list.onBackPressed();
		next(list, TypeList.class);

		TypeList types = Robolectric.buildActivity(TypeList.class).setup().get();
		types.onBackPressed();
		next(types, Play.class);
		assertTrue(types.isFinishing());
	}
}
