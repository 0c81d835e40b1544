/*
 * Collects device and app details into one nested JSON report, keyed by integer item IDs, then
 * serializes it, saves a local copy and passes the text to PostUtils.Post. SetItems picks the
 * section by ID range and hands off to SetDeviceInfo or SetAppInfo. Those store every value as its
 * toString() text under fixed keys, creating nested objects and arrays on demand through
 * GetObjItem and GetArrayItem. The root and its two section objects are shared state that persists
 * across calls, and Post does not reset it. Post may be called at any point and sends whatever has
 * been set so far.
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

class AmmfDataCollection {
	/**
	 * Value-type tags read only by AddItemToObject, numbered 0 to 6; they are unrelated to the
	 * item IDs below.
	 */
	public static final int DC_NULL   						= 0x0000;
	public static final int DC_INT    						= DC_NULL + 1;
	public static final int DC_LONG  						= DC_NULL + 2;
	public static final int DC_FLOAT   						= DC_NULL + 3;
	public static final int DC_DOUBLE  						= DC_NULL + 4;
	public static final int DC_STRING   					= DC_NULL + 5;
	public static final int DC_BOOL  						= DC_NULL + 6;

	/**
	 * Section bases used by SetItems as exclusive bounds: IDs 0x1001 to 0x1FFF go to device info
	 * and 0x2001 to 0x2FFF go to app info. Each base itself, and anything at or above 0x3000, is
	 * accepted and ignored with result 0.
	 */
	public static final int DC_ID_DEVICEINFO_BASE 			= 0x1000;
	public static final int DC_ID_APPINFO_BASE 				= 0x2000;
	public static final int DC_ID_PLAYRECORDS_BASE 			= 0x3000;

	/**
	 * Device IDs run from 0x1001 to 0x100D; each one maps to exactly one case in SetDeviceInfo.
	 */
	public static final int DC_ID_DEVICEINFO_UDID 					= DC_ID_DEVICEINFO_BASE + 1;
	public static final int DC_ID_DEVICEINFO_MODEL 					= DC_ID_DEVICEINFO_BASE + 2;
	public static final int DC_ID_DEVICEINFO_PROCESSOR_ARCHITECTIRE	= DC_ID_DEVICEINFO_BASE + 3;
	public static final int DC_ID_DEVICEINFO_PROCESSOR_FEATURES		= DC_ID_DEVICEINFO_BASE + 4;
	public static final int DC_ID_DEVICEINFO_PROCESSOR_CORES		= DC_ID_DEVICEINFO_BASE + 5;
	public static final int DC_ID_DEVICEINFO_PROCESSOR_EXTRAINFO	= DC_ID_DEVICEINFO_BASE + 6;
	public static final int DC_ID_DEVICEINFO_PROCESSOR_VENDOR		= DC_ID_DEVICEINFO_BASE + 7;
	public static final int DC_ID_DEVICEINFO_PROCESSOR_CHIPMODEL	= DC_ID_DEVICEINFO_BASE + 8;
	public static final int DC_ID_DEVICEINFO_OS_TYPE				= DC_ID_DEVICEINFO_BASE + 9;
	public static final int DC_ID_DEVICEINFO_OS_VERSION				= DC_ID_DEVICEINFO_BASE + 10;
	public static final int DC_ID_DEVICEINFO_OS_EXTRAFEATURE		= DC_ID_DEVICEINFO_BASE + 11;
	public static final int DC_ID_DEVICEINFO_RESOLUTION_WIDTH		= DC_ID_DEVICEINFO_BASE + 12;
	public static final int DC_ID_DEVICEINFO_RESOLUTION_HEIGHT		= DC_ID_DEVICEINFO_BASE + 13;
	
	//appinfo
	public static final int DC_ID_APPINFO_APPNAME 					= DC_ID_APPINFO_BASE + 1;
	/**
	 * App IDs run from 0x2001 to 0x2009. The ASME ID at 0x2007 has no case in SetAppInfo, so
	 * setting it stores nothing and still returns 0.
	 */
	public static final int DC_ID_APPINFO_APPVERSION 				= DC_ID_APPINFO_BASE + 2;
	public static final int DC_ID_APPINFO_SDK_LICENSEID 			= DC_ID_APPINFO_BASE + 3;
	public static final int DC_ID_APPINFO_SDK_LIBS_PLATFORM 			= DC_ID_APPINFO_BASE + 4;
	public static final int DC_ID_APPINFO_SDK_LIBS_PLAYER 				= DC_ID_APPINFO_BASE + 5;
	public static final int DC_ID_APPINFO_SDK_LIBS_COMMON 				= DC_ID_APPINFO_BASE + 6;
	public static final int DC_ID_APPINFO_SDK_LIBS_ASME 			= DC_ID_APPINFO_BASE + 7;
	public static final int DC_ID_APPINFO_SDK_LIBS_MPPLAT 			= DC_ID_APPINFO_BASE + 8;
	public static final int DC_ID_APPINFO_SDK_LIBS_PARSER 			= DC_ID_APPINFO_BASE + 9;

	//playrecords
	public static final int DC_ID_PLAYRECORD_NETINFOR_TYPE 			= DC_ID_PLAYRECORDS_BASE + 5;
	
	//deviceinfo
	private static final String DC_ITEM_DEVICEINFO					= "deviceinfo";	
	/**
	 * Key names used in the JSON output. The device section holds udid and model directly, plus
	 * nested "processor", "OS" and "resolution" objects.
	 */
	private static final String DC_ITEM_DEVICEINFO_UDID 			= "udid";				//device udid
	private static final String DC_ITEM_DEVICEINFO_MODEL 			= "model";
	
	private static final String DC_ITEM_DEVICEINFO_PROCESSOR		= "processor";			//processor info	
	private static final String DC_ITEM_DEVICEINFO_PROCESSOR_ARCHITECTURE = "architecture";
	private static final String DC_ITEM_DEVICEINFO_PROCESSOR_FEATURES	= "features";
	private static final String DC_ITEM_DEVICEINFO_PROCESSOR_CORES	= "cores";
	private static final String DC_ITEM_DEVICEINFO_PROCESSOR_EXTRAINFO	= "extrainfo";
	private static final String DC_ITEM_DEVICEINFO_PROCESSOR_VENDOR = "vendor";				//vendor
	/**
	 * Reuses the key "model", but inside the processor object, so it does not clash with the
	 * device-level model key.
	 */
	private static final String DC_ITEM_DEVICEINFO_PROCESSOR_MODEL	= "model";
	
	private static final String DC_ITEM_DEVICEINFO_OS				= "OS";
	private static final String DC_ITEM_DEVICEINFO_OS_TYPE			= "type";
	private static final String DC_ITEM_DEVICEINFO_OS_VERSION		= "version";
	private static final String DC_ITEM_DEVICEINFO_OS_EXTRAFEATURE	= "extraFeature";

	private static final String DC_ITEM_DEVICEINFO_RESOLUTION		= "resolution";
	private static final String DC_ITEM_DEVICEINFO_RESOLUTION_WIDTH	= "width";
	private static final String DC_ITEM_DEVICEINFO_RESOLUTION_HEIGHT= "height";
	
	//appinfo
	private static final String DC_ITEM_APPINFO						= "appinfo";
	private static final String DC_ITEM_APPINFO_APPNAME				= "appname";
	private static final String DC_ITEM_APPINFO_APPVERSION			= "appver";
	
	/**
	 * The sdkinfo object holds licenseeId plus a "modules" array of {name, version} objects, one
	 * appended per module call.
	 */
	private static final String DC_ITEM_APPINFO_SDKINFO				= "sdkinfo";					//sdkinfo
	private static final String DC_ITEM_APPINFO_SDKINFO_LICENSE		= "licenseeId";
	private static final String DC_ITEM_APPINFO_SDKINFO_MODULES		= "modules";					//modules
	private static final String DC_ITEM_APPINFO_SDKINFO_MODULES_PLATFORM	= "platform";
	private static final String DC_ITEM_APPINFO_SDKINFO_MODULES_PLAYER	= "player";
	private static final String DC_ITEM_APPINFO_SDKINFO_MODULES_COMMON	= "common";
	private static final String DC_ITEM_APPINFO_SDKINFO_MODULES_MPPLAT	= "mpplat";
	private static final String DC_ITEM_APPINFO_SDKINFO_MODULES_PARSER	= "sourceparser";
	
	/**
	 * mDeviceInfoJsonObject and mAppInfoJsonObject refer to the same objects that are stored
	 * inside m_jsonRoot, so writes through them appear in the serialized root.
	 */
	private Context		mContext = null;
	private JSONObject	m_jsonRoot = null;
	private JSONObject	mDeviceInfoJsonObject		= null;
	private JSONObject	mAppInfoJsonObject			= null;
	
	/**
	 * Both sections are attached to the root here, so values written later through the member
	 * references show up in the root without being re-added. The context gives the app's private
	 * folder that Post writes its local copy to.
	 */
	public AmmfDataCollection(Context context) throws JSONException	{
		mContext = context;
		m_jsonRoot = new JSONObject();
		
		mAppInfoJsonObject = new JSONObject();
		// A `new` expression never yields null, so this check always passes and the section is
		// always attached.
		if (null != mAppInfoJsonObject) {
			m_jsonRoot.put(DC_ITEM_APPINFO, mAppInfoJsonObject); 
		}
		
		mDeviceInfoJsonObject = new JSONObject();
		if (null != mDeviceInfoJsonObject) {
			m_jsonRoot.put(DC_ITEM_DEVICEINFO, mDeviceInfoJsonObject); 
		}
	}
	
	/**
	 * Returns 0 when the value is stored and also when the ID falls outside both ranges. It
	 * returns -1 only when a nested lookup returns null. Example: SetItems(0x100C, 1920) passes
	 * 0x1000 < 0x100C < 0x2000 and ends as deviceinfo.resolution.width = "1920". A null ItemValue
	 * with a handled ID fails at toString().
	 */
	public int SetItems(int iItemType, Object ItemValue) throws JSONException {
		int res = -1;
		
		if (null == m_jsonRoot) {
			m_jsonRoot = new JSONObject();
		}
		
		
		res = 0;
		// Strict comparisons leave the base values unmatched; 0x2000 satisfies neither test.
		if ((iItemType > AmmfDataCollection.DC_ID_DEVICEINFO_BASE) && (iItemType < AmmfDataCollection.DC_ID_APPINFO_BASE)) {
			res = SetDeviceInfo(iItemType, ItemValue);
		}else if ((iItemType > AmmfDataCollection.DC_ID_APPINFO_BASE) && (iItemType < AmmfDataCollection.DC_ID_PLAYRECORDS_BASE)) {
			res = SetAppInfo(iItemType, ItemValue);
		}
		
		return res;
	}
	
	/**
	 * Returns -1 if the root is null or if PostUtils.Post throws, and 0 otherwise. The local file
	 * is written before sending, so a copy exists even when the send fails. Repeated calls resend
	 * the accumulated report, including any module entries appended more than once.
	 */
	public int Post() {
		if (null == m_jsonRoot) {
			return -1;
		}
		
		// Produces compact JSON with no indentation, and this single string is used for both the
		// file and the post.
		String outJsonString = m_jsonRoot.toString();
		
		WriteToFile(outJsonString);
		try {
			PostUtils.Post(outJsonString);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Setting the same ID again overwrites that key. An in-range ID with no case, such as 0x100E,
	 * stores nothing and returns 0.
	 */
	private int SetDeviceInfo(int iItemType, Object ItemValue) throws JSONException {
		if (null == mDeviceInfoJsonObject) {
			mDeviceInfoJsonObject = new JSONObject();
			if (null != mDeviceInfoJsonObject) {
				m_jsonRoot.put(AmmfDataCollection.DC_ITEM_DEVICEINFO, mDeviceInfoJsonObject);
			}
		}
		
		JSONObject proceJsonObject = null;
		JSONObject osjJsonObject = null;
		JSONObject resolutionjJsonObject = null;
		
		switch (iItemType) {
		case DC_ID_DEVICEINFO_UDID:
			mDeviceInfoJsonObject.put(DC_ITEM_DEVICEINFO_UDID, ItemValue.toString());
			break;
		case DC_ID_DEVICEINFO_MODEL:
			mDeviceInfoJsonObject.put(DC_ITEM_DEVICEINFO_MODEL, ItemValue.toString());
			break;
		case DC_ID_DEVICEINFO_PROCESSOR_ARCHITECTIRE:
			// Returns the existing "processor" object, or creates and attaches one on the first
			// processor call. Later calls share that object, so each processor field lands in one
			// place.
			proceJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR);
			if (null == proceJsonObject) return -1;
			proceJsonObject.put(DC_ITEM_DEVICEINFO_PROCESSOR_ARCHITECTURE, ItemValue.toString());
			break;
		case DC_ID_DEVICEINFO_PROCESSOR_FEATURES:
			proceJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR);
			if (null == proceJsonObject) return -1;
			proceJsonObject.put(DC_ITEM_DEVICEINFO_PROCESSOR_FEATURES, ItemValue.toString());
			break;
		case DC_ID_DEVICEINFO_PROCESSOR_CORES:
			proceJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR);
			if (null == proceJsonObject) return -1;
			proceJsonObject.put(DC_ITEM_DEVICEINFO_PROCESSOR_CORES, ItemValue.toString());
			break;
		case DC_ID_DEVICEINFO_PROCESSOR_EXTRAINFO:
			proceJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR);
			if (null == proceJsonObject) return -1;
			proceJsonObject.put(DC_ITEM_DEVICEINFO_PROCESSOR_EXTRAINFO, ItemValue.toString());
			break;
		case DC_ID_DEVICEINFO_PROCESSOR_VENDOR:
			proceJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR);
			if (null == proceJsonObject) return -1;
			proceJsonObject.put(DC_ITEM_DEVICEINFO_PROCESSOR_VENDOR, ItemValue.toString());
			break;
		case DC_ID_DEVICEINFO_PROCESSOR_CHIPMODEL:
			proceJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR);
			if (null == proceJsonObject) return -1;
			proceJsonObject.put(DC_ITEM_DEVICEINFO_PROCESSOR_MODEL, ItemValue.toString());
			break;
		case DC_ID_DEVICEINFO_OS_TYPE:
			// The OS fields follow the same get-or-create pattern, under the "OS" key.
			osjJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_OS);
			if (null == osjJsonObject) return -1;
			osjJsonObject.put(DC_ITEM_DEVICEINFO_OS_TYPE, ItemValue.toString());
			break;
		case DC_ID_DEVICEINFO_OS_VERSION:
			osjJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_OS);
			if (null == osjJsonObject) return -1;
			osjJsonObject.put(DC_ITEM_DEVICEINFO_OS_VERSION, ItemValue.toString());
			break;
		case DC_ID_DEVICEINFO_OS_EXTRAFEATURE:
			osjJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_OS);
			if (null == osjJsonObject) return -1;
			osjJsonObject.put(DC_ITEM_DEVICEINFO_OS_EXTRAFEATURE, ItemValue.toString());
			break;
		case DC_ID_DEVICEINFO_RESOLUTION_WIDTH:
			// Width and height share one "resolution" object, whichever is set first creating it.
			resolutionjJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_RESOLUTION);
			if (null == resolutionjJsonObject) return -1;
			resolutionjJsonObject.put(DC_ITEM_DEVICEINFO_RESOLUTION_WIDTH, ItemValue.toString());
			break;
		case DC_ID_DEVICEINFO_RESOLUTION_HEIGHT:
			resolutionjJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_RESOLUTION);
			if (null == resolutionjJsonObject) return -1;
			resolutionjJsonObject.put(DC_ITEM_DEVICEINFO_RESOLUTION_HEIGHT, ItemValue.toString());
			break;
		}
		
		
		return 0;
	}
	
	/**
	 * Unlike the device setters, the module cases append rather than replace. Calling
	 * SetItems(0x2005, "1.0") twice leaves two {"name":"player"} entries in sdkinfo.modules.
	 */
	private int SetAppInfo(int iItemType, Object ItemValue) throws JSONException {
		if (null == mAppInfoJsonObject) {
			mAppInfoJsonObject = new JSONObject();
			if (null != mAppInfoJsonObject) {
				m_jsonRoot.put(AmmfDataCollection.DC_ITEM_APPINFO, mAppInfoJsonObject); 
			}
		}
		
		JSONObject sdkjObject = null;
		JSONArray   sdkModuleArray = null;
		
		switch (iItemType) {
		case DC_ID_APPINFO_APPNAME:
			mAppInfoJsonObject.put(DC_ITEM_APPINFO_APPNAME, ItemValue.toString());
			break;
		case DC_ID_APPINFO_APPVERSION:
			mAppInfoJsonObject.put(DC_ITEM_APPINFO_APPVERSION, ItemValue.toString());
			break;
		case DC_ID_APPINFO_SDK_LICENSEID:
			sdkjObject = GetObjItem(mAppInfoJsonObject, DC_ITEM_APPINFO_SDKINFO);
			if (null == sdkjObject) return -1;
			sdkjObject.put(DC_ITEM_APPINFO_SDKINFO_LICENSE, ItemValue.toString());
			break;
		case DC_ID_APPINFO_SDK_LIBS_PLATFORM:
			sdkjObject = GetObjItem(mAppInfoJsonObject, DC_ITEM_APPINFO_SDKINFO);
			if (null == sdkjObject) return -1;
			sdkModuleArray = GetArrayItem(sdkjObject, DC_ITEM_APPINFO_SDKINFO_MODULES);
			if (null == sdkModuleArray) return -1;
			// tmpItem is declared in the first module case, but Java scopes it to the whole switch
			// block, which is why the later cases only assign it.
			JSONObject tmpItem = new JSONObject();
			tmpItem.put("version", ItemValue.toString());
			tmpItem.put("name", DC_ITEM_APPINFO_SDKINFO_MODULES_PLATFORM);
			sdkModuleArray.put(tmpItem);
			break;
		case DC_ID_APPINFO_SDK_LIBS_PLAYER:
			sdkjObject = GetObjItem(mAppInfoJsonObject, DC_ITEM_APPINFO_SDKINFO);
			if (null == sdkjObject) return -1;
			sdkModuleArray = GetArrayItem(sdkjObject, DC_ITEM_APPINFO_SDKINFO_MODULES);
			if (null == sdkModuleArray) return -1;
			tmpItem = new JSONObject();
			tmpItem.put("version", ItemValue.toString());
			tmpItem.put("name", DC_ITEM_APPINFO_SDKINFO_MODULES_PLAYER);
			sdkModuleArray.put(tmpItem);
			break;
		case DC_ID_APPINFO_SDK_LIBS_COMMON:
			sdkjObject = GetObjItem(mAppInfoJsonObject, DC_ITEM_APPINFO_SDKINFO);
			if (null == sdkjObject) return -1;
			sdkModuleArray = GetArrayItem(sdkjObject, DC_ITEM_APPINFO_SDKINFO_MODULES);
			if (null == sdkModuleArray) return -1;
			tmpItem = new JSONObject();
			tmpItem.put("version", ItemValue.toString());
			tmpItem.put("name", DC_ITEM_APPINFO_SDKINFO_MODULES_COMMON);
			sdkModuleArray.put(tmpItem);
			break;
		case DC_ID_APPINFO_SDK_LIBS_MPPLAT:
			sdkjObject = GetObjItem(mAppInfoJsonObject, DC_ITEM_APPINFO_SDKINFO);
			if (null == sdkjObject) return -1;
			sdkModuleArray = GetArrayItem(sdkjObject, DC_ITEM_APPINFO_SDKINFO_MODULES);
			if (null == sdkModuleArray) return -1;
			tmpItem = new JSONObject();
			tmpItem.put("version", ItemValue.toString());
			tmpItem.put("name", DC_ITEM_APPINFO_SDKINFO_MODULES_MPPLAT);
			sdkModuleArray.put(tmpItem);
			break;
		case DC_ID_APPINFO_SDK_LIBS_PARSER:
			sdkjObject = GetObjItem(mAppInfoJsonObject, DC_ITEM_APPINFO_SDKINFO);
			if (null == sdkjObject) return -1;
			sdkModuleArray = GetArrayItem(sdkjObject, DC_ITEM_APPINFO_SDKINFO_MODULES);
			if (null == sdkModuleArray) return -1;
			tmpItem = new JSONObject();
			tmpItem.put("version", ItemValue.toString());
			tmpItem.put("name", DC_ITEM_APPINFO_SDKINFO_MODULES_PARSER);
			sdkModuleArray.put(tmpItem);
			break;
		}
		
		return 0;
	}

	/**
	 * Parses the text form of itemValue into the requested JSON type. Example: ("cores", DC_INT,
	 * "4") stores the number 4. Non-numeric text for DC_INT, DC_LONG, DC_FLOAT or DC_DOUBLE throws
	 * NumberFormatException. DC_BOOL gives true only for "true" in any letter case and false for
	 * anything else.
	 */
	private int AddItemToObject(JSONObject jObjct, String strItemName, int iDataType, Object itemValue) throws JSONException{
		if (null == jObjct) return -1;
		
		switch (iDataType) {
		case DC_INT:
			int iValue = Integer.parseInt(itemValue.toString());
			jObjct.put(strItemName, iValue);
			break;
		case DC_LONG:
			long lValue = Long.parseLong(itemValue.toString());
			jObjct.put(strItemName, lValue);
			break;
		case DC_FLOAT:
		// Float values are widened and stored as double.
		case DC_DOUBLE:
			double dValue = Double.parseDouble(itemValue.toString());
			jObjct.put(strItemName, dValue);
			break;
		case DC_STRING:
			jObjct.put(strItemName, itemValue.toString());
			break;
		case DC_BOOL:
			boolean bValue = Boolean.parseBoolean(itemValue.toString());
			jObjct.put(strItemName, bValue);
			break;
		case DC_NULL:
		default:
			// Stores the four-letter string "null", not JSON null, for DC_NULL and any
			// unrecognised tag.
			jObjct.put(strItemName, "null");
			break;
		}
		
		return 0;
	}
	
	/**
	 * Get-or-create lookup that returns the live child, so puts on the result show up in
	 * fatherObj. If the key already holds a non-object value, getJSONObject throws JSONException,
	 * and that propagates through SetItems.
	 */
	private JSONObject GetObjItem(JSONObject fatherObj, String strItemName) throws JSONException {
		if (null == fatherObj) return null;
		
		JSONObject tmpObject = null;
		if (fatherObj.has(strItemName)) {
			tmpObject = fatherObj.getJSONObject(strItemName);
		} else {
			tmpObject = new JSONObject();
			fatherObj.put(strItemName, tmpObject);
		}
		
		return tmpObject;
	}
	
	/**
	 * Same get-or-create contract as GetObjItem, but for arrays; an existing non-array value under
	 * the key throws JSONException.
	 */
	private JSONArray GetArrayItem(JSONObject fatherObj, String strItemName) throws JSONException {
		if (null == fatherObj) return null;
		
		JSONArray tmpObject = null;
		if (fatherObj.has(strItemName)) {
			tmpObject = fatherObj.getJSONArray(strItemName);
		} else {
			tmpObject = new JSONArray();
			fatherObj.put(strItemName, tmpObject);
		}
		
		return tmpObject;
	}
	
	/**
	 * Replaces the previous file at the fixed name in the app's private files folder on each call.
	 * An empty string, or no context, writes nothing and leaves any old file in place.
	 */
	private void WriteToFile(String strContent) {
		if (0 == strContent.length() || null == mContext) return;
		
		// Resolves to <filesDir>/jsontext.txt, so every Post replaces the same single file.
		String filePathString = mContext.getFilesDir().getPath();
		filePathString += "/jsontext.txt";
		
		File m_fileUrl = new File(filePathString);
        // Deleting first ensures the new content is not mixed with an older, longer file.
        if (m_fileUrl.exists()==true){
            m_fileUrl.delete();
        }

        try {
            // A failure here is only logged. FileOutputStream below still attempts to create or
            // open the file itself.
            m_fileUrl.createNewFile();
        } catch (IOException e) {
            Log.d("ammfDatacollection", e.getMessage());
            e.printStackTrace();
        }

        FileOutputStream os = null;

        try {
            os = new FileOutputStream(m_fileUrl);
            // getBytes() with no argument encodes using the platform default charset.
            os.write(strContent.getBytes());
            os.flush();
            os.close();
            // Clearing os after a successful close keeps the finally block from closing it a
            // second time. If write or flush throws, os stays set and finally closes it.
            os = null;

        } catch (FileNotFoundException e) {
            Log.d("ammfDatacollection", e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("ammfDatacollection", e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (null != os) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
}
