/*
 * Produces a persistent device identifier, keeping it in native storage through nativeReadDeviceID
 * and nativeSaveDeviceID. On each call, getDeviceId reloads a list of rejected IDs from asset XML
 * files and reads the stored ID. If that ID is unusable, it first tries a one-time migration from
 * a SharedPreferences file named DeviceId. Failing that, it makes up to three attempts to derive a
 * new ID through getSysDevieId's chain of sources, stores it and reads it back. An ID is rejected
 * when it is null, equals one of the marker constants, appears in the list, or consists only of
 * '0' characters. The static list and savedDeviceId are shared by all calls.
 */
package com.huawei.anyoffice.sdk.keyspace;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.log.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DeviceIdInfo {

    /**
     * Tag
     */
    private static final String TAG = "SDK_DeviceInfo";

    private static final String EMPTY_STR = "";

    /**
     * Failure marker: returned when no usable ID exists, and used as the default value for the
     * ro.serialno lookups.
     */
    private static final String INVALID_DEVICEID = "...";

    /**
     * Rejected when it is the stored ID or comes from Settings.Secure.ANDROID_ID.
     */
    private static final String INVALID_DEVICEID_ANDROIDID = "9774d56d682e549c";

    /**
     * Rejected when it is the stored ID or comes from TelephonyManager.getDeviceId().
     */
    private static final String INVALID_DEVICEID_IMEI = "111111111111111";

    /**
     * An ID made only of this character is rejected, tested as length equal to (or not above)
     * getMatchLetterNum's count.
     */
    private static final char INVALID_DEVICEID_LETTER = '0';

    /**
     * Rejected when it is the stored ID or a ro.serialno result.
     */
    private static final String INVALID_DEVICEID_SERIALNO = "0123456789ABCDEF";

    /**
     * Separator stripped from the Wi-Fi MAC address.
     */
    private static final String NONEED_SYMBOL = ":";

    private static final String UUID_NONEED_SYMBOL = "-";
    
    /**
     * Rejected IDs, cleared and refilled from assets by initRepeatList at the start of every
     * getDeviceId call.
     */
    static List<String> RepeatDeviceIDList = new ArrayList<String>();

    /**
     * Last ID read or derived; getDeviceId rewrites it on each call.
     */
    private static String savedDeviceId = null;

    /**
     * 检测与文件中与之重复的DeviceId
     *
     * @param is Inputstream
     */
    private static void ReadRepeatDeviceIDFromFile(InputStream is) {

        try {

            XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
            xmlFactory.setNamespaceAware(true);
            XmlPullParser parser = xmlFactory.newPullParser();
            // Each <item> element's text is appended. Any exception stops parsing and is printed,
            // but items read so far stay in the list.
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {

                    case XmlPullParser.START_TAG:

                        if (parser.getName().equals("item")) {
                            // nextText returns the element's text and moves the parser to its end
                            // tag.
                            RepeatDeviceIDList.add(parser.nextText());
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mac地址过滤：冒号不要
     *
     * @param mac 需过滤字符串
     *
     * @return 过滤后的字符串
     */
    private String formatMacAddress(String mac) {
        // Null, empty or marker input yields null, which fails the caller's check and moves on to
        // ANDROID_ID.
        if (mac == null || mac.equals(EMPTY_STR) || mac.equals(INVALID_DEVICEID)) {
            return null;
        }
        if (!mac.contains(NONEED_SYMBOL)) {
            return mac;
        }

        String result = null;

        try {
            // Example: "AA:BB:CC" splits into "AA", "BB" and "CC", which are joined as "AABBCC".
            String[] middleString = mac.split(NONEED_SYMBOL);

            result = middleString[0];
            for (int i = 1; i < middleString.length; i++) {
                if (middleString[i] != null) {

                    result = result.concat(middleString[i]);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "formatMacAddress() IndexOutOfBoundsException");
        }

        return result;
    }

    /**
     * get device id
     *
     * @return device id
     */
    public static String getDeviceId() {
        Context context = SDKContext.getInstance().getAppContext();

        if (null == context) {
            Log.e(TAG, "SDK is not initialized!");
            return null;
        }

        boolean isSaved = false;

        // Rejection list is rebuilt before the stored ID is tested against it.
        initRepeatList();

        DeviceIdInfo amIDInfo = new DeviceIdInfo();

        // The ID in native storage is tried first; everything below runs only if it is rejected.
        savedDeviceId = amIDInfo.nativeReadDeviceID();

        /**
         * 如果没有保存deviceid
         */
        if (savedDeviceId == null
                || savedDeviceId.equals(INVALID_DEVICEID)
                || savedDeviceId.equals(INVALID_DEVICEID_IMEI)
                || savedDeviceId.equals(INVALID_DEVICEID_SERIALNO)
                || savedDeviceId.equals(INVALID_DEVICEID_ANDROIDID)
                || RepeatDeviceIDList.contains(savedDeviceId)
                || savedDeviceId.length() == amIDInfo.getMatchLetterNum(savedDeviceId, INVALID_DEVICEID_LETTER)) {

            // shared_pref folder
            String packageName = context.getPackageName();
            // Checked on disk first, so the migration runs only when a prefs file named DeviceId
            // exists.
            String filePath = "/data/data/" + packageName + "/shared_prefs/" + "DeviceId" + ".xml";

            File deviceIdFile = new File(filePath);

            if (deviceIdFile.exists()) {
                SharedPreferences sp = context.getSharedPreferences("DeviceId", Context.MODE_PRIVATE);
                savedDeviceId = sp.getString("DeviceId", null);

                // Rejects null, marker and all-'0' values; the rejection list is not consulted
                // here.
                if (savedDeviceId == null
                        || savedDeviceId.equals(INVALID_DEVICEID)
                        || savedDeviceId.equals(INVALID_DEVICEID_IMEI)
                        || savedDeviceId.equals(INVALID_DEVICEID_SERIALNO)
                        || savedDeviceId.equals(INVALID_DEVICEID_ANDROIDID)
                        || savedDeviceId.length() == amIDInfo.getMatchLetterNum(savedDeviceId, INVALID_DEVICEID_LETTER)) {
                    Log.e(TAG, "match exception deviceid!");
                } else {

                    Log.i(TAG, "save deviceid!");

                    // A valid migrated ID goes into native storage, and isSaved skips
                    // regeneration.
                    amIDInfo.nativeSaveDeviceID(savedDeviceId);

                    isSaved = true;

                }

                // Prefs are cleared and the file deleted whether or not the value was valid, so
                // each file is migrated only once; a failed delete is only logged.
                sp.edit().clear().commit();

                if (!deviceIdFile.delete()) {
                    Log.i(TAG, "delete error!");
                }
            }

            if (!isSaved) { // no valid deviceid restored from the local file

                int num = 0;

                // Each attempt reruns the whole source chain and fails only when that chain yields
                // INVALID_DEVICEID.
                int MAX_TIMES = 3;

                while (num < MAX_TIMES) {
                    if (amIDInfo.saveFirstGotDeviceId(context)) {
                        break;
                    } else {
                        num++;
                    }
                }

                // Reads back from native storage, so the result is whatever was actually stored,
                // possibly null.
                savedDeviceId = amIDInfo.nativeReadDeviceID();
                Log.i("repeat", "deviceid " + savedDeviceId);

            }

        }

        // Null becomes INVALID_DEVICEID; only the uninitialised-SDK path returns null.
        if (savedDeviceId == null) {
            return INVALID_DEVICEID;
        }
        return savedDeviceId;
    }

    /**
     * 该函数用于统计字符串中某个特定字符出现的的次数
     *
     * @param text 需要匹配的字符串
     * @param match 需要匹配的字符
     *
     * @return the number of matched
     */
    private int getMatchLetterNum(String text, char match) {
        // Counts the matches so callers can compare against length. For example, "000" gives 3,
        // equal to its length, so it is rejected; "0a0" gives 2, below 3, so it is accepted.
        int count = 0;
        if (null == text) {
            return count;
        }

        try {
            char[] Sourcestring = text.toCharArray();

            for (int i = 0; i < Sourcestring.length; i++) {
                if (match == Sourcestring[i]) {
                    count++;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "formatMacAddress() IndexOutOfBoundsException");
        }
        return count;
    }

    /**
     * get System Device Id
     *
     * @param context the device context
     *
     * @return device id
     */
    private String getSysDevieId(Context context) {

        // The telephony ID is accepted if it is non-null, not all '0', not in the list and not
        // INVALID_DEVICEID_IMEI.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();

        if (deviceId != null && deviceId.length() > getMatchLetterNum(deviceId, INVALID_DEVICEID_LETTER)
                && !RepeatDeviceIDList.contains(deviceId) && !deviceId.equals(INVALID_DEVICEID_IMEI)) {
            Log.i("DeviceIdInfo", "getSysDevieId() get deviceId OK!");
        } else {
            // get deviceId failed, try serialno
            try {
                // Reflective call to SystemProperties.get(key, default) for ro.serialno. On any
                // reflective failure deviceId keeps its previous value, which the check below
                // tests again.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class, String.class);
                deviceId = (String) (get.invoke(c, "ro.serialno", INVALID_DEVICEID));
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "getSysDevieId() ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "getSysDevieId() NoSuchMethodException");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "getSysDevieId() IllegalAccessException");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "getSysDevieId() IllegalArgumentException");
            } catch (InvocationTargetException e) {
                Log.e(TAG, "getSysDevieId() InvocationTargetException");
            }

            // if serialno is null or invalid, try another SystemProperties method
            if ((null == deviceId) || deviceId.equals(INVALID_DEVICEID)
                    || deviceId.equals(INVALID_DEVICEID_SERIALNO) || RepeatDeviceIDList.contains(deviceId)
                    || deviceId.length() <= getMatchLetterNum(deviceId, INVALID_DEVICEID_LETTER)) {

                try {
                    Class<?> c = Class.forName("android.os.SystemProperties");
                    Method[] methods = c.getMethods();

                    // Second lookup calls element 2 of getMethods() with the same key and default
                    // arguments.
                    deviceId = (String) methods[2].invoke(c, new Object[]
                            {"ro.serialno", INVALID_DEVICEID});
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "getSysDevieId() ClassNotFoundException");
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "getSysDevieId() IllegalArgumentException");
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "getSysDevieId() IllegalAccessException");
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "getSysDevieId() InvocationTargetException");
                }

                if ((null == deviceId) || deviceId.equals(INVALID_DEVICEID)
                        || deviceId.equals(INVALID_DEVICEID_SERIALNO) || RepeatDeviceIDList.contains(deviceId)
                        || deviceId.length() <= getMatchLetterNum(deviceId, INVALID_DEVICEID_LETTER)) {
                    // get wifi mac address
                    MWifiManager mWifiManager = new MWifiManager(context);
                    // MAC address with colons removed; a null result fails the check below.
                    deviceId = formatMacAddress(mWifiManager.getMacAddress());

                    if ((null == deviceId) || deviceId.equals(INVALID_DEVICEID)
                            || RepeatDeviceIDList.contains(deviceId)
                            || deviceId.length() <= getMatchLetterNum(deviceId, INVALID_DEVICEID_LETTER)) {

                        // ANDROID_ID is tested against its own rejected value rather than
                        // INVALID_DEVICEID.
                        deviceId = Settings.Secure.getString(
                                context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        if ((null == deviceId) || deviceId.equals(INVALID_DEVICEID_ANDROIDID)
                                || RepeatDeviceIDList.contains(deviceId)
                                || deviceId.length() <= getMatchLetterNum(deviceId, INVALID_DEVICEID_LETTER)) {
                            // Last resort: a random UUID as 32 hex characters without hyphens. It
                            // falls back to INVALID_DEVICEID only if it is in the list or all
                            // zeros.
                            deviceId = String.valueOf(UUID.randomUUID()).replace(UUID_NONEED_SYMBOL, EMPTY_STR);
                            if ((RepeatDeviceIDList.contains(deviceId))
                                    || deviceId.length() <= getMatchLetterNum(deviceId, INVALID_DEVICEID_LETTER)) {
                                deviceId = INVALID_DEVICEID;
                                Log.i("SDK_DeviceInfo", "getSysDevieId(),end!");
                            } else {
                                Log.i("SDK_DeviceInfo", "getSysDevieId(),get uuid");
                            }

                        } else {
                            Log.i("SDK_DeviceInfo", "getSysDevieId(),get android_id");
                        }
                    } else {
                        Log.i("SDK_DeviceInfo", "getSysDevieId(),get WifiMac");
                    }
                } else {
                    Log.i("SDK_DeviceInfo", "getSysDevieId(),serialno2 is not Unknown!");
                }
            } else {
                Log.i("SDK_DeviceInfo", "getSysDevieId(), serialno is not unknown!");
            }
        }
        // The value from the first source that passed its check, otherwise a UUID or
        // INVALID_DEVICEID.
        return deviceId;

    }

    /**
     * Linear search for an exact name; a null array or name gives false.
     */
    private static boolean ifExist(String[] Srcfile, String desfile) {

        if ((null == Srcfile) || (null == desfile)) {
            return false;
        }

        boolean isExist = false;
        for (int i = 0; i < Srcfile.length; i++) {

            if (desfile.equals(Srcfile[i])) {

                isExist = true;
                return isExist;
            }

        }
        return isExist;

    }

    /**
     * Needs a non-null app context, which getDeviceId verifies before calling this.
     * device_base.xml and then device.xml are loaded from the asset root when listed. Both feed
     * the same list, and an IOException stops loading with the entries read so far kept.
     */
    private static void initRepeatList() {
        Log.i("DeviceIdInfo", "begin to init repeat list");
        RepeatDeviceIDList.clear();
        Resources r = SDKContext.getInstance().getAppContext().getResources();
        AssetManager as = r.getAssets();
        InputStream is = null;
        try {
            String fileNames[] = as.list("");

            if (true == ifExist(fileNames, "device_base.xml")) {

                is = as.open("device_base.xml");
                ReadRepeatDeviceIDFromFile(is);
                is.close();

            }

            if (true == ifExist(fileNames, "device.xml")) {

                is = as.open("device.xml");
                ReadRepeatDeviceIDFromFile(is);
                is.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存deviceid到so中
     *
     * @param deviceId 需保存的deviceid
     *
     * @return 是否保存成功
     */
    private native int nativeSaveDeviceID(String deviceId);

    /**
     * 从so中读取保存的deviceid
     *
     * @return 已保存的deviceid
     */
    private native String nativeReadDeviceID();

    /**
     * One attempt: derive an ID and hand it to native storage. Returns false only when the chain
     * ends in INVALID_DEVICEID.
     */
    private boolean saveFirstGotDeviceId(Context context) {

        String deviceid = getSysDevieId(context);
        if (!deviceid.equals(INVALID_DEVICEID)) {
            nativeSaveDeviceID(deviceid);
            return true;
        } else {
            Log.e("DeviceIdInfo", "saveFirstGotDeviceId() can not get deviceId cause deviceId is null or deviceId is ...");
            return false;
        }

    }

}
