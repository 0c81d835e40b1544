/*
 * Gathers device and app details into one nested JSON document and writes it as text to a file in
 * the app's private storage. A caller builds the reporter, calls putInfo once for each value, then
 * calls save. putInfo sends each integer key to putDeviceInfo or putAppInfo by its numeric range.
 * Those place the value's text under "deviceinfo" or "appinfo", and build sub-objects such as
 * "processor", "OS", "resolution" and "sdkinfo" on first use through getOrCreateObject and
 * getOrCreateArray. save turns the whole root into a string and hands it to writeToFile, which
 * replaces the file.
 */
package com.arcsoft.MediaPlayer;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Collects device and application info into a JSON document and writes it to a file.
 */
class DeviceInfoReporter
{
	/** DataType constants */
    // Value type define
	public static final int    TYPE_NULL          = 0;
	/**
	 * Type codes read only by putTypedValue; TYPE_NULL and any other code reach its default
	 * branch.
	 */
	public static final int    TYPE_INT           = 1;
	public static final int    TYPE_LONG          = 2;
	public static final int    TYPE_FLOAT         = 3;
	public static final int    TYPE_DOUBLE        = 4;
	public static final int    TYPE_STRING        = 5;
	public static final int    TYPE_BOOLEAN       = 6;
	
	// Key define
	public static final int    DEVICE_INFO_BASE      = 0x1000;
	public static final int    APP_INFO_BASE         = 0x2000;
	public static final int	   MISC_BASE             = 0x3000;
	
	public static final int	   DEVICE_UDID           = DEVICE_INFO_BASE + 1;
	public static final int	   DEVICE_MODEL          = DEVICE_INFO_BASE + 2;
	public static final int	   PROCESSOR_ARCHITECTURE= DEVICE_INFO_BASE + 3;
	public static final int	   PROCESSOR_FEATURES    = DEVICE_INFO_BASE + 4;
	public static final int	   PROCESSOR_CORES       = DEVICE_INFO_BASE + 5;
	public static final int	   PROCESSOR_EXTRA_INFO  = DEVICE_INFO_BASE + 6;
	public static final int	   PROCESSOR_VENDOR      = DEVICE_INFO_BASE + 7;
	public static final int	   PROCESSOR_MODEL       = DEVICE_INFO_BASE + 8;
	public static final int	   OS_TYPE               = DEVICE_INFO_BASE + 9;
	public static final int	   OS_VERSION            = DEVICE_INFO_BASE + 10;
	public static final int	   OS_EXTRA_FEATURE      = DEVICE_INFO_BASE + 11;
	public static final int	   RESOLUTION_WIDTH      = DEVICE_INFO_BASE + 12;
	public static final int	   RESOLUTION_HEIGHT     = DEVICE_INFO_BASE + 13;
	                       	     
	public static final int    APP_NAME              = APP_INFO_BASE + 1;
	public static final int    APP_VERSION           = APP_INFO_BASE + 2;
	public static final int	   LICENSEE_ID           = APP_INFO_BASE + 3;
	public static final int	   MODULE_PLATFORM       = APP_INFO_BASE + 4;
	public static final int	   MODULE_PLAYER         = APP_INFO_BASE + 5;
	public static final int	   MODULE_COMMON         = APP_INFO_BASE + 6;
	public static final int	   MODULE_ASME           = APP_INFO_BASE + 7;
	public static final int    MODULE_MPPLAT         = APP_INFO_BASE + 8;
	public static final int    MODULE_SOURCEPARSER   = APP_INFO_BASE + 9;
	public static final int    SDK_VERSION           = APP_INFO_BASE + 10;
	
	/**
	 * Equals 0x3005, and putInfo has no branch for keys at or above MISC_BASE, so this key stores
	 * nothing and returns 0.
	 */
	public static final int	   NETWORK_TYPE          = MISC_BASE + 5;
	
