/*
 * Decides which native media libraries a player needs and writes the plugin configuration text
 * that lists them. The public constructor fills three maps keyed by type/subtype pairs: core
 * modules chosen from a feature list, the Android SDK level and the CPU ABI, and codecs and file
 * parsers chosen from the caller's request lists. QueryRequiredModules turns the map values into a
 * list of libmv3_*.so names with duplicates removed, plus the platform, common and JNI libraries.
 * buildConfigText, reached through GenerateConfigFile or the static GenerateDefaultConfigFile,
 * turns each entry into a numbered [PluginN] section, probing the module directory for
 * CPU-specific codec variants. The CPU type is read once from /proc/cpuinfo when the class loads,
 * while the SDK level is read by each instance.
 */
package com.arcsoft.MediaPlayer;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p/>
 * this class can manage the module plugins and configuration file<br>
 * also can query what modules should be loaded for APP
 */
public class ModuleManager {

    /**
     * Prepended to every library base name; QueryRequiredModules and buildConfigText build file
     * names as this prefix, then a map value, then ".so" or an arch suffix plus ".so", so
     * "playerbase" becomes "libmv3_playerbase.so".
     */
    private static String libPrefix = "libmv3_";
    // module type
    private final static int PLAYERBASE_TYPE = 0x706C7972;
    /**
     * Each type constant is paired with a subtype in a PluginKey, and buildConfigText prints both
     * as signed decimal Type= and SubType= values; several pairs, like this one, use the same
     * number for type and subtype.
     */
    private final static int PLAYERBASE_SUBTYPE = 0x706C7972;
    private final static int RTPL_TYPE = 0x7274706C;
    private final static int THUMBNAIL_TYPE = 0x74686D62;
    private final static int THUMBNAIL_SUBTYPE = 0x74686D62;
    private final static int MOPS_TYPE = 0x6D6F7073;
    private final static int MOPS_SUBTYPE = 0x6D6F7073;

    private final static int DISP_TYPE = 0x64697370;
    private final static int DISP_SUBTYPE = 0x64697370;

    private final static int SPLITTER_TYPE = 0x73706C74;
    private final static int SPLITTER_SUBTYPE = 0x73706C74;

    private final static int MULTISRC_SUBTYPE = 0x6D756C73;
    private final static int ASME_SUBTYPE = 0x61736D65;

    private final static int MUXER_TYPE = 0x6D757872;
    private final static int TS_SUBTYPE = 0x74732020;
    private final static int MP4_SUBTYPE = 0x6D703420;
    private final static int THREE_GP_SUBTYPE = 0x33677020;

    private final static int SWVIDEO_READER_TYPE = 0x76726472;
    private final static int HWVIDEO_READER_TYPE = 0x76723166;
    private final static int AMVIDEO_READER_TYPE = 0x616D6877;
    private final static int SIPV_READER_TYPE = 0x7672306C;

    /**
     * HW_VIDEO_SUBTYPE serves as the subtype for the HWVIDEO, AMVIDEO and SIPV reader types; the
     * keys stay distinct because their types differ.
     */
    private final static int HW_VIDEO_SUBTYPE = 0x00006877;
    private final static int SW_VIDEO_SUBTYPE = 0x00007377;
    /**
     * Used in the constructor as a subtype under SWVIDEO_READER_TYPE, not as a type of its own.
     */
    private final static int ANDROID_READER_TYPE = 0x61726D63;
    private final static int NS_VIDEO_RENDERER_TYPE = 0x7672656E;
    private final static int VIDEO_RENDERER_ICS_TYPE = 0x76726963;
    private final static int VIDEO_RENDERER_JB_TYPE = 0x76726A6D;
    private final static int VIDEO_RENDERER_M_TYPE = 0x76726D6D;
    private final static int SIPV_RENDERER_TYPE = 0x76727369;

    private final static int VNSR_TYPE = 0x766E7372;
    /**
     * The NS_* values act as subtypes under NS_VIDEO_RENDERER_TYPE, one per SDK range chosen in
     * the constructor.
     */
    private final static int NS_ECLAIR_TYPE = 0x6E726563;
    private final static int NS_FROYO_TYPE = 0x6E726679;
    private final static int NS_GINGERBREAD_TYPE = 0x6E726762;
    private final static int NSR4_TYPE = 0x6E737234;

    private final static int VIDEO_RENDERER_SUBTYPE = 0x76707372;
    /**
     * Used as a subtype under VIDEO_RENDERER_ICS_TYPE for the GL renderer entry.
     */
    private final static int GLRENDERER_TYPE = 0x676C6573;
    private final static int VIDEO_WRITER_TYPE = 0x76777472;
    private final static int WHW_SUBTYPE = 0x00776877;

    // codec module type
    private final static int AUDIO_OUTPUT_TYPE = 0x616F7574;
    private final static int PCM_SUBTYPE = 0x70636D20;
    private final static int CODEC_DECODER_TYPE = 0x64656364;

    private final static int CODEC_ENCODER_TYPE = 0x656E6364;

