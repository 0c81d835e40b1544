/*
 * Gathers app, system, CPU, screen and network facts as key/value items keyed by
 * DeviceInfoReporter constants. getDeviceInfo builds them on the calling thread into the instance
 * list infoItems and returns that list. report builds a fresh list on a new thread, adds library
 * version items when a config file path was given, and passes every item to a DeviceInfoReporter
 * before calling save. getSystemInfo draws on getCpuInfo, which parses /proc/cpuinfo text through
 * getCpuStringField, and on getRuntimeInfo and getScreenSize. Without a Context the app and
 * network items are left out, the device id is "unknow" and the resolution is 0 by 0.
 */
package com.arcsoft.MediaPlayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;

class DeviceInfoCollector {

	/**
	 * One reported pair: key is a DeviceInfoReporter constant, and a null value is replaced by the
	 * empty string, so an item's value is never null.
	 */
	class InfoItem {
		int key;
		Object value;

		public InfoItem(int key, Object value) {
			this.key = key;
			this.value = (value == null) ? "" : value;
		}
	}

	/**
	 * One row of chipTable: five /proc/cpuinfo identification fields kept as text, plus the chip
	 * name and vendor label returned when findChipProfile matches all five.
	 */
	class ChipProfile {

		String implementer;
		String architecture;
		String variant;
		String part;
		String revision;
		String chipName;
		String vendor;

		public ChipProfile(String implementer, String architecture,
				String variant, String part, String revision, String chipName,
				String vendor) {

			this.implementer = implementer;
			this.architecture = architecture;
			this.variant = variant;
			this.part = part;
			this.revision = revision;
			this.chipName = chipName;
			this.vendor = vendor;

		}
	}

	private Context context = null;
	private String configFile = null;
	/**
	 * Raw list of InfoItem objects owned by this instance; getDeviceInfo clears and refills it on
	 * every call.
	 */
	private List infoItems = new ArrayList();
	/**
	 * Scanned in order by findChipProfile, so when rows share all five fields only the first can
	 * be returned; for example implementer 0x51, architecture 7, variant 0x0, part 0x04d, revision
	 * 2 appears in two rows.
	 */
	ChipProfile[] chipTable = {
			new ChipProfile("0x41", "7", "0x0", "0xc05", "1", "MSM7225",
					"QualComm"),
			new ChipProfile("0x41", "6", "0x1", "0xb36", "5", "MSM7227",
					"QualComm"),
			new ChipProfile("0x51", "7", "0x0", "0x00f", "2", "QSD8250",
					"QualComm"),
			new ChipProfile("0x51", "7", "0x1", "0x00f", "2", "MSM8255",
					"QualComm"),
			new ChipProfile("0x51", "7", "0x0", "0x02d", "2", "MSM8260",
					"QualComm"),
			new ChipProfile("0x51", "7", "0x0", "0x02d", "4", "MSM8660",
					"QualComm"),
			new ChipProfile("0x51", "7", "0x1", "0x04d", "0", "MSM8960",
					"QualComm"),
			new ChipProfile("0x51", "7", "0x0", "0x04d", "2", "MSM8960",
					"QualComm"),
			new ChipProfile("0x51", "7", "0x2", "0x04d", "0", "MSM8960T",
					"QualComm"),
			new ChipProfile("0x51", "7", "0x0", "0x06f", "0", "APQ8064",
					"QualComm"),
			new ChipProfile("0x51", "7", "0x0", "0x06f", "1", "APQ8064",
					"QualComm"),
			new ChipProfile("0x51", "7", "0x0", "0x06f", "2", "APQ8064",
					"QualComm"),
			new ChipProfile("0x51", "7", "0x1", "0x06f", "0", "APQ8064T",
					"QualComm"),
			new ChipProfile("0x51", "7", "0x2", "0x06f", "0", "MSM8974",
					"QualComm"),
			new ChipProfile("0x51", "7", "0x2", "0x06f", "1", "MSM8974PRO",
					"QualComm"),
			new ChipProfile("0x51", "7", "0x0", "0x04d", "2", "MSM8260A",
					"QualComm"),
			new ChipProfile("0x41", "7", "0x0", "0xc05", "1", "MSM8625",
					"QualComm"),
			new ChipProfile("0x41", "7", "0x0", "0xd03", "0", "MSM8916",
					"QualComm"),
			new ChipProfile("0x41", "7", "0x1", "0xc09", "2", "OMAP4430", "TI"),
			new ChipProfile("0x41", "7", "0x1", "0xc09", "3", "OMAP4430", "TI"),
			new ChipProfile("0x41", "7", "0x2", "0xc09", "10", "OMAP4630", "TI"),

			new ChipProfile("0x41", "7", "0x1", "0xc09", "0", "TEGRA2",
					"NVIDIA"),
			new ChipProfile("0x41", "7", "0x2", "0xc09", "9", "TEGRA3",
					"NVIDIA"),

			new ChipProfile("0x41", "7", "0x0", "0xc07", "3", "MT6572", "MTK"),
			new ChipProfile("0x41", "7", "0x0", "0xd03", "2", "MT6732", "MTK"),

			new ChipProfile("0x41", "7", "0x3", "0xc09", "0", "Exyons4412",
					"SamSung"),
			new ChipProfile("0x41", "7", "0x0", "0xc07", "2", "Exyons5410",
					"SamSung"),
			new ChipProfile("0x41", "7", "0x2", "0xc08", "2", "S5PC110",
					"SamSung"),
			new ChipProfile("0x41", "7", "0x2", "0xc09", "1", "S5PC210",
					"SamSung"),

			new ChipProfile("0x41", "7", "0x3", "0xc09", "0", "AMLOGIC_M6",
					"Amlogic"),

			new ChipProfile("0x41", "7", "0x0", "0xc07", "4",
					"ALLWINNER_A20", "AllWinner")

	};

