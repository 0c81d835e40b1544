/*
 * Runs a full playback under Robolectric. It loads whichever required engine libraries exist in
 * target/lib and writes a plugin config naming that folder. It then prepares and plays the clip
 * while printing its position, releases the player and takes a thumbnail. Completion arrives as a
 * listener call, so the play loop keeps idling the main looper until the flag flips.
 */
package com.arcsoft.MediaPlayer;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays a clip as an app would: loads the engine's modules, writes the plugin config, then plays
 * the clip to its end. Run with: mvn -q test -Dtest=PlayerExample [-Dmedia=PATH]
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {
	@Test
	public void play() throws Exception {
		File libDir = new File("target/lib").getAbsoluteFile();
		ModuleManager modules = new ModuleManager(null, null, null);
		for (Object name : modules.QueryRequiredModules()) {
			File library = new File(libDir, (String) name);
			// Libraries missing from target/lib are skipped without error; only those present get
			// loaded.
			if (library.exists()) {
				System.load(library.getPath());
				System.out.println("loaded " + name);
			}
		}
		File config = new File(Files.createTempDirectory("player").toFile(), "plugins.ini");
		// The trailing slash matters, because the config's Path lines join the folder and the
		// library name directly.
		if (!modules.GenerateConfigFile(libDir.getPath() + "/", config.getPath()))
			throw new IOException("can't write " + config);

		String media = System.getProperty("media", "src/test/resources/sample.mp4");
		AtomicBoolean completed = new AtomicBoolean();
		ArcSeamlessPlayer player = new ArcSeamlessPlayer();
		player.setOnCompletionListener(mp -> completed.set(true));
		player.setConfigFile(RuntimeEnvironment.getApplication(), config.getPath());
		player.setDataSource(media);
		player.prepare();
		System.out.println("engine " + ArcMediaPlayer.getVersionInfo());
		System.out.println("size " + player.getVideoWidth() + "x" + player.getVideoHeight()
				+ ", duration " + player.getDuration() + " ms");
		player.start();
		while (!completed.get()) {
			System.out.println("position " + player.getCurrentPosition() + " ms");
			// Prints the position about every 500 ms (50 sleeps of 10 ms), leaving early once
			// completion is flagged.
			for (int i = 0; i < 50 && !completed.get(); i++) {
				Thread.sleep(10);
				ShadowLooper.idleMainLooper();
			}
		}
		System.out.println("completed at " + player.getCurrentPosition() + " ms");
		player.release();

		Bitmap thumbnail = VideoThumbnailUtils.createVideoThumbnail(media, 96, 64);
		System.out.println("thumbnail " + thumbnail.getWidth() + "x" + thumbnail.getHeight());
	}
}