    public final static int CODEC_SUBTYPE_WMV1 = 0x776D7631;
    public final static int CODEC_SUBTYPE_WMV2 = 0x776D7632;
    public final static int CODEC_SUBTYPE_H263 = 0x32363320;
    public final static int CODEC_SUBTYPE_MPEG4 = 0x6D347673;
    public final static int CODEC_SUBTYPE_MPEG4ASP = 0x6D347661;
    public final static int CODEC_SUBTYPE_H264 = 0x32363420;
    public final static int CODEC_SUBTYPE_DX50 = 0x64783530;
    public final static int CODEC_SUBTYPE_DIVX = 0x64697678;
    public final static int CODEC_SUBTYPE_XVID = 0x78766964;
    public final static int CODEC_SUBTYPE_WMV3 = 0x776D7633;
    public final static int CODEC_SUBTYPE_AMRNB = 0x616D726E;
    public final static int CODEC_SUBTYPE_AMRWB = 0x616D7277;
    public final static int CODEC_SUBTYPE_AAC = 0x61616320;
    public final static int CODEC_SUBTYPE_S263 = 0x73323633;
    public final static int CODEC_SUBTYPE_MP3 = 0x6D703320;
    public final static int CODEC_SUBTYPE_IMAADPCM = 0x696D6161;
    public final static int CODEC_SUBTYPE_MPEG2 = 0x6D706732;
    public final static int CODEC_SUBTYPE_MP2 = 0x6D703220;
    public final static int CODEC_SUBTYPE_RCOOK = 0x636F6F6B;
    public final static int CODEC_SUBTYPE_RAAC = 0x72616163;
    public final static int CODEC_SUBTYPE_RACP = 0x72616370;
    public final static int CODEC_SUBTYPE_RV30 = 0x52563330;
    public final static int CODEC_SUBTYPE_RV40 = 0x52563430;
    public final static int CODEC_SUBTYPE_WMV9 = 0x776D7639;
    public final static int CODEC_SUBTYPE_WMA9PRO = 0x776D3970;
    public final static int CODEC_SUBTYPE_WMV8 = 0x776D7638;
    public final static int CODEC_SUBTYPE_WMA = 0x776D6120;
    public final static int CODEC_SUBTYPE_QCELP = 0x71637020;
    public final static int CODEC_SUBTYPE_WMV7 = 0x776D7637;
    public final static int CODEC_SUBTYPE_AC3 = 0x61633320;
    public final static int CODEC_SUBTYPE_DIVX3 = 0x64697633;
    public final static int CODEC_SUBTYPE_MP43 = 0x6D703433;
    public final static int CODEC_SUBTYPE_MP4V = 0x6D703476;
    public final static int CODEC_SUBTYPE_MPEG1 = 0x6D706731;
    public final static int CODEC_SUBTYPE_MJPEG = 0x6D6A7067;
    public final static int CODEC_SUBTYPE_OGG = 0x6F676720;
    public final static int CODEC_SUBTYPE_VP6A = 0x76703661;
    public final static int CODEC_SUBTYPE_VP6F = 0x76703666;
    public final static int CODEC_SUBTYPE_VP8 = 0x76703820;
    public final static int CODEC_SUBTYPE_FLAC = 0x666C6163;

    public final static int CODEC_SUBTYPE_RV10 = 0x52563130;
    public final static int CODEC_SUBTYPE_RV20 = 0x52563230;
    public final static int CODEC_SUBTYPE_DENT_AC3 = 0x646E6574;

    public final static int CODEC_SUBTYPE_LPCM = 0x7766646C;
    public final static int CODEC_SUBTYPE_H265 = 0x68657663;
    public final static int CODEC_SUBTYPE_G726 = 0x37323620;

    /**
     * Wildcard for request lists: when a list passed to addCodecPlugins contains it, every codec
     * in that method's chain is added.
     */
    public final static int CODEC_SUBTYPE_ALL = 0x7fffffff;

    private final static int TRSD_TYPE = 0x74727364;

    public final static int MODULE_TYPE_FILE_PARSER = 0x70736572;

    /**
     * Several of these values equal codec or muxer subtypes (MP4, OGG, AAC, MP3, TS, MP2, FLAC);
     * they never clash because parser entries live in their own map under MODULE_TYPE_FILE_PARSER.
     */
    public final static int FILE_PARSER_SUBTYPE_MP4 = 0x6D703420;
    public final static int FILE_PARSER_SUBTYPE_FLV = 0x666C7620;
    public final static int FILE_PARSER_SUBTYPE_AVI = 0x61766920;
    public final static int FILE_PARSER_SUBTYPE_MKV = 0x6D6B7620;
    public final static int FILE_PARSER_SUBTYPE_ASF_STREAMING = 0x61736620;
    public final static int FILE_PARSER_SUBTYPE_OGG = 0x6F676720;
    public final static int FILE_PARSER_SUBTYPE_AAC = 0x61616320;
    public final static int FILE_PARSER_SUBTYPE_MP3 = 0x6D703320;
    public final static int FILE_PARSER_SUBTYPE_TS = 0x74732020;
    public final static int FILE_PARSER_SUBTYPE_MP2 = 0x6D703220;
    public final static int FILE_PARSER_SUBTYPE_RM = 0x726D2020;
    public final static int FILE_PARSER_SUBTYPE_FLAC = 0x666C6163;
    /**
     * Wildcard for parser request lists, same role as CODEC_SUBTYPE_ALL for codecs.
     */
    public final static int FILE_PARSER_SUBTYPE_ALL = 0x70616C6C;