	/**
	 * Returns 0 at once without waiting for the background work, so the caller cannot tell whether
	 * the save happened.
	 */
	public int report() {
		Thread t = new Thread() {
			public void run() {
				// A list of its own, so the list that getDeviceInfo hands out is not changed
				// under its caller.
				List items = new ArrayList();
				items.addAll(getAppInfo());
				items.addAll(getSystemInfo());
				// Library version items are added only when the two-argument constructor was given
				// a non-null path.
				if (null != configFile)
					items.addAll(getPlayerLibInfo(configFile));
				try {
					DeviceInfoReporter infoReport = new DeviceInfoReporter(context);
					// The cast is needed because the list is raw; each element added above is an
					// InfoItem.
					for (InfoItem item : (List<InfoItem>) items) {
						infoReport.putInfo(item.key, item.value);
					}
					// Reached only after every item was put; a JSONException from any putInfo
					// skips the save and is only printed.
					infoReport.save();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
		return 0;
	}

	/**
	 * configFile is the path whose first "Path" line getPlayerLibInfo reads when report runs.
	 */
	public DeviceInfoCollector(Context pContext, String s) {
		context = pContext;
		configFile = s;
	}

	/**
	 * With no config file, report sends the app and system items only.
	 */
	public DeviceInfoCollector(Context pContext) {
		context = pContext;
	}

	/**
	 * Returns the shared list itself, not a copy; a later call clears and refills it under the
	 * caller.
	 */
	public List getDeviceInfo() {
		try {
			// Clearing first stops items of an earlier call from piling up; if a later step
			// throws, the list keeps only what was added before the exception.
			infoItems.clear();
			infoItems.addAll(getAppInfo());
			infoItems.addAll(getSystemInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infoItems;
	}

	/**
	 * Yields package name, version name and ArcMediaPlayer.getVersionInfo, in that order; if the
	 * package lookup fails, only the version item is left out.
	 */
	private List getAppInfo() {
		List result = new ArrayList();
		if (null != context) {
			String packName = context.getPackageName();
			result.add(new InfoItem(DeviceInfoReporter.APP_NAME, packName));

			PackageManager pm = context.getPackageManager();
			PackageInfo pkgInfo;
			try {
				pkgInfo = pm.getPackageInfo(packName, 0);
				String versionName = "";
				// versionName can itself be null, which InfoItem turns into an empty string.
				if (null != pkgInfo) {
					versionName = pkgInfo.versionName;
				}
				result.add(new InfoItem(DeviceInfoReporter.APP_VERSION, versionName));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			result.add(new InfoItem(DeviceInfoReporter.SDK_VERSION,
					ArcMediaPlayer.getVersionInfo()));
		}
		return result;
	}

	@SuppressLint("NewApi")
	private List getSystemInfo() {
		// Items are added in this order: device id, model, CPU items, runtime items, width,
		// height, then network type.
		List result = new ArrayList();

		String deviceID = "unknow";
		// get device id
		if (null != context)
			deviceID = android.provider.Settings.Secure.getString(
					context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);

		result.add(new InfoItem(DeviceInfoReporter.DEVICE_UDID, deviceID));

		result.add(new InfoItem(DeviceInfoReporter.DEVICE_MODEL, Build.MODEL));
		result.addAll(getCpuInfo());
		result.addAll(getRuntimeInfo());
		Point point;
		// getScreenSize needs the Context to reach the window service, so the zero point stands in
		// when there is none.
		if (context != null)
			point = getScreenSize();
		else
			point = new Point(0, 0);
		result.add(new InfoItem(DeviceInfoReporter.RESOLUTION_WIDTH, point.x));
		result.add(new InfoItem(DeviceInfoReporter.RESOLUTION_HEIGHT, point.y));

		// Any exception in this block only drops the network item; everything already in result is
		// still returned.
		try {
			if (null != context) {
				InfoItem iItem = null;
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = manager.getActiveNetworkInfo();
				// Wi-Fi is checked first; a mobile link is graded by subtype; no active network,
				// or one of any other type such as Ethernet, is reported as "Disconnected".
				if (networkInfo != null
						&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					iItem = new InfoItem(DeviceInfoReporter.NETWORK_TYPE, "WIFI");
				} else if (networkInfo != null
						&& networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					// Subtypes not listed below fall to default and are reported as "Unknown".
					switch (networkInfo.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						iItem = new InfoItem(DeviceInfoReporter.NETWORK_TYPE, "2G");
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA:
						iItem = new InfoItem(DeviceInfoReporter.NETWORK_TYPE, "2G");
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						iItem = new InfoItem(DeviceInfoReporter.NETWORK_TYPE, "2G");
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						iItem = new InfoItem(DeviceInfoReporter.NETWORK_TYPE, "3G");
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						iItem = new InfoItem(DeviceInfoReporter.NETWORK_TYPE, "3G");
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						iItem = new InfoItem(DeviceInfoReporter.NETWORK_TYPE, "3G");
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
						iItem = new InfoItem(DeviceInfoReporter.NETWORK_TYPE, "2G");
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						iItem = new InfoItem(DeviceInfoReporter.NETWORK_TYPE, "3G");
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA:
						iItem = new InfoItem(DeviceInfoReporter.NETWORK_TYPE, "3G");
						break;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						iItem = new InfoItem(DeviceInfoReporter.NETWORK_TYPE, "3G");
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						iItem = new InfoItem(DeviceInfoReporter.NETWORK_TYPE, "4G");
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						iItem = new InfoItem(DeviceInfoReporter.NETWORK_TYPE, "3G");
						break;
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						iItem = new InfoItem(DeviceInfoReporter.NETWORK_TYPE, "3G");
						break;
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						iItem = new InfoItem(DeviceInfoReporter.NETWORK_TYPE, "3G");
						break;
					case TelephonyManager.NETWORK_TYPE_IDEN:
						iItem = new InfoItem(DeviceInfoReporter.NETWORK_TYPE, "2G");
						break;
					default:
						iItem = new InfoItem(DeviceInfoReporter.NETWORK_TYPE,
								"Unknown");
						break;
					}
				} else {
					iItem = new InfoItem(DeviceInfoReporter.NETWORK_TYPE,
							"Disconnected");
				}
				result.add(iItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@SuppressLint("NewApi")
	private List getCpuInfo() {

		String scpuinfo = "";
		List result = new ArrayList();

		scpuinfo = readCpuInfo();

		// An unreadable or empty /proc/cpuinfo gives an empty list; otherwise four items follow.
		if (null == scpuinfo || scpuinfo.length() <= 0)
			return result;

		// A field missing from the text comes back as a DSP_ERROR message and is reported as it
		// is.
		String model = getCpuStringField(scpuinfo, "Processor");
		result.add(new InfoItem(DeviceInfoReporter.PROCESSOR_ARCHITECTURE, model));
		String features = getCpuStringField(scpuinfo, "Features");
		result.add(new InfoItem(DeviceInfoReporter.PROCESSOR_FEATURES, String
				.valueOf(features)));

		// Counted from /sys rather than from the cpuinfo text.
		int cpuCount = getCpuCount();
		result.add(new InfoItem(DeviceInfoReporter.PROCESSOR_CORES, String
				.valueOf(cpuCount)));

		// get chip information
		String implementer = getCpuStringField(scpuinfo, "CPU implementer");
		String architecture = getCpuStringField(scpuinfo, "CPU architecture");
		String partInfo = getCpuStringField(scpuinfo, "CPU part");
		String variant = getCpuStringField(scpuinfo, "CPU variant");
		String rev = getCpuStringField(scpuinfo, "CPU revision");
		String modelInfo = getCpuStringField(scpuinfo, "Hardware");
		// Example: implementer 0x41, architecture 7, variant 0x0, part 0xd03 and revision 0 give
		// "0x41, 7, 0x0, 0xd03, 0, " followed by the Hardware value.
		String chipInfo = implementer + ", " + architecture + ", " + variant
				+ ", " + partInfo + ", " + rev + ", " + modelInfo;

		result.add(new InfoItem(DeviceInfoReporter.PROCESSOR_EXTRA_INFO, chipInfo));
		return result;
	}

	private List getRuntimeInfo() {
		List result = new ArrayList();
		result.add(new InfoItem(DeviceInfoReporter.OS_TYPE, "android"));
		// Example: release 4.4 with SDK string 19 gives "4.4(19)".
		String version = Build.VERSION.RELEASE + "(" + Build.VERSION.SDK + ")";
		result.add(new InfoItem(DeviceInfoReporter.OS_VERSION, version));

		String vmVersion = System.getProperty("java.vm.version");
		// java.vm.version can be absent, in which case "unknow" is sent.
		String vmVersionText = (null != vmVersion) ? vmVersion : "unknow";
		result.add(new InfoItem(DeviceInfoReporter.OS_EXTRA_FEATURE,
				vmVersionText));

		return result;
	}

	/**
	 * Always starts with the licensee item; if the config file cannot be opened, that item alone
	 * is returned.
	 */
	private List getPlayerLibInfo(String fileName) {
		List result = new ArrayList();

		result.add(new InfoItem(DeviceInfoReporter.LICENSEE_ID, "Brightwave"));

		BufferedReader bufferin = null;
		try {
			bufferin = new BufferedReader(new FileReader(new File(fileName)));
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			return result;
		}

		try {
			String libLine = null;
			while (null != (libLine = bufferin.readLine())) {
				if (libLine.startsWith("Path")) {
					String info = "";
					String libpath = "";
					// Skips the four letters of "Path" plus one separator and cuts at the last
					// slash, so "Path=/data/lib/x.so" gives "/data/lib"; a line with no slash past
					// that point makes substring throw, and that exception is not caught here.
					libpath = libLine.substring(5, libLine.lastIndexOf("/"));
					// getSdkVersion returns null when the library file does not exist, which
					// InfoItem stores as an empty string.
					info = getSdkVersion(libpath + "/libmv3_playerbase.so");
					result.add(new InfoItem(
							DeviceInfoReporter.MODULE_PLAYER, info));
					info = getSdkVersion(libpath + "/libmv3_sourceparser.so");
					result.add(new InfoItem(
							DeviceInfoReporter.MODULE_SOURCEPARSER, info));
					// Only the first "Path" line is used.
					break;
				}
			}
		} catch (IOException e3) {
			e3.printStackTrace();
		} finally {
			try {
				// Closed in finally, so the reader is released after both a normal scan and an
				// IOException.
				bufferin.close();
			} catch (IOException e4) {
				e4.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns null when the file does not exist and the empty string when the marker is never
	 * found.
	 */
	private String getSdkVersion(String path) {

		// Compared byte by byte against the file; a mismatch consumes the byte it failed on, and
		// the scan goes on from the byte after it.
		byte[] versionKey = { 'A', 'M', 'M', 'F', '_', 'S', 'O', '_', 'V', 'E', 'R',
				'S', 'I', 'O', 'N' };
		int keyLen = versionKey.length;
		String sResult = "";
		int i = 0;

		File file = new File(path);
		if (!file.exists()) {
			return null;
		}

		FileInputStream fis = null;
		byte[] fileBytes;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// The buffer is sized to the whole file, whose length is cast to int.
		fileBytes = new byte[(int) file.length()];
		try {
			fis.read(fileBytes);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			fis.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		int idx = 0;
		while (idx < file.length()) {
			i = 0;
			while (i < keyLen) {
				if (fileBytes[idx++] == versionKey[i])
					i++;
				else
					break;
			}

			if (i == keyLen) {
				System.out.println("Find the sdk version");
				idx++;
				sResult += (fileBytes[idx] - '0') + ".";
				idx = idx + 2;
				sResult += (fileBytes[idx] - '0') + ".";
				idx = idx + 2;
				sResult += (fileBytes[idx] - '0') + ".";
				idx++;
				do {
					if ('v' != fileBytes[++idx]) {
						sResult += (fileBytes[idx] - '0');
					}
				} while ('v' != fileBytes[idx]);
				break;
			}
		}

		return sResult;
	}

	/**
	 * Each line gets a trailing newline so that the last field is also ended by "\n", which the
	 * field parsers search for; on an IOException it logs and returns whatever was read so far,
	 * possibly empty.
	 */
	private String readCpuInfo() {
		String cpuinfo = "";
		String filePath = "/proc/cpuinfo";
		String line = "";
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader localBufferedReader = new BufferedReader(fr);
			while ((line = localBufferedReader.readLine()) != null) {
				cpuinfo += line + "\n";
			}
			localBufferedReader.close();
		} catch (IOException e) {
			Log.e("ArcDSPInfo", "GetCpuInfoContent Failed");
		}

		return cpuinfo;
	}

	/**
	 * Turns a field into an int: text containing 0x is read as hex after its first two characters,
	 * all-digit text as decimal, anything else by its first character if that is a digit and 0
	 * otherwise; "0x41" gives 65, "7" gives 7, "7 (v7l)" gives 7.
	 */
	private int parseCpuIntField(String scpuinfo, String key) {
		int result = -1;
		int idx = 0;
		String part = "";
		int idx2 = 0;
		String val = "";

		// Searching for "\n" + key finds the key only at the start of a line after the first line,
		// so a key on the very first line is not matched, and a key not found stays -1.
		idx2 = scpuinfo.indexOf("\n" + key);
		if (idx2 < 0)
			return result;
		idx = scpuinfo.indexOf(":", idx2);
		// The value runs from just after the colon to the end of that line, trimmed.
		part = scpuinfo.substring(idx + 1, scpuinfo.indexOf("\n", idx)).trim();
		if (part != null && part.length() > 0) {
			if (part.contains("0x") || part.contains("0X"))
				result = Integer.parseInt(part.substring(2), 16);
			else if (part.matches("[0-9]+"))
				result = Integer.parseInt(part);
			else {
				val = part.substring(0, 1);
				if (val.matches("[0-9]+"))
					result = Integer.parseInt(val);
				else
					result = 0;
			}
		}
		return result;

	}

	/**
	 * Returns the trimmed text after the colon of the first line starting with key; when the text
	 * repeats a block per core, the first block's value wins.
	 */
	private String getCpuStringField(String scpuinfo, String key) {
		String val = "";
		String part = "";
		int idx = 0;
		int idx2 = 0;
		// A missing key, or invalid substring bounds caught as an exception, gives an error text
		// prefixed with "DSP_ERROR" instead of a value.
		try {
			idx2 = scpuinfo.indexOf("\n" + key);
			if (idx2 < 0)
				return "DSP_ERROR" + key + " not found";
			idx = scpuinfo.indexOf(":", idx2);
			part = scpuinfo.substring(idx + 1, scpuinfo.indexOf("\n", idx))
					.trim();
			val = part;
		} catch (Exception e) {
			e.printStackTrace();
			val = "DSP_ERROR" + e.getMessage();
		}
		return val;
	}

	/**
	 * Counts names that are exactly "cpu" plus one digit, so cpu0 to cpu9 count while cpu10 and
	 * cpufreq do not; if listFiles returns null, reading its length throws and the catch yields 1.
	 */
	private int getCpuCount() {
		final class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				// Check if filename is "cpu", followed by a single digit number
				if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				}
				return false;
			}
		}

		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());

			return files.length;
		} catch (Exception e) {
			// Return 1 if exception
			return 1;
		}
	}

	/**
	 * Returns the first row equal to all five arguments ignoring case, or null when none matches
	 * or any argument is null; the arguments must be the raw text forms such as "0x51" and
	 * "0x04d", not parsed numbers.
	 */
	private ChipProfile findChipProfile(String sImpl, String sArch,
			String sVar, String sPart, String sRev) {
		if (sImpl == null || sArch == null || sVar == null || sPart == null
				|| sRev == null)
			return null;

		for (ChipProfile oCp : chipTable) {
			if (oCp.implementer.equalsIgnoreCase(sImpl)
					&& oCp.architecture.equalsIgnoreCase(sArch)
					&& oCp.variant.equalsIgnoreCase(sVar)
					&& oCp.part.equalsIgnoreCase(sPart)
					&& oCp.revision.equalsIgnoreCase(sRev)) {
				return oCp;
			}
		}

		return null;
	}

	/**
	 * Width starts as the metrics width and height is taken by API level: metrics height below 13,
	 * getRealHeight at 13, getRawHeight from 14 up to 16, and getRealSize from 17 on, which
	 * replaces the width too; a failed reflective call leaves the height at 0.
	 */
	private Point getScreenSize() {

		int sdkVersion = Build.VERSION.SDK_INT;
		Point size = new Point();

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager winMgr = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = winMgr.getDefaultDisplay();
		d.getMetrics(dm);

		// Assign the screen width
		size.x = dm.widthPixels;

		// get the display orientation
		int orientation = d.getRotation();

		// get the screen height
		if (sdkVersion < 13) { // < 3.2
			size.y = dm.heightPixels;
		} else if (sdkVersion == 13) { // 3.2
			try {

				java.lang.reflect.Method getRealHeight = d.getClass().getMethod(
						"getRealHeight");
				size.y = (Integer) getRealHeight.invoke(d);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) { // <
																		// 4.2
			try {

				java.lang.reflect.Method getRawHeight = d.getClass()
						.getMethod("getRawHeight");

				size.y = (Integer) getRawHeight.invoke(d);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else { // >= 4.2
			Point realSize = new Point();
			try {
				java.lang.reflect.Method getRealSize = d.getClass().getMethod(
						"getRealSize", Point.class);
				getRealSize.invoke(d, realSize);
				size.x = realSize.x;
				size.y = realSize.y;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// swap the width and height if the display isn't along the natural
		// orientation
		if (orientation == Surface.ROTATION_90
				|| orientation == Surface.ROTATION_270) {
			int tmp = size.x;
			size.x = size.y;
			size.y = tmp;
		}

		return size;
	}
}