	// Saved json key
	private static final String DEVICE_INFO_KEY      = "deviceinfo";
	private static final String UDID_KEY             = "udid";
	private static final String MODEL_KEY            = "model";
	private static final String PROCESSOR_KEY        = "processor";
	private static final String ARCHITECTURE_KEY     = "architecture";
	private static final String FEATURES_KEY         = "features";
	private static final String CORES_KEY            = "cores";
	private static final String EXTRA_INFO_KEY       = "extrainfo";
	private static final String VENDOR_KEY           = "vendor";
	/**
	 * Has the same text as MODEL_KEY but is written inside the "processor" object, so it never
	 * overwrites the top-level "model".
	 */
	private static final String PROCESSOR_MODEL_KEY  = "model";
	private static final String OS_KEY               = "OS";
	private static final String TYPE_KEY             = "type";
	private static final String VERSION_KEY          = "version";
	private static final String EXTRA_FEATURE_KEY    = "extraFeature";
	private static final String RESOLUTION_KEY       = "resolution";
	private static final String WIDTH_KEY            = "width";
	private static final String HEIGHT_KEY           = "height";
	
	private static final String APP_INFO_KEY         = "appinfo";
	private static final String APP_NAME_KEY         = "appname";
	private static final String APP_VERSION_KEY      = "appver";
	private static final String SDK_INFO_KEY         = "sdkinfo";
	private static final String LICENSEE_ID_KEY      = "licenseeId";
	/**
	 * SDK_VERSION writes "ver" straight onto appinfo, while each module entry uses "version"
	 * inside the modules array.
	 */
	private static final String VER_KEY              = "ver";
	private static final String MODULES_KEY          = "modules";
	private static final String NAME_KEY             = "name";
	private static final String PLATFORM_MODULE_NAME = "platform";
	private static final String PLAYER_MODULE_NAME   = "player";
	private static final String COMMON_MODULE_NAME   = "common";
	private static final String MPPLAT_MODULE_NAME   = "mpplat";
	private static final String SOURCEPARSER_MODULE_NAME = "sourceparser";

	// member
	private Context m_Context = null;
	/**
	 * The device and app objects below are the same instances held inside this root, so writes
	 * through them appear in what save serialises.
	 */
	private JSONObject m_JsonRoot = null;
	private JSONObject m_JsonDeviceInfo = null;
	private JSONObject m_JsonAppInfo = null;

	/**
	 * Builds the root JSON document with empty "appinfo" and "deviceinfo" objects already
	 * attached. The context gives the app's private folder that save writes to.
	 */
	public DeviceInfoReporter(Context context) throws JSONException
	{
		m_Context = context;
		m_JsonRoot = new JSONObject();
		
		m_JsonAppInfo = new JSONObject();
		if(null != m_JsonAppInfo)
		{
			// Because both objects are attached here, the saved text contains "appinfo" and
			// "deviceinfo" even when no value was put under them.
			m_JsonRoot.put(APP_INFO_KEY, m_JsonAppInfo);
		}
		
		m_JsonDeviceInfo = new JSONObject();
		if(null != m_JsonDeviceInfo)
		{
			m_JsonRoot.put(DEVICE_INFO_KEY, m_JsonDeviceInfo);
		}
	}

	/**
	 * Returns 0 for keys outside both ranges and for keys no case handles; it returns -1 only when
	 * a nested lookup yields null. For example, putInfo(RESOLUTION_WIDTH, 1920) has key 0x100C,
	 * which lies in the device range, so it ends up as deviceinfo.resolution.width = "1920". For
	 * every handled key, value.toString() is called, so a null value throws NullPointerException.
	 */
	public int putInfo(int key, Object value) throws JSONException
	{
		if(null == m_JsonRoot)
		{
			m_JsonRoot = new JSONObject();
		}
		
		int ret = 0;
		
		// Device keys are 0x1001 to 0x1FFF and app keys are 0x2001 to 0x2FFF.
		if (key > DEVICE_INFO_BASE && key < APP_INFO_BASE)
		{
			ret = putDeviceInfo(key, value);
		}
		else if (key > APP_INFO_BASE && key < MISC_BASE)
		{
			ret = putAppInfo(key, value);
		}
		
		return ret;
	}

	/**
	 * Returns 0 whenever a root exists, even if the write failed, because writeToFile only logs
	 * its errors.
	 */
	public int save()
	{
		if (null == m_JsonRoot)
		{
			return -1;
		}
		
		String info = m_JsonRoot.toString();
		
		writeToFile(info);
		
		return 0;
	}

