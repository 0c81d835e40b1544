/*
 * Drives the display path. A player given a holder over a real Surface starts rendering and
 * survives detaching and reattaching, and a holder over an empty Surface is refused. The EGL
 * helper and the display context follow fixed success and failure rules.
 */
package com.arcsoft.MediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.arcsoft.MediaPlayer.glrender.EglBase;
import com.arcsoft.MediaPlayer.glrender.MDisplayContext;
import com.arcsoft.MediaPlayer.glrender.MRect;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The EGL display context that the engine's renderer creates on setDisplay. */
@RunWith(RobolectricTestRunner.class)
public class DisplayTest {
	@Before
	public void setUp() {
		Engine.load();
	}

	/** The window as a host makes it: a holder over a Surface. */
	private static SurfaceHolder holder(Surface surface) {
		// Only getSurface returns anything of use; the rest are no-ops or return null or an empty
		// Rect.
		return new SurfaceHolder() {
			public void addCallback(Callback callback) {}
			public void removeCallback(Callback callback) {}
			public boolean isCreating() { return false; }
			public void setType(int type) {}
			public void setFixedSize(int width, int height) {}
			public void setSizeFromLayout() {}
			public void setFormat(int format) {}
			public void setKeepScreenOn(boolean screenOn) {}
			public Canvas lockCanvas() { return null; }
			public Canvas lockCanvas(Rect dirty) { return null; }
			public void unlockCanvasAndPost(Canvas canvas) {}
			public Rect getSurfaceFrame() { return new Rect(); }
			public Surface getSurface() { return surface; }
		};
	}

	private static Surface validSurface() {
		// An ImageReader supplies a Surface backed by real 160 by 120 RGBA buffers, two of them.
		return ImageReader.newInstance(160, 120, PixelFormat.RGBA_8888, 2).getSurface();
	}

	@Test
	public void renderingStartsOnTheDisplay() throws Exception {
		ArcSeamlessPlayer player = new ArcSeamlessPlayer();
		List<Integer> infos = new ArrayList<>();
		player.setOnInfoListener((mp, what, extra) -> infos.add(what));
		player.setDisplay(holder(validSurface()));
		player.setDataSource(Engine.SAMPLE);
		player.prepare();
		player.start();
		Engine.await(() -> !infos.isEmpty());
		// 3 is MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, expected as the first info after
		// start.
		assertEquals(3, (int) infos.get(0));
		// Clearing and then reattaching a display during playback must not throw.
		player.setDisplay(null);
		player.setDisplay(holder(validSurface()));
		player.release();
	}

	@Test
	public void anInvalidHolderIsRefused() {
		ArcSeamlessPlayer player = new ArcSeamlessPlayer();
		try {
			// A Surface from the no-argument constructor has no buffer behind it, so setDisplay
			// throws with the fixed message checked below.
			player.setDisplay(holder(new Surface()));
			fail("an invalid holder throws");
		} catch (RuntimeException expected) {
			assertEquals("SurfaceHolder is invalid!!!", expected.getMessage());
		}
		player.release();
	}

	@Test
	public void eglRules() {
		EglBase egl = EglBase.create();
		assertEquals("ReflectiveEgl14", egl.getClass().getSimpleName());
		assertFalse(egl.initialize(null, null));
		// A holder is refused where a Surface is accepted, and resume fails before any successful
		// initialize.
		assertFalse(egl.initialize(holder(validSurface()), null));
		assertFalse(egl.resume(validSurface()));
		assertTrue(egl.initialize(validSurface(), null));
		assertTrue(egl.suspend());
		// A second suspend in a row fails, and resume then succeeds with a new Surface.
		assertFalse(egl.suspend());
		assertTrue(egl.resume(validSurface()));

		// Without a rectangle no context is built.
		assertNull(MDisplayContext.newInstance(null, holder(validSurface())));
		MRect rect = new MRect();
		rect.left = 10;
		rect.top = 20;
		rect.right = 170;
		rect.bottom = 140;
		MDisplayContext context = MDisplayContext.newInstance(rect, holder(validSurface()));
		// Width and height come from the rectangle: 170 - 10 = 160 and 140 - 20 = 120.
		assertEquals(160, context.getWidth());
		assertEquals(120, context.getHeight());
		assertFalse(context.isUseOpenGL());
	}
}
