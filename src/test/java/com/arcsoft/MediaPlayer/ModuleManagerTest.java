/*
 * Checks ModuleManager's module list and the plugin config file it writes. It covers list order
 * and uniqueness, which decoder and parser libraries are added, and the PluginCount header. It
 * also checks absolute Path lines for libraries found in the module folder, and failure when the
 * target folder is missing.
 */
package com.arcsoft.MediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The module list and the plugin config file. */
@RunWith(RobolectricTestRunner.class)
public class ModuleManagerTest {
	private File dir;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("modules").toFile();
		// Plain names: the last fallback on every CPU type.
		new File(dir, "libmv3_h264dec.so").createNewFile();
		new File(dir, "libmv3_mp4.so").createNewFile();
	}

	private static ArrayList<Integer> list(Integer... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	private static int count(String text, String part) {
		// The -1 limit keeps trailing empty pieces, so the piece count minus one equals the number
		// of matches even when the text ends in a match. For example, a[Pluginb[Plugin splits into
		// three pieces, giving 2.
		return text.split(part, -1).length - 1;
	}

	@Test
	public void requiredModulesNameEachLibraryOnce() {
		// With no codecs or parsers asked for, the list holds only the base libraries.
		ArrayList<String> none = new ModuleManager(null, null, null).QueryRequiredModules();
		ArrayList<String> all = new ModuleManager(null, list(ModuleManager.CODEC_SUBTYPE_ALL),
				list(ModuleManager.FILE_PARSER_SUBTYPE_ALL)).QueryRequiredModules();
		// No library name appears twice, even with ALL requested.
		assertEquals(all.size(), new HashSet<>(all).size());
		List<String> tail = all.subList(all.size() - 3, all.size());
		assertEquals("libmv3_platform.so", tail.get(0));
		assertEquals("libmv3_common.so", tail.get(1));
		assertTrue(tail.get(2).startsWith("libmv3_jni"));
		assertTrue(none.contains("libmv3_playerbase.so"));
		assertFalse(none.contains("libmv3_h264dec.so"));
		assertFalse(none.contains("libmv3_mp4.so"));
		// Every decoder (24 libraries) and every parser (12) when ALL is asked for.
		assertEquals(none.size() + 24 + 12, all.size());
		assertTrue(all.containsAll(Arrays.asList("libmv3_HEVCDecoder.so", "libmv3_g726dec.so", "libmv3_flac.so")));
	}

	@Test
	public void configFileHasASectionForEachLibraryFound() throws Exception {
		String modulePath = dir.getPath() + "/";
		String modulesOnly = new String(Files.readAllBytes(write(new ModuleManager(null, null, null))));
		// The section count for the base modules alone, used as the baseline below.
		int modules = count(modulesOnly, "\\[Plugin");
		assertTrue(modulesOnly.startsWith("[Common]\nPluginCount=" + modules + "\n"));

		ModuleManager manager = new ModuleManager(null, list(ModuleManager.CODEC_SUBTYPE_H264, ModuleManager.CODEC_SUBTYPE_AAC),
				list(ModuleManager.FILE_PARSER_SUBTYPE_MP4, ModuleManager.FILE_PARSER_SUBTYPE_FLV));
		String text = new String(Files.readAllBytes(write(manager)));
		// Only the libraries found are counted: h264dec and mp4.
		assertTrue(text.startsWith("[Common]\nPluginCount=" + (modules + 2) + "\n"));
		assertEquals(modules + 2, count(text, "\\[Plugin"));
		// Libraries found in the folder get their absolute file path, while the base libraries
		// below get the module path plus the name.
		assertTrue(text.contains("Path=" + new File(dir, "libmv3_h264dec.so").getAbsolutePath() + "\n"));
		assertTrue(text.contains("Path=" + new File(dir, "libmv3_mp4.so").getAbsolutePath() + "\n"));
		assertTrue(text.contains("Path=" + modulePath + "libmv3_playerbase.so\n"));
		// Requested codec and parser libraries with no file in the folder leave no trace in the
		// text.
		assertFalse(text.contains("aachev2dec"));
		assertFalse(text.contains("libmv3_flv"));

		// The default text has the same modules + 2 sections as the file just written for this
		// folder.
		String defaults = ModuleManager.GenerateDefaultConfigFile(modulePath);
		assertTrue(defaults.startsWith("[Common]\nPluginCount=" + (modules + 2) + "\n"));
		assertEquals(modules + 2, count(defaults, "\\[Plugin"));
		// Writing into a folder that does not exist reports false rather than throwing.
		assertFalse(manager.GenerateConfigFile(modulePath, new File(dir, "no/such/plugins.ini").getPath()));
	}

	private java.nio.file.Path write(ModuleManager manager) {
		File cfg = new File(dir, "plugins.ini");
		// Deleting first means the assertions read this call's output, not the previous call's.
		cfg.delete();
		assertTrue(manager.GenerateConfigFile(dir.getPath() + "/", cfg.getPath()));
		return cfg.toPath();
	}
}
