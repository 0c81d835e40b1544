/*
 * Drives the seamless player through its main life cycle on the sample clip. Every listener
 * callback is recorded as a string in events, so tests can assert both which callbacks fire and in
 * what order. setUp loads the engine and registers all listeners before any data source is set;
 * each test then picks its source, prepares and plays, and tearDown releases the player.
 * Asynchronous steps are waited on through Engine.await before their results are asserted.
 */
package com.arcsoft.MediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** Playing a media file through ArcSeamlessPlayer. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * The one list that all listeners append to; its order is part of what the tests check.
	 */
	private final List<String> events = new ArrayList<>();
	private ArcSeamlessPlayer player;

	@Before
	public void setUp() {
		Engine.load();
		player = new ArcSeamlessPlayer();
		player.setOnPreparedListener(mp -> events.add("prepared"));
		player.setOnVideoSizeChangedListener((mp, w, h) -> events.add("size " + w + "x" + h));
		player.setOnBufferingUpdateListener((mp, percent) -> events.add("buffering " + percent));
		player.setOnSeekCompleteListener(mp -> events.add("seek"));
		player.setOnCompletionListener(mp -> events.add("completion"));
		// events.add returns true, so the && false records the error yet still returns false,
		// leaving the error unhandled. errorPaths expects a completion event to follow it.
		player.setOnErrorListener((mp, what, extra) -> events.add("error " + what) && false);
	}

	@After
	public void tearDown() {
		player.release();
	}

	@Test
	public void prepareReportsTheClip() throws Exception {
		player.setDataSource(Engine.SAMPLE);
		player.prepare();
		// prepare yields exactly three events: prepared, then the video size, then full buffering.
		Engine.await(() -> events.size() == 3);
		assertEquals(List.of("prepared", "size 160x120", "buffering 100"), events);
		assertEquals(2000, player.getDuration());
		assertEquals(160, player.getVideoWidth());
		assertEquals(120, player.getVideoHeight());
	}

	@Test
	public void startPauseSeekAndComplete() throws Exception {
		player.setDataSource(Engine.SAMPLE);
		player.prepare();
		player.start();
		assertTrue(player.isPlaying());
		Thread.sleep(150);
		int playing = player.getCurrentPosition();
		// After 150 ms of play, requiring only 100 ms of progress leaves slack for timing jitter.
		assertTrue(playing >= 100);
		player.pause();
		int paused = player.getCurrentPosition();
		Thread.sleep(100);
		assertFalse(player.isPlaying());
		// The position stays frozen across the 100 ms sleep while paused.
		assertEquals(paused, player.getCurrentPosition());
		player.seekTo(1700);
		Engine.await(() -> events.contains("seek"));
		assertEquals(1700, player.getCurrentPosition());
		player.start();
		Engine.await(() -> events.contains("completion"));
		assertFalse(player.isPlaying());
		// At completion the position rests at the 2000 ms duration.
		assertEquals(2000, player.getCurrentPosition());
	}

	@Test
	public void loopingNeverCompletes() throws Exception {
		player.setDataSource(Engine.SAMPLE);
		player.prepare();
		player.setLooping(true);
		player.seekTo(1800);
		player.start();
		// From 1800 ms only 200 ms remain, so 400 ms runs past the end. A position below 1800 then
		// shows playback wrapped instead of stopping.
		Thread.sleep(400);
		Engine.await(() -> player.getCurrentPosition() < 1800);
		assertTrue(player.isPlaying());
		assertFalse(events.contains("completion"));
	}

	@Test
	public void wakeLockIsHeldWhilePlaying() throws Exception {
		player.setWakeMode(RuntimeEnvironment.getApplication(), PowerManager.PARTIAL_WAKE_LOCK);
		player.setDataSource(Engine.SAMPLE);
		player.prepare();
		player.start();
		// Robolectric's shadow returns the most recently created wake lock, which here is the
		// player's.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		player.pause();
		assertFalse(lock.isHeld());
	}

	@Test
	public void everySourceFormGivesTheSameClip() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		player.setDataSource(context, Uri.fromFile(new File(Engine.SAMPLE)));
		player.prepare();
		assertEquals(2000, player.getDuration());
		// reset clears the first source before a second one is set.
		player.reset();
		try (FileInputStream in = new FileInputStream(Engine.SAMPLE)) {
			// The descriptor is used inside the try block, so the stream is still open while
			// prepare reads it.
			player.setDataSource(in.getFD());
			player.prepare();
		}
		assertEquals(2000, player.getDuration());
		assertEquals(160, player.getVideoWidth());
	}

	@Test
	public void errorPaths() throws Exception {
		try {
			player.setDataSource("/no/such/clip.mp4");
			fail("a missing file is an IOException");
		} catch (IOException expected) {
		}
		try {
			player.start();
			fail("start before prepare is an IllegalStateException");
		} catch (IllegalStateException expected) {
		}
		File text = File.createTempFile("clip", ".mp4");
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("not a media file".getBytes());
		}
		player.setDataSource(text.getPath());
		player.prepareAsync();
		// A text file passes setDataSource but fails during prepareAsync, yielding error 1
		// followed by completion.
		Engine.await(() -> events.contains("completion"));
		assertEquals(List.of("error 1", "completion"), events);
	}
}