    /**
     * supported features
     */
    public enum E_FEATURE_LIST {
        /**
         * The constructor adds HWDEC_MEDIACODEC and the HTTP, HLS, LOCAL and MULTISRC protocols to
         * every instance; HWDEC_SIPV and PROTOCOL_RTSP depend on the caller's list and the build
         * mode, and the remaining values are only tested against the feature list.
         */
        HW_GLRENDER,
        HWDEC_MEDIACODEC,
        HWDEC_QCOM_ICS,
        HWDEC_AMLOGIC,
        HWDEC_SIPV,
        PROTOCOL_RTSP,
        PROTOCOL_HTTP,
        PROTOCOL_HLS,
        PROTOCOL_LOCAL,
        PROTOCOL_MULTISRC
    }

    // private data members
    private HashMap modulePlugins = new HashMap();
    /**
     * Like modulePlugins above, these maps go from a PluginKey to a library base name with no
     * prefix or suffix. Because PluginKey keeps Object's identity equality, every put adds a new
     * entry even for an equal pair, and iteration follows identity hash order rather than
     * insertion order.
     */
    private HashMap codecPlugins = new HashMap();
    private HashMap parserPlugins = new HashMap();
    /**
     * Computed once when the class loads; every instance and every config build use this same
     * value.
     */
    private static E_ARCH_TYPE cpuArchType = getCPUArchType();
    /**
     * Enabled features for this instance. As an ArrayList it can hold HWDEC_SIPV twice, once from
     * the caller's list and once from the non-debug branch, which contains() tolerates.
     */
    private ArrayList features = new ArrayList();
    /**
     * SDK level captured at construction; it selects the renderer libraries in the constructor and
     * the JNI library in QueryRequiredModules.
     */
    private int sdkVersion = Build.VERSION.SDK_INT;

    // methods
    public static E_ARCH_TYPE getCPUArchType() {
        // Classifies the CPU from the start of /proc/cpuinfo: any "neon" gives ARMV7A; otherwise
        // the first digit after "cpu architecture:" gives ARMV5TE for 5 or less and ARMV6 for
        // anything higher; any exception gives ARMV5TE. Only these three ARM values are ever
        // returned.
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            // A single read of at most 1024 chars: text beyond that, such as a flags line further
            // down, is never examined, and unfilled slots stay '\0' and become part of the string
            // without affecting the searches.
            char[] cpuinfo = new char[1024];
            br.read(cpuinfo);
            br.close();
            String tmpStr = new String(cpuinfo);
            // Lowercased so that the case of "NEON" or "CPU architecture" in the file does not
            // matter.
            tmpStr = tmpStr.toLowerCase();
            if (tmpStr.contains("neon")) {
                return E_ARCH_TYPE.ARMV7A;
            }
            //for CPU ABI below ARMv4, assume ARMv5
            int version = 5; // start version
            Log.d("", tmpStr);
            String cpuArchKey = "cpu architecture:";
            // If the key is absent, no digit is scanned and the starting version stays.
            int i = tmpStr.indexOf(cpuArchKey);
            i = (i < 0) ? tmpStr.length() : i + cpuArchKey.length();
            // Scans forward to the first decimal digit, which may lie past the end of that line if
            // the value has none; only one digit is taken, so "7" gives 7 while "10" gives 1.
            for (; i < tmpStr.length(); i++) {
                if (tmpStr.charAt(i) <= '9' && tmpStr.charAt(i) >= '0') {
                    version = tmpStr.charAt(i) - '0';
                    break;
                }
            }
            Log.d("", "architecture " + version);
            // Example: "cpu architecture: 7" with no "neon" in the text read gives version 7 and
            // ARMV6; "cpu architecture: 5tej" gives 5 and ARMV5TE.
            if (version <= 5) {
                return E_ARCH_TYPE.ARMV5TE;
            } else {
                return E_ARCH_TYPE.ARMV6;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A missing or unreadable /proc/cpuinfo falls back to the lowest ARM level, whose
            // codec lookup in buildConfigText tries _arm9e, then _x86, then the plain library.
            return E_ARCH_TYPE.ARMV5TE; // default support
        }
    }

    /**
     * The switch in buildConfigText lists its cases in this order and falls through, so each level
     * tries its own codec suffix and then the suffixes of every later level.
     */
    public enum E_ARCH_TYPE {
        ARMV5TE,
        ARMV6,
        ARMV7A,
        X86
    }

