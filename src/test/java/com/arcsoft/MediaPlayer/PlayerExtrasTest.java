/*
 * Exercises the seamless player's secondary features against the sample clip: bandwidth and
 * audio-track choice, picture mode and aspect ratio, frame capture, the integer config and param
 * stores, audio-effect parameters, PCM reads, a custom audio sink, and transfer statistics. setUp
 * loads the engine, builds a player and points it at the sample, and tearDown releases it. Most
 * tests call prepare themselves, so any assertion made before that call shows the unprepared
 * defaults.
 */
package com.arcsoft.MediaPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player's extras, handed to the engine. */
@RunWith(RobolectricTestRunner.class)
public class PlayerExtrasTest {
	/**
	 * Expected bitrate in bits per second for the 2000 ms clip, worked out as bytes × 8 × 1000 /
	 * 2000. The arithmetic runs in long because File.length returns long, and is narrowed to int
	 * only at the end. For example, a 50,000-byte file gives 50,000 × 8000 / 2000 = 200,000.
	 */
	private final int bitrate = (int) (new File(Engine.SAMPLE).length() * 8000 / 2000);
	private ArcSeamlessPlayer player;

	@Before
	public void setUp() throws Exception {
		Engine.load();
		player = new ArcSeamlessPlayer();
		player.setDataSource(Engine.SAMPLE);
	}

	@After
	public void tearDown() {
		player.release();
	}

	@Test
	public void bandwidth() throws Exception {
		player.prepare();
		assertEquals(1, player.getBandwidthCount());
		assertEquals(bitrate, player.getBandwidthByIndex(0));
		// Asking for an index past the single stream reports -1 rather than throwing.
		assertEquals(-1, player.getBandwidthByIndex(1));
		// Index 3 is out of range, yet the current bandwidth stays the single stream's bitrate.
		player.setCurrentBandwidthByIndex(3);
		assertEquals(bitrate, player.getCurrentBandwidth());
		player.enableAutoBandwidthSelect(1);
		int[] out = new int[1];
		// The auto-select switch is read back through its config id; a return of 0 means the read
		// succeeded and out[0] holds the value.
		assertEquals(0, player.getConfig(83886199, out));
		assertEquals(1, out[0]);
	}

	@Test
	public void audioTracks() throws Exception {
		player.prepare();
		assertEquals(2, player.getAudioTrackNum());
		assertEquals(0, player.getCurrentAudioTrackIndex());
		player.setCurrentAudioTrackIndex(1);
		// With two tracks, index 2 is past the end, so this call leaves track 1 selected.
		player.setCurrentAudioTrackIndex(2);
		assertEquals(1, player.getCurrentAudioTrackIndex());
	}

	@Test
	public void pictureSettings() throws Exception {
		// Before prepare no video size is known, so the ratio reads 0.
		assertEquals(0f, player.getAspectRatio(), 0f);
		player.setHardwareMode(true);
		player.setMode(2, 0.5);
		player.prepare();
		assertTrue(player.isHardware());
		assertEquals(2, player.getMode());
		// The 160x120 clip gives 4:3, about 1.3333.
		assertEquals(160f / 120f, player.getAspectRatio(), 1e-6f);
	}

	@Test
	public void captureFrame() throws Exception {
		// Capture before prepare yields null.
		assertNull(player.captureFrame(100));
		List<String> seeks = new ArrayList<>();
		player.setOnSeekCompleteListener(mp -> seeks.add("seek"));
		player.prepare();
		player.seekToSyncFrame(1000);
		// The seek finishes asynchronously, so the position is read only after the listener has
		// fired.
		Engine.await(() -> !seeks.isEmpty());
		assertEquals(1000, player.getCurrentPosition());
		Bitmap frame = player.captureFrame(100);
		assertEquals(160, frame.getWidth());
		assertEquals(120, frame.getHeight());
		int grey = Color.green(frame.getPixel(80, 60));
		// The centre pixel (80, 60) of the 160x120 frame must be mid-grey, within a band that
		// allows for decoding error.
		assertTrue("grey " + grey, grey >= 120 && grey <= 132);
	}

