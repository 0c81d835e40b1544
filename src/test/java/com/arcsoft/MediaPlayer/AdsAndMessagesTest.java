/*
 * Checks that advertisement figures set through setConfig come back through the matching getters.
 * It also checks that a camera player's timeline hits reach the message listener in seek order.
 */
package com.arcsoft.MediaPlayer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Advertisement queries, engine messages and the camera timeline. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndMessagesTest {
	@Before
	public void setUp() {
		Engine.load();
	}

	@Test
	public void advertisementQueries() {
		ArcSeamlessPlayer player = new ArcSeamlessPlayer();
		// Every advertisement figure starts at zero before any setConfig call.
		assertEquals(0, player.getCurrentADSDuration());
		assertEquals(0, player.getCurrentADSPosition());
		assertEquals(0, player.GetCurrentAdvSegmentDuration());
		assertEquals("", player.GetCurrentAdvVerifyID());
		player.setConfig(16777247, 30000);
		player.setConfig(16777248, 1200);
		player.setConfig(16777250, 10000);
		player.setConfig(16777249, 20171231);
		assertEquals(30000, player.getCurrentADSDuration());
		assertEquals(1200, player.getCurrentADSPosition());
		assertEquals(10000, player.GetCurrentAdvSegmentDuration());
		// The verify ID is read back as the decimal text of the int that was set.
		assertEquals("20171231", player.GetCurrentAdvVerifyID());
		player.release();
	}

	@Test
	public void cameraTimelineReachesTheMessageListener() throws Exception {
		CameraPlayer player = new CameraPlayer();
		List<String> messages = new ArrayList<>();
		player.setOnMessageListener((mp, what, extra) -> messages.add(what + " " + extra));
		player.setDataSource(Engine.SAMPLE);
		player.prepare();
		player.setTimelineList(new long[] { 500, 1000, 1500 });
		player.setCallbackFunc(0x1001);
		player.seekTo(100);
		player.seekTo(1200);
		player.seekTo(1500);
		// Messages arrive through the main looper, so await idles it until all three seeks have
		// reported.
		Engine.await(() -> messages.size() == 3);
		// Each message reads as what and then extra. 4097 is the 0x1001 given to setCallbackFunc,
		// and the extras are -1 for the seek to 100 (before the first entry, 500), 1 for 1200 and
		// 2 for 1500.
		assertEquals(Arrays.asList("4097 -1", "4097 1", "4097 2"), messages);
		player.release();
	}
}