	/**
	 * udid and model go directly on deviceinfo. Six keys share the "processor" object, three share
	 * "OS", and two share "resolution". Every put replaces the same key, so a repeated key keeps
	 * its last value, and every value is stored as text: cores 4 becomes "4".
	 */
	private int putDeviceInfo(int key, Object value) throws JSONException
	{
		if (m_JsonDeviceInfo == null)
		{
			m_JsonDeviceInfo = new JSONObject();
			if (null != m_JsonDeviceInfo)
			{
				m_JsonRoot.put(DEVICE_INFO_KEY, m_JsonDeviceInfo);
			}
		}
		
		JSONObject procJsonObject = null;
		JSONObject OSJsonObject = null;
		JSONObject resJsonObject = null;

		switch (key)
		{
			case DEVICE_UDID:
				m_JsonDeviceInfo.put(UDID_KEY, value.toString());
				break;
			case DEVICE_MODEL:
				m_JsonDeviceInfo.put(MODEL_KEY, value.toString());
				break;
			case PROCESSOR_ARCHITECTURE:
				// The first processor key creates "processor" and later keys reuse it, so all six
				// fields end up in one object.
				procJsonObject = getOrCreateObject(m_JsonDeviceInfo, PROCESSOR_KEY);
				if (null == procJsonObject)
				{
					return -1;
				}
				
				procJsonObject.put(ARCHITECTURE_KEY, value.toString());
				break;
			case PROCESSOR_FEATURES:
				procJsonObject = getOrCreateObject(m_JsonDeviceInfo, PROCESSOR_KEY);
				if (null == procJsonObject)
				{
					return -1;
				}
				
				procJsonObject.put(FEATURES_KEY, value.toString());
				break;
			case PROCESSOR_CORES:
				procJsonObject = getOrCreateObject(m_JsonDeviceInfo, PROCESSOR_KEY);
				if (null == procJsonObject)
				{
					return -1;
				}
				
				procJsonObject.put(CORES_KEY, value.toString());
				break;
			case PROCESSOR_EXTRA_INFO:
				procJsonObject = getOrCreateObject(m_JsonDeviceInfo, PROCESSOR_KEY);
				if (null == procJsonObject)
				{
					return -1;
				}
				
				procJsonObject.put(EXTRA_INFO_KEY, value.toString());
				break;
			case PROCESSOR_VENDOR:
				procJsonObject = getOrCreateObject(m_JsonDeviceInfo, PROCESSOR_KEY);
				if (null == procJsonObject)
				{
					return -1;
				}
				
				procJsonObject.put(VENDOR_KEY, value.toString());
				break;
			case PROCESSOR_MODEL:
				procJsonObject = getOrCreateObject(m_JsonDeviceInfo, PROCESSOR_KEY);
				if (null == procJsonObject)
				{
					return -1;
				}
				
				procJsonObject.put(PROCESSOR_MODEL_KEY, value.toString());
				break;
			case OS_TYPE:
				OSJsonObject = getOrCreateObject(m_JsonDeviceInfo, OS_KEY);
				if (null == OSJsonObject)
				{
					return -1;
				}
				
				OSJsonObject.put(TYPE_KEY, value.toString());
				break;
			case OS_VERSION:
				OSJsonObject = getOrCreateObject(m_JsonDeviceInfo, OS_KEY);
				if (null == OSJsonObject)
				{
					return -1;
				}
				
				OSJsonObject.put(VERSION_KEY, value.toString());
				break;
			case OS_EXTRA_FEATURE:
				OSJsonObject = getOrCreateObject(m_JsonDeviceInfo, OS_KEY);
				if (null == OSJsonObject)
				{
					return -1;
				}
				
				OSJsonObject.put(EXTRA_FEATURE_KEY, value.toString());
				break;
			case RESOLUTION_WIDTH:
				resJsonObject = getOrCreateObject(m_JsonDeviceInfo, RESOLUTION_KEY);
				if (null == resJsonObject)
				{
					return -1;
				}
				resJsonObject.put(WIDTH_KEY, value.toString());
				break;
			case RESOLUTION_HEIGHT:
				resJsonObject = getOrCreateObject(m_JsonDeviceInfo, RESOLUTION_KEY);
				if (null == resJsonObject)
				{
					return -1;
				}
				resJsonObject.put(HEIGHT_KEY, value.toString());
				break;
			// Other device-range keys, for example DEVICE_INFO_BASE + 14, store nothing and still
			// return 0.
			default:
				break;
		}
		
		return 0;
	}