    /**
     * Rebuilds codecPlugins from the requested subtypes: each subtype in this chain that appears
     * in reqCodec, or every one when CODEC_SUBTYPE_ALL appears, maps to its decoder library, and
     * other values are ignored. Example: a list holding only CODEC_SUBTYPE_MP2 yields one entry
     * naming "mp3dec".
     */
    private void addCodecPlugins(E_ARCH_TYPE abi, ArrayList reqCodec) {
        // Cleared before the null check, so a null list leaves no codecs and a repeated call
        // replaces rather than adds to the earlier choice.
        codecPlugins.clear();

        if (reqCodec == null) return;

        // contains() works only because the list holds boxed Integers; a list of Long or other
        // number types would never match these int constants.
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_AAC)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_AAC), "aachev2dec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_AC3)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_AC3), "ac3dec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_DENT_AC3)) {
            // DENT_AC3 gets its own key but reuses the library chosen for CODEC_SUBTYPE_AC3, so
            // one libmv3_ac3dec.so serves both.
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_DENT_AC3), "ac3dec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_IMAADPCM)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_IMAADPCM), "adpcmdec");
        }

        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_AMRNB)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_AMRNB), "amrnbcodec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_AMRWB)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_AMRWB), "amrwbcodec");
        }

        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_DIVX3)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_DIVX3), "divx3dec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_MP43)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_MP43), "divx3dec");
        }

        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_FLAC)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_FLAC), "flacdec");
        }

        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_H264)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_H264), "h264dec");
        }

        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_H265)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_H265), "HEVCDecoder");
        }

        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_MJPEG)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_MJPEG), "mjpegdec");
        }

        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_MP3)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_MP3), "mp3dec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_MP2)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_MP2), "mp3dec");
        }

        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_MPEG2)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_MPEG2), "mpeg2dec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_MPEG1)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_MPEG1), "mpeg2dec");
        }

        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_MPEG4)) {
            // Seven subtypes from here through MP4V share "mpeg4h263dec"; QueryRequiredModules
            // lists that library once, but buildConfigText writes a separate section for each
            // requested subtype.
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_MPEG4), "mpeg4h263dec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_H263)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_H263), "mpeg4h263dec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_MPEG4ASP)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_MPEG4ASP), "mpeg4h263dec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_DX50)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_DX50), "mpeg4h263dec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_DIVX)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_DIVX), "mpeg4h263dec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_XVID)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_XVID), "mpeg4h263dec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_MP4V)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_MP4V), "mpeg4h263dec");
        }

        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_OGG)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_OGG), "oggdec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_QCELP)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_QCELP), "qcelp_dec");
        }

        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_RCOOK)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_RCOOK), "ra8lbrdec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_RAAC)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_RAAC), "raacdec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_RACP)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_RACP), "raacdec");
        }

        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_RV10)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_RV10), "rv1020dec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_RV20)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_RV20), "rv1020dec");
        }

        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_RV30)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_RV30), "rvdec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_RV40)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_RV40), "rvdec");
        }


        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_S263)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_S263), "s263dec");
        }


        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_VP6A)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_VP6A), "vp6dec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_VP6F)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_VP6F), "vp6dec");
        }

        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_VP8)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_VP8), "vp8dec");
        }

        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_WMV1)) {
            // Eight subtypes, WMV1, WMV2, WMV3, WMV9, WMV8, WMV7, WMA9PRO and WMA, all map to
            // "wmdec".
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_WMV1), "wmdec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_WMV2)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_WMV2), "wmdec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_WMV3)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_WMV3), "wmdec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_WMV9)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_WMV9), "wmdec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_WMV8)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_WMV8), "wmdec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_WMV7)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_WMV7), "wmdec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_WMA9PRO)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_WMA9PRO), "wmdec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_WMA)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_WMA), "wmdec");
        }
        if (reqCodec.contains(CODEC_SUBTYPE_ALL) || reqCodec.contains(CODEC_SUBTYPE_G726)) {
            codecPlugins.put(new PluginKey(CODEC_DECODER_TYPE, CODEC_SUBTYPE_G726), "g726dec");
        }

    }

    /**
     * Same scheme as addCodecPlugins for containers: keys use MODULE_TYPE_FILE_PARSER with the
     * parser subtype, FILE_PARSER_SUBTYPE_ALL selects all twelve parsers, and a null list leaves
     * the map empty after clearing.
     */
    private void addFileParserPlugins(E_ARCH_TYPE abi, ArrayList reqFileParsers) {
        parserPlugins.clear();

        if (reqFileParsers == null) return;

        if (reqFileParsers.contains(FILE_PARSER_SUBTYPE_ALL) || reqFileParsers.contains(FILE_PARSER_SUBTYPE_MP4)) {
            parserPlugins.put(new PluginKey(MODULE_TYPE_FILE_PARSER, FILE_PARSER_SUBTYPE_MP4), "mp4");
        }
        if (reqFileParsers.contains(FILE_PARSER_SUBTYPE_ALL) || reqFileParsers.contains(FILE_PARSER_SUBTYPE_FLV)) {
            parserPlugins.put(new PluginKey(MODULE_TYPE_FILE_PARSER, FILE_PARSER_SUBTYPE_FLV), "flv");
        }
        if (reqFileParsers.contains(FILE_PARSER_SUBTYPE_ALL) || reqFileParsers.contains(FILE_PARSER_SUBTYPE_AVI)) {
            parserPlugins.put(new PluginKey(MODULE_TYPE_FILE_PARSER, FILE_PARSER_SUBTYPE_AVI), "avi");
        }
        if (reqFileParsers.contains(FILE_PARSER_SUBTYPE_ALL) || reqFileParsers.contains(FILE_PARSER_SUBTYPE_MKV)) {
            parserPlugins.put(new PluginKey(MODULE_TYPE_FILE_PARSER, FILE_PARSER_SUBTYPE_MKV), "mkv");
        }
        if (reqFileParsers.contains(FILE_PARSER_SUBTYPE_ALL) || reqFileParsers.contains(FILE_PARSER_SUBTYPE_ASF_STREAMING)) {
            parserPlugins.put(new PluginKey(MODULE_TYPE_FILE_PARSER, FILE_PARSER_SUBTYPE_ASF_STREAMING), "asf_streaming");
        }
        if (reqFileParsers.contains(FILE_PARSER_SUBTYPE_ALL) || reqFileParsers.contains(FILE_PARSER_SUBTYPE_OGG)) {
            parserPlugins.put(new PluginKey(MODULE_TYPE_FILE_PARSER, FILE_PARSER_SUBTYPE_OGG), "ogg");
        }
        if (reqFileParsers.contains(FILE_PARSER_SUBTYPE_ALL) || reqFileParsers.contains(FILE_PARSER_SUBTYPE_AAC)) {
            parserPlugins.put(new PluginKey(MODULE_TYPE_FILE_PARSER, FILE_PARSER_SUBTYPE_AAC), "aac");
        }
        if (reqFileParsers.contains(FILE_PARSER_SUBTYPE_ALL) || reqFileParsers.contains(FILE_PARSER_SUBTYPE_MP3)) {
            parserPlugins.put(new PluginKey(MODULE_TYPE_FILE_PARSER, FILE_PARSER_SUBTYPE_MP3), "mp3");
        }
        if (reqFileParsers.contains(FILE_PARSER_SUBTYPE_ALL) || reqFileParsers.contains(FILE_PARSER_SUBTYPE_TS)) {
            parserPlugins.put(new PluginKey(MODULE_TYPE_FILE_PARSER, FILE_PARSER_SUBTYPE_TS), "ts");
        }
        if (reqFileParsers.contains(FILE_PARSER_SUBTYPE_ALL) || reqFileParsers.contains(FILE_PARSER_SUBTYPE_MP2)) {
            // The MP2 parser subtype maps to the "ps" library, whose name differs from the
            // subtype's.
            parserPlugins.put(new PluginKey(MODULE_TYPE_FILE_PARSER, FILE_PARSER_SUBTYPE_MP2), "ps");
        }
        if (reqFileParsers.contains(FILE_PARSER_SUBTYPE_ALL) || reqFileParsers.contains(FILE_PARSER_SUBTYPE_RM)) {
            parserPlugins.put(new PluginKey(MODULE_TYPE_FILE_PARSER, FILE_PARSER_SUBTYPE_RM), "rm");
        }
        if (reqFileParsers.contains(FILE_PARSER_SUBTYPE_ALL) || reqFileParsers.contains(FILE_PARSER_SUBTYPE_FLAC)) {
            parserPlugins.put(new PluginKey(MODULE_TYPE_FILE_PARSER, FILE_PARSER_SUBTYPE_FLAC), "flac");
        }

    }

    /**
     * Keeps a no-argument instance from being built outside the class, so every instance goes
     * through the constructor below and has its maps filled.
     */
    private ModuleManager() {
    }

    /**
     * Fills all three maps in one pass; features are settled first because each module branch
     * below tests that list. Only HWDEC_SIPV is taken from mediaFeatures, other values in it have
     * no effect, and a null list is accepted.
     */
    public ModuleManager(ArrayList mediaFeatures, ArrayList reqCodec, ArrayList reqParser) {
        if (mediaFeatures != null && mediaFeatures.contains(E_FEATURE_LIST.HWDEC_SIPV)) {
            features.add(E_FEATURE_LIST.HWDEC_SIPV);
        }
        features.add(E_FEATURE_LIST.HWDEC_MEDIACODEC);
        features.add(E_FEATURE_LIST.PROTOCOL_HTTP);
        features.add(E_FEATURE_LIST.PROTOCOL_HLS);
        features.add(E_FEATURE_LIST.PROTOCOL_LOCAL);
        features.add(E_FEATURE_LIST.PROTOCOL_MULTISRC);
        // When LibraryBuildInfo.isDebugMode is false, SIPV and RTSP are enabled regardless of
        // mediaFeatures; in debug mode SIPV comes only from the caller and RTSP stays off, which
        // also drops the asmespliter module below.
        if (!LibraryBuildInfo.isDebugMode) {
            features.add(E_FEATURE_LIST.HWDEC_SIPV);
            features.add(E_FEATURE_LIST.PROTOCOL_RTSP);
        }

        // init module plugins according to the features
        modulePlugins.put(new PluginKey(PLAYERBASE_TYPE, PLAYERBASE_SUBTYPE), "playerbase");
        // The playerbase library is registered under three separate keys; QueryRequiredModules
        // reduces them to one file name, while buildConfigText writes a section for each key.
        modulePlugins.put(new PluginKey(MOPS_TYPE, MOPS_SUBTYPE), "playerbase");
        modulePlugins.put(new PluginKey(DISP_TYPE, DISP_SUBTYPE), "mpplat");
        modulePlugins.put(new PluginKey(THUMBNAIL_TYPE, THUMBNAIL_SUBTYPE), "playerbase");

        // True for every instance, since HTTP, HLS and LOCAL are added unconditionally above; the
        // MULTISRC check below holds for the same reason.
        if (features.contains(E_FEATURE_LIST.PROTOCOL_HTTP) ||
                features.contains(E_FEATURE_LIST.PROTOCOL_HLS) ||
                features.contains(E_FEATURE_LIST.PROTOCOL_LOCAL)) {
            modulePlugins.put(new PluginKey(SPLITTER_TYPE, SPLITTER_SUBTYPE), "sourceparser");
        }

        if (features.contains(E_FEATURE_LIST.PROTOCOL_MULTISRC)) {
            modulePlugins.put(new PluginKey(SPLITTER_TYPE, MULTISRC_SUBTYPE), "sourceparser");
        }

        if (features.contains(E_FEATURE_LIST.PROTOCOL_RTSP)) {
            modulePlugins.put(new PluginKey(SPLITTER_TYPE, ASME_SUBTYPE), "asmespliter");
        }

        modulePlugins.put(new PluginKey(SWVIDEO_READER_TYPE, SW_VIDEO_SUBTYPE), "swvideoreader");
        // map the renderer module plugin according *Renderer and *Reader
        if (sdkVersion >= 5 && sdkVersion <= 7) {
            modulePlugins.put(new PluginKey(NS_VIDEO_RENDERER_TYPE, NS_ECLAIR_TYPE), "nsvideorenderer_eclair");
        } else if (sdkVersion == 8) {
            modulePlugins.put(new PluginKey(NS_VIDEO_RENDERER_TYPE, NS_FROYO_TYPE), "nsvideorenderer_froyo");
        } else if (sdkVersion >= 9 && sdkVersion <= 13) {
            modulePlugins.put(new PluginKey(NS_VIDEO_RENDERER_TYPE, NS_GINGERBREAD_TYPE), "nsvideorenderer_gingerbread");
        } else if (sdkVersion >= 14) {
            // SDK 14 and 15 use the 4.0 renderer for every ABI and never get androidreader; the
            // qcom8k reader is added only when HWDEC_QCOM_ICS is in features.
            if (sdkVersion <= 15) {
                modulePlugins.put(new PluginKey(VIDEO_RENDERER_ICS_TYPE, VIDEO_RENDERER_SUBTYPE), "videorenderer_4.0");
                if (features.contains(E_FEATURE_LIST.HWDEC_QCOM_ICS)) {
                    modulePlugins.put(new PluginKey(HWVIDEO_READER_TYPE, HW_VIDEO_SUBTYPE), "hwvideoreader_qcom8k_4.0");
                }
            } else {
                // From SDK 16 on, an ABI string containing "arm64-v8a" or "x86" (which also
                // matches "x86_64") takes the generic renderer at every level; other ABIs pick by
                // level. Example: SDK 19 on "armeabi-v7a" gives videorenderer_4.2, and SDK 23
                // gives videorenderer_6.0.
                if (Build.CPU_ABI.contains("arm64-v8a") || Build.CPU_ABI.contains("x86")) {
                    modulePlugins.put(new PluginKey(VIDEO_RENDERER_M_TYPE, VIDEO_RENDERER_SUBTYPE), "videorenderer");
                } else {
                    if (sdkVersion <= 16) {
                        modulePlugins.put(new PluginKey(VIDEO_RENDERER_ICS_TYPE, VIDEO_RENDERER_SUBTYPE), "videorenderer_4.0");
                    } else if (sdkVersion <= 22) {
                        modulePlugins.put(new PluginKey(VIDEO_RENDERER_JB_TYPE, VIDEO_RENDERER_SUBTYPE), "videorenderer_4.2");
                    } else {
                        modulePlugins.put(new PluginKey(VIDEO_RENDERER_M_TYPE, VIDEO_RENDERER_SUBTYPE), "videorenderer_6.0");
                    }
                }
                // enable android MediaCodec reader on android 4.1 or higher
                if (features.contains(E_FEATURE_LIST.HWDEC_MEDIACODEC)) {
                    // HWDEC_MEDIACODEC is added to every instance, so from SDK 16 up androidreader
                    // is always registered, under SWVIDEO_READER_TYPE with a different subtype
                    // from swvideoreader.
                    modulePlugins.put(new PluginKey(SWVIDEO_READER_TYPE, ANDROID_READER_TYPE), "androidreader");
                }
            }
            // enable gl render if the feature is requested.
            if (features.contains(E_FEATURE_LIST.HW_GLRENDER)) {
                // Like the amlogic reader below, this applies only from SDK 14 up and only when
                // the feature is in the list.
                modulePlugins.put(new PluginKey(VIDEO_RENDERER_ICS_TYPE, GLRENDERER_TYPE), "glrenderer");
            }
            // enable amlogic video reader
            if (features.contains(E_FEATURE_LIST.HWDEC_AMLOGIC)) {
                modulePlugins.put(new PluginKey(AMVIDEO_READER_TYPE, HW_VIDEO_SUBTYPE), "amvideoreader");
            }
        }

        // enable sipv HW decoder and renderer
        if (features.contains(E_FEATURE_LIST.HWDEC_SIPV)) {
            // Added at any SDK level, including below 14, whenever SIPV is enabled.
            modulePlugins.put(new PluginKey(SIPV_READER_TYPE, HW_VIDEO_SUBTYPE), "sipvhwvideoreader");
            modulePlugins.put(new PluginKey(SIPV_RENDERER_TYPE, VIDEO_RENDERER_SUBTYPE), "sipvideorenderer");
        }

        // map the codecs and fileparser module
        addCodecPlugins(cpuArchType, reqCodec);
        // The codec and parser maps depend only on the request lists, not on features or SDK
        // level.
        addFileParserPlugins(cpuArchType, reqParser);
    }

    /**
     * Returns library file names to load: module libraries, then codec libraries, then parser
     * libraries, each name added once, followed by platform, common and one JNI library. Order
     * within each group follows HashMap iteration, and no file is checked on disk. Example: the
     * default request set yields libmv3_h264dec.so, libmv3_HEVCDecoder.so, libmv3_mp3dec.so and
     * libmv3_aachev2dec.so once each.
     */
    public ArrayList QueryRequiredModules() {
        ArrayList moduleList = new ArrayList();
        Set set;
        Map.Entry entry;

        // add module plugins
        set = modulePlugins.entrySet();
        for (Iterator i = set.iterator(); i.hasNext(); ) {
            entry = (Map.Entry) i.next();
            String moduleName = libPrefix + entry.getValue() + ".so";
            // Duplicates are removed by file name because several keys can name one library, as
            // with the three playerbase keys.
            if (!moduleList.contains(moduleName)) {
                moduleList.add(moduleName);
            }
        }
        // add codec plugins
        set = codecPlugins.entrySet();
        for (Iterator i = set.iterator(); i.hasNext(); ) {
            entry = (Map.Entry) i.next();
            String moduleName = libPrefix + entry.getValue() + ".so";
            if (!moduleList.contains(moduleName)) {
                moduleList.add(moduleName);
            }
        }

        // add parser plugins
        set = parserPlugins.entrySet();
        for (Iterator i = set.iterator(); i.hasNext(); ) {
            entry = (Map.Entry) i.next();
            String moduleName = libPrefix + entry.getValue() + ".so";
            if (!moduleList.contains(moduleName)) {
                moduleList.add(moduleName);
            }
        }

        // These three are appended without the duplicate check and appear in no map and in no
        // config section.
        moduleList.add(libPrefix + "platform" + ".so");
        moduleList.add(libPrefix + "common" + ".so");

        // && binds tighter than ||, so the plain JNI library goes to SDK 5–13 or to an arm64/x86
        // ABI at any level. Example: SDK 21 on armeabi-v7a takes jni_4.0, SDK 21 on arm64-v8a
        // takes jni, and SDK 4 on ARM takes jni_4.0.
        if (sdkVersion >= 5 && sdkVersion <= 13 ||
                Build.CPU_ABI.contains("arm64-v8a") || Build.CPU_ABI.contains("x86")) {
            moduleList.add(libPrefix + "jni" + ".so");
        } else {
            moduleList.add(libPrefix + "jni_4.0" + ".so");
        }

        return moduleList;
    }

    /**
     * Builds config text for a fixed request set: H264, H265, MP3 and AAC codecs and MP4, FLV and
     * MP3 parsers, with no caller features. It only returns the text and writes nothing to disk.
     */
    public static String GenerateDefaultConfigFile(String modulePath) {
        ArrayList codecs = new ArrayList();
        codecs.add(CODEC_SUBTYPE_H264);
        codecs.add(CODEC_SUBTYPE_H265);
        codecs.add(CODEC_SUBTYPE_MP3);
        codecs.add(CODEC_SUBTYPE_AAC);

        ArrayList parsers = new ArrayList();
        parsers.add(FILE_PARSER_SUBTYPE_MP4);
        parsers.add(FILE_PARSER_SUBTYPE_FLV);
        parsers.add(FILE_PARSER_SUBTYPE_MP3);

        // A null feature list leaves HWDEC_SIPV enabled only outside debug mode.
        ModuleManager manager = new ModuleManager(null, codecs, parsers);
        return manager.buildConfigText(modulePath);
    }

    /**
     * Produces INI-style text: a [Common] section with PluginCount, then one [PluginN] section per
     * included plugin, numbered from 0 in the order written. modulePath is concatenated straight
     * before the file name, so "/data/lib" without a trailing slash gives "/data/liblibmv3_...".
     */
    private String buildConfigText(String modulePath) {
        int pluginCount = 0;
        // Built by repeated concatenation; the header is prepended at the end because PluginCount
        // is known only after all loops.
        String content = new String();
        PluginKey key;
        Set set;
        Map.Entry entry;

        // add plugins to the config file
        set = modulePlugins.entrySet();
        for (Iterator i = set.iterator(); i.hasNext(); ) {
            entry = (Map.Entry) i.next();
            key = (PluginKey) entry.getKey();
            // Module sections are written without checking that the file exists and keep
            // modulePath as given, whereas codec and parser sections below use only existing files
            // with absolute paths and end with an extra blank line.
            content += String.format("[Plugin%d]\nType=%d\nSubType=%d\nPath=%s%s%s.so\nDesc=\n",
                    pluginCount++, key.type, key.subType, modulePath, libPrefix, entry.getValue());
        }

        String tmpPath = null;
        File tmpFile = null;
        // add codec plugins according to the cpu arch. type
        set = codecPlugins.entrySet();
        for (Iterator i = set.iterator(); i.hasNext(); ) {
            entry = (Map.Entry) i.next();
            key = (PluginKey) entry.getKey();
            // Base path without extension; suffixes such as "_neon" and ".so" are added below.
            // Example: modulePath "/data/lib/" and value "h264dec" give
            // "/data/lib/libmv3_h264dec".
            tmpPath = modulePath + libPrefix + entry.getValue();
            // get codec plugin according to arch. type, falling back to older variants
            switch (cpuArchType) {
                case ARMV7A:
                    tmpFile = new File(tmpPath + "_neon.so");
                    if (tmpFile.exists()) {
                        tmpPath += "_neon";
                        break;
                    }
                case ARMV6:
                    tmpFile = new File(tmpPath + "_arm11.so");
                    if (tmpFile.exists()) {
                        tmpPath += "_arm11";
                        break;
                    }
                case ARMV5TE:
                    tmpFile = new File(tmpPath + "_arm9e.so");
                    if (tmpFile.exists()) {
                        tmpPath += "_arm9e";
                        break;
                    }
                case X86:
                    tmpFile = new File(tmpPath + "_x86.so");
                    if (tmpFile.exists()) {
                        tmpPath += "_x86";
                    }
                    break;
            }
            // When no variant was found, tmpFile still points at the last missing variant and
            // tmpPath is unchanged, so this switches to the plain library.
            if (!tmpFile.exists()) {
                tmpFile = new File(tmpPath + ".so");
            }
            // A codec whose library is missing in every variant is left out of the text and of
            // PluginCount below.
            if (tmpFile.exists()) {
                // getAbsolutePath resolves a relative modulePath against the process working
                // directory.
                content += String.format("[Plugin%d]\nType=%d\nSubType=%d\nPath=%s\nDesc=\n\n",
                        pluginCount++, key.type, key.subType, tmpFile.getAbsolutePath());
            }
        }
        // add fileParser plugins
        tmpPath = null;
        tmpFile = null;
        set = parserPlugins.entrySet();
        for (Iterator i = set.iterator(); i.hasNext(); ) {
            entry = (Map.Entry) i.next();
            key = (PluginKey) entry.getKey();

            // Parsers have no CPU variants: only the plain library is probed, and a missing one is
            // skipped and not counted.
            tmpPath = modulePath + libPrefix + entry.getValue();
            tmpFile = new File(tmpPath + ".so");
            if (tmpFile.exists()) {
                content += String.format("[Plugin%d]\nType=%d\nSubType=%d\nPath=%s\nDesc=\n\n",
                        pluginCount++, key.type, key.subType, tmpFile.getAbsolutePath());
            }
        }

        // final config file content
        content = "[Common]\nPluginCount=" + pluginCount + "\n" + content;
        // Example: four module entries, two codec files found and one parser file found give
        // PluginCount=7 and sections [Plugin0] to [Plugin6].
        return content;
    }

    /**
     * Writes the same text as buildConfigText to cfgFile, replacing any existing content. Bytes
     * use the platform default charset. Returns false when the file can't be created or written.
     */
    public boolean GenerateConfigFile(String modulePath, String cfgFile) {
        // The text is rebuilt on every call, so the codec and parser probes follow the directory's
        // contents at that moment.
        String content = buildConfigText(modulePath);

        File file = new File(cfgFile);
        try {
            // createNewFile throws IOException when the parent directory is missing, which makes
            // the method return false; FileOutputStream then truncates any existing file.
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            out.write(content.getBytes());
            out.close();
        } catch (IOException ex) {
            return false;
        }
        return true;
    }

    /**
     * Type/subtype pair used as a map key. It doesn't override equals or hashCode, so two keys
     * with the same numbers are separate entries and a lookup with a new key finds nothing; the
     * shown code only iterates the maps. As a non-static inner class, each key also holds a
     * reference to its ModuleManager.
     */
    private class PluginKey {
        public PluginKey(int type, int subtype) {
            this.type = type;
            this.subType = subtype;
        }

        public int type;
        public int subType;
    }

}
