/*
 * Checks the thumbnail helper both through its static one-shot calls and as an instance. The
 * instance path runs setDataSource, optional target size and format, prepare, capture, then
 * release. The tests compare captured sizes and colours with the 160x120 sample, read its metadata
 * as strings, and take a source from an existing player. They also show that size and format set
 * after prepare do not change later captures.
 */
package com.arcsoft.MediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Video thumbnails and metadata. */
@RunWith(RobolectricTestRunner.class)
public class VideoThumbnailUtilsTest {
	@Before
	public void setUp() {
		// There is no tearDown; each test releases the instances it creates.
		Engine.load();
	}

	@Test
	public void thumbnailsAndFrames() throws Exception {
		// The thumbnail is scaled to exactly the requested 96x64.
		Bitmap thumbnail = VideoThumbnailUtils.createVideoThumbnail(Engine.SAMPLE, 96, 64);
		assertEquals(96, thumbnail.getWidth());
		assertEquals(64, thumbnail.getHeight());
		Bitmap frame = VideoThumbnailUtils.captureVideoFrame(Engine.SAMPLE, 1000);
		assertEquals(160, frame.getWidth());
		assertEquals(120, frame.getHeight());
		int grey = Color.red(frame.getPixel(10, 10));
		assertTrue("grey " + grey, grey >= 120 && grey <= 132);
		// A missing file gives null rather than an exception.
		assertNull(VideoThumbnailUtils.createVideoThumbnail("/no/such/clip.mp4", 96, 64));
		// Rows 30 pixels wide, padded to 32 by the engine, come out whole.
		VideoThumbnailUtils utils = new VideoThumbnailUtils();
		utils.setDataSource(Engine.SAMPLE);
		utils.setTargetSize(30, 20);
		utils.prepare();
		Bitmap narrow = utils.captureFrame(1000);
		// The first and last columns both match the full frame, so no row is shifted or cut short.
		assertEquals(frame.getPixel(10, 10), narrow.getPixel(0, 1));
		assertEquals(frame.getPixel(10, 10), narrow.getPixel(29, 19));
		utils.release();
	}

	@Test
	public void metadata() throws Exception {
		VideoThumbnailUtils utils = new VideoThumbnailUtils();
		utils.setDataSource(Engine.SAMPLE);
		assertEquals("2000", utils.extractMetadata(VideoThumbnailUtils.METADATA_KEY_DURATION));
		// The frame rate comes back formatted with two decimals.
		assertEquals("25.00", utils.extractMetadata(VideoThumbnailUtils.METADATA_KEY_FRAME_RATE));
		assertEquals("isom", utils.extractMetadata(VideoThumbnailUtils.METADATA_KEY_FILE_TYPE));
		assertEquals("avc1", utils.extractMetadata(VideoThumbnailUtils.METADATA_KEY_VIDEO_TYPE));
		assertEquals("mp4a", utils.extractMetadata(VideoThumbnailUtils.METADATA_KEY_AUDIO_TYPE));
		assertEquals("44100", utils.extractMetadata(VideoThumbnailUtils.METADATA_KEY_AUDIO_SAMPLERATE));
		assertEquals("2", utils.extractMetadata(VideoThumbnailUtils.METADATA_KEY_AUDIO_CHANNEL));
		assertEquals("160", utils.extractMetadata(VideoThumbnailUtils.METADATA_KEY_VIDEO_WIDTH));
		// The file size is reported as the decimal string of File.length.
		assertEquals(String.valueOf(new File(Engine.SAMPLE).length()),
				utils.extractMetadata(VideoThumbnailUtils.METADATA_KEY_FILE_SIZE));
		assertTrue(utils.isSeekable());
		utils.release();
		// A second release must not throw.
		utils.release();
	}

	@Test
	public void readsAPlayersClip() throws Exception {
		ArcSeamlessPlayer player = new ArcSeamlessPlayer();
		player.setDataSource(Engine.SAMPLE);
		VideoThumbnailUtils utils = new VideoThumbnailUtils();
		// The helper reads the player's clip without the player having been prepared.
		utils.setDataSource(player);
		assertEquals(160, utils.getVideoWidth());
		assertEquals(2000, utils.getDuration());
		utils.release();
		player.release();
	}

	@Test
	public void settingsThatChangeNothing() throws Exception {
		VideoThumbnailUtils utils = new VideoThumbnailUtils();
		utils.setDataSource(Engine.SAMPLE);
		utils.setOutputFormat(2);
		utils.setTargetSize(32, 24);
		utils.prepare();
		// Size and format changed after prepare are ignored. The frames below keep format 2's
		// RGB_565 and the 32-pixel width.
		utils.setTargetSize(64, 48);
		utils.setOutputFormat(1);
		Bitmap frame = utils.captureFrame(VideoThumbnailUtils.CAPTURE_NEXT_FRAME);
		assertEquals(Bitmap.Config.RGB_565, frame.getConfig());
		assertEquals(32, frame.getWidth());
		utils.captureFrame(VideoThumbnailUtils.CAPTURE_NEXT_FRAME);
		// The second next-frame capture lands one frame later: 1000 / 25 fps = 40 ms.
		assertEquals(40, utils.getCaptureFrameTime());
		utils.release();
	}
}
