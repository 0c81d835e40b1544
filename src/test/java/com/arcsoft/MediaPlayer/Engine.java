package com.arcsoft.MediaPlayer;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests share: the engine stand-in, loaded once by path as an app loads the engine,
 * the sample clip, and waiting for the engine's events on the main looper.
 */
final class Engine {
	static final String SAMPLE = new File("src/test/resources/sample.mp4").getAbsolutePath();

	static void load() {
		// System.load ignores repeat loads of the same library, so every setUp may call this.
		System.load(new File("target/lib/libmv3_playerbase.so").getAbsolutePath());
	}

	/** Runs the main looper until the condition holds, failing after five seconds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			// Engine events are posted to the main looper, which runs only when idled; each pass
			// idles it before checking.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	private Engine() {
	}
}