	/**
	 * appname, appver and ver go directly on appinfo, and licenseeId goes in the "sdkinfo" object.
	 * Each module key appends {"version": text, "name": module} to sdkinfo.modules instead of
	 * replacing an entry, so putting MODULE_PLAYER twice leaves two player entries.
	 */
	private int putAppInfo(int key, Object value) throws JSONException
	{
		if (m_JsonAppInfo == null)
		{
			m_JsonAppInfo = new JSONObject();
			if (null != m_JsonAppInfo)
			{
				m_JsonRoot.put(APP_INFO_KEY, m_JsonAppInfo);
			}
		}
		
		JSONObject SDKJsonObject = null;
		JSONArray moduleArray = null;

		switch (key)
		{
			case APP_NAME:
				m_JsonAppInfo.put(APP_NAME_KEY, value.toString());
				break;
			case APP_VERSION:
				m_JsonAppInfo.put(APP_VERSION_KEY, value.toString());
				break;
			case LICENSEE_ID:
				SDKJsonObject = getOrCreateObject(m_JsonAppInfo, SDK_INFO_KEY);
				if (null == SDKJsonObject)
				{
					return -1;
				}
				
				SDKJsonObject.put(LICENSEE_ID_KEY, value.toString());
				break;
			case SDK_VERSION:
				m_JsonAppInfo.put(VER_KEY, value.toString());
				break;
			case MODULE_PLATFORM:
				SDKJsonObject = getOrCreateObject(m_JsonAppInfo, SDK_INFO_KEY);
				if (null == SDKJsonObject)
				{
					return -1;
				}
				// The first module key creates the array and later module keys append to that same
				// array.
				moduleArray = getOrCreateArray(SDKJsonObject, MODULES_KEY);
				if (null == moduleArray)
				{
					return -1;
				}
				JSONObject obj = new JSONObject();
				obj.put(VERSION_KEY, value.toString());
				obj.put(NAME_KEY, PLATFORM_MODULE_NAME);
				moduleArray.put(obj);
				break;
			case MODULE_PLAYER:
				SDKJsonObject = getOrCreateObject(m_JsonAppInfo, SDK_INFO_KEY);
				if (null == SDKJsonObject)
				{
					return -1;
				}
				moduleArray = getOrCreateArray(SDKJsonObject, MODULES_KEY);
				if (null == moduleArray)
				{
					return -1;
				}
				JSONObject objPlayer = new JSONObject();
				objPlayer.put(VERSION_KEY, value.toString());
				objPlayer.put(NAME_KEY, PLAYER_MODULE_NAME);
				moduleArray.put(objPlayer);
				break;
			case MODULE_COMMON:
				SDKJsonObject = getOrCreateObject(m_JsonAppInfo, SDK_INFO_KEY);
				if (null == SDKJsonObject)
				{
					return -1;
				}
				moduleArray = getOrCreateArray(SDKJsonObject, MODULES_KEY);
				if (null == moduleArray)
				{
					return -1;
				}
				JSONObject objCommon = new JSONObject();
				objCommon.put(VERSION_KEY, value.toString());
				objCommon.put(NAME_KEY, COMMON_MODULE_NAME);
				moduleArray.put(objCommon);
				break;
			case MODULE_MPPLAT:
				SDKJsonObject = getOrCreateObject(m_JsonAppInfo, SDK_INFO_KEY);
				if (null == SDKJsonObject)
				{
					return -1;
				}
				moduleArray = getOrCreateArray(SDKJsonObject, MODULES_KEY);
				if (null == moduleArray)
				{
					return -1;
				}
				JSONObject objMpplat = new JSONObject();
				objMpplat.put(VERSION_KEY, value.toString());
				objMpplat.put(NAME_KEY, MPPLAT_MODULE_NAME);
				moduleArray.put(objMpplat);
				break;
			case MODULE_SOURCEPARSER:
				SDKJsonObject = getOrCreateObject(m_JsonAppInfo, SDK_INFO_KEY);
				if (null == SDKJsonObject)
				{
					return -1;
				}
				moduleArray = getOrCreateArray(SDKJsonObject, MODULES_KEY);
				if (null == moduleArray)
				{
					return -1;
				}
				JSONObject objSourceparser = new JSONObject();
				objSourceparser.put(VERSION_KEY, value.toString());
				objSourceparser.put(NAME_KEY, SOURCEPARSER_MODULE_NAME);
				moduleArray.put(objSourceparser);
				break;
			// MODULE_ASME (0x2007) has no case, so it lands here and stores nothing.
			default:
				break;
		}
		
		return 0;
	}