	@Test
	public void configuration() {
		int[] out = { 7 };
		// An id that was never set returns -1.
		assertEquals(-1, player.getConfig(42, out));
		player.setConfig(42, 9);
		assertEquals(0, player.getConfig(42, out));
		assertEquals(9, out[0]);
		out[0] = 7;
		// Reading a param that was never set leaves out[0] at 7 and returns no status.
		player.getParam(43, out);
		assertEquals(7, out[0]);
		player.setParam(43, 11);
		player.getParam(43, out);
		assertEquals(11, out[0]);
	}

	@Test
	public void audioEffectsAndPcm() throws Exception {
		assertSame(player.getEqualizer(), player.getEqualizer());
		assertSame(player.getStereoWidening(), player.getStereoWidening());
		byte[] out = new byte[8];
		assertEquals(-1, player.getAudioEffectParam(5, new int[2], out));
		assertEquals(0, player.setAudioEffectParam(5, new int[] { 1, 0x0203 }));
		// The call returns the 8 bytes it wrote: each int given to setAudioEffectParam, in
		// little-endian order. So 1 becomes 1,0,0,0 and 0x0203 becomes 3,2,0,0.
		assertEquals(8, player.getAudioEffectParam(5, new int[2], out));
		assertArrayEquals(new byte[] { 1, 0, 0, 0, 3, 2, 0, 0 }, out);

		short[] pcm = new short[64];
		Arrays.fill(pcm, (short) 9);
		player.prepare();
		// A prepared but not started player yields no PCM.
		assertEquals(0, player.getPcmData(pcm, 32));
		player.start();
		assertEquals(32, player.getPcmData(pcm, 32));
		// A request for 100 samples is capped at the array length of 64. pcm[63] reading 0 shows
		// the fill value 9 was overwritten right to the end.
		assertEquals(64, player.getPcmData(pcm, 100));
		assertEquals(0, pcm[63]);
	}

	@Test
	public void audioSinkFollowsTheLifecycle() throws Exception {
		List<String> calls = new ArrayList<>();
		player.setAudioSink(new IAudioSink() {
			public int init(int rate, int channels, int bits, int minBuffSize) {
				calls.add("init " + rate + " " + channels + " " + bits + " " + minBuffSize);
				return 0;
			}

			public int write(byte[] data, int offset, int size) {
				calls.add("write " + size);
				return size;
			}

			public void play() { calls.add("play"); }
			public void flush() { calls.add("flush"); }
			public void stop() { calls.add("stop"); }
			public void pause() { calls.add("pause"); }
			public void close() { calls.add("close"); }

			public int setVolume(float left, float right) {
				calls.add("volume " + left + " " + right);
				return 0;
			}

			public int getPlaybackHeadPosition() {
				return 0;
			}
		});
		player.prepare();
		player.start();
		player.pause();
		player.seekTo(500);
		player.setVolume(0.5f, 0.25f);
		player.stop();
		player.release();
		// init receives 44100 Hz, stereo, 16-bit, and a 17640-byte minimum buffer. That buffer is
		// 44100 × 2 × 2 / 10, i.e. 100 ms. A seek while paused yields flush, and release adds
		// close after stop.
		assertEquals(Arrays.asList("init 44100 2 16 17640", "play", "write 17640", "pause", "flush",
				"volume 0.5 0.25", "stop", "close"), calls);
	}

	@Test
	public void statisticsAndVersion() throws Exception {
		assertEquals(0, player.getCurrentTransBitrate());
		assertEquals(0, player.getCurrentBufferingPercent());
		player.prepare();
		// Once prepared, the transfer bitrate equals the file's bitrate and buffering reads 100.
		assertEquals(bitrate, player.getCurrentTransBitrate());
		assertEquals(100, player.getCurrentBufferingPercent());
		assertTrue(ArcMediaPlayer.getVersionInfo().contains("stand-in"));
	}
}
