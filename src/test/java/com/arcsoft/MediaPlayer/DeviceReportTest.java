/*
 * Exercises the JSON device report. setConfigFile must produce a file in the app's files folder
 * holding app, SDK module and device sections. DeviceInfoReporter must drop the base keys and
 * network type, keep the last value for each key and list modules in the order they were put.
 */
package com.arcsoft.MediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device report that setConfigFile starts. */
@RunWith(RobolectricTestRunner.class)
public class DeviceReportTest {
	private final Context context = RuntimeEnvironment.getApplication();
	// Kept in the app's private folder, out of reach of other apps.
	private final File report = new File(context.getFilesDir(), "jsontext.txt");

	@Before
	public void setUp() {
		Engine.load();
		// Removing the previous report makes awaitReport wait for this test's file rather than an
		// older one.
		report.delete();
	}

	private JSONObject awaitReport() throws Exception {
		Engine.await(report::exists);
		// The file can exist before its text is complete, so a short pause comes before parsing.
		Thread.sleep(100);
		return new JSONObject(new String(Files.readAllBytes(report.toPath())));
	}

	@Test
	public void setConfigFileWritesTheReport() throws Exception {
		File dir = Files.createTempDirectory("modules").toFile();
		File cfg = new File(dir, "plugins.ini");
		new ModuleManager(null, null, new ArrayList<>()).GenerateConfigFile(dir.getPath() + "/", cfg.getPath());
		ArcSeamlessPlayer player = new ArcSeamlessPlayer();
		// setConfigFile starts the report, and awaitReport waits for the file it writes.
		player.setConfigFile(context, cfg.getPath());
		JSONObject json = awaitReport();
		player.release();

		JSONObject app = json.getJSONObject("appinfo");
		assertEquals(context.getPackageName(), app.getString("appname"));
		assertEquals(ArcMediaPlayer.getVersionInfo(), app.getString("ver"));
		JSONObject device = json.getJSONObject("deviceinfo");
		assertEquals(Build.MODEL, device.getString("model"));
		assertEquals("android", device.getJSONObject("OS").getString("type"));
		// The OS version is the release text followed by the SDK level in parentheses.
		assertEquals(Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")", device.getJSONObject("OS").getString("version"));
		JSONObject resolution = device.getJSONObject("resolution");
		assertTrue(Integer.parseInt(resolution.getString("width")) > 0);
		assertTrue(Integer.parseInt(resolution.getString("height")) > 0);
		assertTrue(Integer.parseInt(device.getJSONObject("processor").getString("cores")) > 0);
		// A key that /proc/cpuinfo lacks is reported as an error, not as another line's value.
		String cpuinfo = new String(Files.readAllBytes(new File("/proc/cpuinfo").toPath()));
		String architecture = device.getJSONObject("processor").getString("architecture");
		// The failure message is the architecture string itself; the assert ties the DSP_ERROR
		// prefix to a cpuinfo with no Processor line below its first line.
		assertEquals(architecture, !cpuinfo.contains("\nProcessor"), architecture.startsWith("DSP_ERROR"));
		// Nothing is written to external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "jsontext.txt").exists());
		// The config file names the module folder, whose libraries' versions are reported.
		JSONObject sdk = app.getJSONObject("sdkinfo");
		assertEquals("Brightwave", sdk.getString("licenseeId"));
		assertEquals("player", sdk.getJSONArray("modules").getJSONObject(0).getString("name"));
		assertEquals("sourceparser", sdk.getJSONArray("modules").getJSONObject(1).getString("name"));
	}

	@Test
	public void reporterRules() throws Exception {
		DeviceInfoReporter reporter = new DeviceInfoReporter(context);
		// The two base keys and the network type are not stored at all, so the text dropped must
		// not appear anywhere.
		reporter.putInfo(DeviceInfoReporter.DEVICE_INFO_BASE, "dropped");
		reporter.putInfo(DeviceInfoReporter.APP_INFO_BASE, "dropped");
		reporter.putInfo(DeviceInfoReporter.NETWORK_TYPE, "dropped");
		reporter.putInfo(DeviceInfoReporter.MODULE_PLAYER, "1.2");
		reporter.putInfo(DeviceInfoReporter.MODULE_COMMON, "3.4");
		reporter.putInfo(DeviceInfoReporter.DEVICE_MODEL, "first");
		// A second put under the same key replaces the first.
		reporter.putInfo(DeviceInfoReporter.DEVICE_MODEL, "second");
		reporter.save();
		JSONObject json = awaitReport();
		assertFalse(json.toString().contains("dropped"));
		assertEquals("second", json.getJSONObject("deviceinfo").getString("model"));
		// Modules form an array in put order, and the exact text, key order included, is compared.
		assertEquals("[{\"version\":\"1.2\",\"name\":\"player\"},{\"version\":\"3.4\",\"name\":\"common\"}]",
				json.getJSONObject("appinfo").getJSONObject("sdkinfo").getJSONArray("modules").toString());
	}
}