	/**
	 * Parses the value's text according to the type code. For example, TYPE_INT with "42" stores
	 * the number 42. Non-numeric text makes the parse methods throw NumberFormatException.
	 * TYPE_FLOAT is stored as a double. A boolean is true only for "true" in any letter case. Any
	 * other code stores the string "null", not a JSON null.
	 */
	private int putTypedValue(JSONObject json, String key, int iType, Object value) throws JSONException
	{
		if(null == json)
		{
			return -1;
		}
		
		switch (iType)
		{
			case TYPE_INT:
				json.put(key, Integer.parseInt(value.toString()));
				break;
			case TYPE_LONG:
				json.put(key, Long.parseLong(value.toString()));
				break;
			case TYPE_FLOAT:
			case TYPE_DOUBLE:
				json.put(key, Double.parseDouble(value.toString()));
				break;
			case TYPE_STRING:
				json.put(key, value.toString());
				break;
			case TYPE_BOOLEAN:
				json.put(key, Boolean.parseBoolean(value.toString()));
				break;
			default:
				json.put(key, "null");
				break;
		}

		return 0;
	}

	/**
	 * Returns null only when root is null; otherwise it returns the existing object or a new one
	 * that is already attached under key. getJSONObject throws JSONException if the key holds
	 * something other than an object.
	 */
	private JSONObject getOrCreateObject(JSONObject root, String key) throws JSONException
	{

		if (null == root)
		{
			return null;
		}

		JSONObject object = null;
		if (root.has(key))
		{
			object = root.getJSONObject(key);
		}
		else
		{
			object = new JSONObject();
			root.put(key, object);
		}

		return object;
	}

	/**
	 * Works like getOrCreateObject, but for an array stored under key.
	 */
	private JSONArray getOrCreateArray(JSONObject root, String key) throws JSONException
	{

		if (null == root)
		{
			return null;
		}

		JSONArray array = null;
		if (root.has(key))
		{
			array = root.getJSONArray(key);
		}
		else
		{
			array = new JSONArray();
			root.put(key, array);
		}

		return array;
	}

	/**
	 * Replaces jsontext.txt in the app's private files folder with the given text; empty text, or
	 * no context, leaves any existing file untouched.
	 */
	private void writeToFile(String jsonText)
	{
		if(jsonText.length() == 0 || null == m_Context)
		{
			return;
		}
		// The file name is fixed, so each save overwrites the output of the one before.
		String destPath = m_Context.getFilesDir().getPath() + "/jsontext.txt";
		File destFile = new File(destPath);	
		
		// Removes the old file first, so only the current document remains after the write.
		if(destFile.exists()){
			destFile.delete();
		}
		try
		{
			// If creation fails, the error is logged and the method goes on; FileOutputStream then
			// tries to create the file itself.
			destFile.createNewFile();
		}
		catch (IOException e1)
		{
			Log.d("ammfDatacollection", e1.getMessage());
			e1.printStackTrace();
		}
		
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(destFile);
			// getBytes uses the platform default charset, which on Android is UTF-8.
			fos.write(jsonText.getBytes());
			fos.flush();
			fos.close();
			// Clearing fos after a normal close stops the finally block from closing it again;
			// after an exception fos is still set, so finally closes it.
			fos = null;
		}
		catch (FileNotFoundException e)
		{
			Log.d("ammfDatacollection", e.getMessage());
			e.printStackTrace();
		}
		catch (IOException e)
		{
			Log.d("ammfDatacollection", e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (null != fos)
				{
					fos.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
