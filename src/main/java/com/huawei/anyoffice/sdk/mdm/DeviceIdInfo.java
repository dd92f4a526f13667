/*
 * Produces a device identifier and caches it in the private "DeviceId" shared preferences.
 * getDeviceId returns the cached value unless it is missing, is a rejected constant, or consists
 * only of '0' characters. In those cases saveFirstGotDeviceId computes and stores a new value, and
 * the preference is read again. getSysDevieId tries these sources in turn: telephony device ID,
 * the ro.serialno property read through reflection, the Wi-Fi MAC address without colons,
 * ANDROID_ID, and finally a random UUID.
 */
package com.huawei.anyoffice.sdk.mdm;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.keyspace.MWifiManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class DeviceIdInfo {
    private static final String NONEED_SYMBOL = ":";
    private static final String UUID_NONEED_SYMBOL = "-";

    private static final String INVALID_DEVICEID_SERIALNO = "0123456789ABCDEF";
    private static final String INVALID_DEVICEID_IMEI = "111111111111111";
    private static final String INVALID_DEVICEID_ANDROIDID = "9774d56d682e549c";
    /**
     * Marker meaning no identifier: it is the default for a missing preference and the last-resort
     * return value, and formatMacAddress maps it to null.
     */
    private static final String INVALID_DEVICEID = "...";

    private static final String TAG = "SDK_DeviceInfo";
    private static final String EMPTY_STR = "";
    private static final char INVALID_DEVICEID_LETTER = '0';

    /**
     * Removes colons, so "AA:BB:CC" becomes "AABBCC". Null, empty or "..." input returns null,
     * which sends the caller to the next source. Input made only of colons, such as ":", splits
     * into an empty array; splits[0] then throws, and the catch returns null.
     */
    private String formatMacAddress(String macAddress) {
        if ((macAddress == null) || (macAddress.equals(EMPTY_STR))
                || (macAddress.equals(INVALID_DEVICEID))) {
            return null;
        }

        if (false == macAddress.contains(NONEED_SYMBOL)) {
            return macAddress;
        }

        try {
            String[] splits = macAddress.split(NONEED_SYMBOL);
            String format_MacAddress = splits[0];
            for (int i = 1; i < splits.length; i++) {
                if (null != splits[i]) {
                    format_MacAddress = format_MacAddress.concat(splits[i]);
                }
            }
            return format_MacAddress;
        } catch (NullPointerException e) {
            String err = "formatMacAddress() NullPointerException";
            Log.i(TAG, err);
            return null;
        } catch (IndexOutOfBoundsException e1) {
            String err = "formatMacAddress() IndexOutOfBoundsException";
            Log.i(TAG, err);
            return null;
        }
    }

    /**
     * Returns null only when the SDK has no application context; otherwise it returns the stored
     * identifier or "...".
     */
    public static String getDeviceId() {
        Context context = SDKContext.getInstance().getAppContext();
        if (context == null) {
            Log.e(TAG, "SDK is not initialized!");
            return null;
        }
        DeviceIdInfo deviceIdInfo = new DeviceIdInfo();
        SharedPreferences spf = context.getSharedPreferences("DeviceId", Context.MODE_PRIVATE);

        // A missing preference reads as "...", so a first run always enters the regeneration
        // branch.
        String deviceId = spf.getString("DeviceId", INVALID_DEVICEID);

        if ((null == deviceId)
                || deviceId.equals(INVALID_DEVICEID)
                || deviceId.equals(INVALID_DEVICEID_IMEI)
                || (deviceId.equals(INVALID_DEVICEID_SERIALNO))
                || (deviceId.equals(INVALID_DEVICEID_ANDROIDID))
                || (deviceId.length() == deviceIdInfo.getMatchLetterNum(deviceId, INVALID_DEVICEID_LETTER))) {
            // saveFirstGotDeviceId returns false when no identifier is found and also when the
            // commit fails. Either way it is retried up to three times.
            for (int i = 0; i < 3; ++i) {
                boolean ret = deviceIdInfo.saveFirstGotDeviceId(context);
                if (ret)
                    break;
            }

            // The result is read back from storage, so the returned value matches what is
            // persisted, even after a failed save.
            deviceId = spf.getString("DeviceId", INVALID_DEVICEID);
        }

        if (deviceId == null) {
            deviceId = INVALID_DEVICEID;
        }

        return deviceId;
    }


    /**
     * Counts occurrences of one character: "000" with '0' gives 3, which equals the length and
     * marks an all-zero candidate. Null text gives 0.
     */
    private int getMatchLetterNum(String text, char match) {
        int count = 0;
        if (null == text) {
            return count;
        }

        char[] charArray = text.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            if (match == charArray[i]) {
                count++;
            }
        }

        return count;
    }

    private String getSysDevieId(Context context) {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = phone.getDeviceId();

        // The telephony value is kept only if it is non-null, not the rejected IMEI, and contains
        // at least one character other than '0'. An empty string fails the check because 0 > 0 is
        // false.
        if ((deviceId != null) && (deviceId.length() > getMatchLetterNum(deviceId, INVALID_DEVICEID_LETTER))
                && !(deviceId.equals(INVALID_DEVICEID_IMEI))) {
            Log.i("DeviceIdInfo", "getSysDevieId() get deviceId OK!");
        } else {
            try {
                Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                Method m = SystemProperties.getMethod("get", String.class, String.class);
                // Reads ro.serialno with "..." as the default, so an unset property is rejected by
                // the next check. On a reflection error the failure is logged and the telephony
                // value stays for that check.
                deviceId = (String) m.invoke(SystemProperties, "ro.serialno", "...");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "getSysDevieId(),java.lang.IllegalArgumentException");
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "getSysDevieId(),java.lang.ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "getSysDevieId(),java.lang.NoSuchMethodException");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "getSysDevieId(),java.lang.IllegalAccessException");
            } catch (InvocationTargetException e) {
                Log.e(TAG, "getSysDevieId(),java.lang.InvocationTargetException");
            }

            if ((null == deviceId)
                    || deviceId.equals(INVALID_DEVICEID)
                    || (deviceId.equals(INVALID_DEVICEID_SERIALNO))
                    || (deviceId.length() <= (getMatchLetterNum(deviceId, INVALID_DEVICEID_LETTER)))) {
                // Fallback: third public method of SystemProperties
                try {
                    Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                    Method m_serial = SystemProperties.getMethods()[2];
                    // Passes the same arguments as the first call; errors are logged, and deviceId
                    // stays unchanged for the check that follows.
                    deviceId = (String) m_serial.invoke(SystemProperties, "ro.serialno", "...");
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "getSysDevieId(),java.lang.IllegalArgumentException");
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "getSysDevieId(),java.lang.ClassNotFoundException");
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "getSysDevieId(),java.lang.IllegalAccessException");
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "getSysDevieId(),java.lang.InvocationTargetException");
                }

                if ((null == deviceId)
                        || deviceId.equals(INVALID_DEVICEID)
                        || (deviceId.equals(INVALID_DEVICEID_SERIALNO))
                        || (deviceId.length() <= (getMatchLetterNum(deviceId, INVALID_DEVICEID_LETTER)))) {
                    // Next comes the Wi-Fi MAC address, normalized by formatMacAddress so that an
                    // unusable result becomes null.
                    MWifiManager wifiInfo = new MWifiManager(context);
                    deviceId = wifiInfo.getMacAddress();
                    deviceId = formatMacAddress(deviceId);

                    if ((null == deviceId)
                            || (deviceId.equals(INVALID_DEVICEID))
                            || (deviceId.length() <= (getMatchLetterNum(deviceId, INVALID_DEVICEID_LETTER)))) {
                        // ANDROID_ID is kept unless it is null, equals the rejected constant, or
                        // is all '0' characters.
                        deviceId = Settings.Secure.getString(
                                context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        if ((null == deviceId)
                                || (deviceId.equals(INVALID_DEVICEID_ANDROIDID))
                                || (deviceId.length() <= (getMatchLetterNum(deviceId, INVALID_DEVICEID_LETTER)))) {
                            // A random UUID with its hyphens removed leaves 32 hex characters. If
                            // even those were all '0', the method returns "...".
                            deviceId = UUID.randomUUID().toString()
                                    .replace(UUID_NONEED_SYMBOL, EMPTY_STR);
                            if (deviceId.length() <= (getMatchLetterNum(deviceId, INVALID_DEVICEID_LETTER))) {
                                deviceId = INVALID_DEVICEID;
                                Log.i(TAG, "getSysDevieId(),end!");
                            } else {
                                Log.i(TAG, "getSysDevieId(),get uuid");
                            }
                        } else {
                            Log.i(TAG, "getSysDevieId(),get android_id");
                        }
                    } else {
                        Log.i(TAG, "getSysDevieId(),get WifiMac");
                    }
                } else {
                    Log.i(TAG, "getSysDevieId(),serialno2 is not Unknown!");
                }
            } else {
                Log.i(TAG, "getSysDevieId(), serialno is not unknown!");
            }
        }

        // Every branch leaves deviceId non-null, so saveFirstGotDeviceId can call equals on the
        // result directly.
        return deviceId;
    }

    private boolean saveFirstGotDeviceId(Context context) {
        String deviceId = getSysDevieId(context);
        // Only a real identifier is stored. clear() removes every other key in the "DeviceId" file
        // before the new value is written.
        if (!(deviceId.equals(INVALID_DEVICEID))) {
            SharedPreferences spf_save = context.getSharedPreferences("DeviceId",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit_save = spf_save.edit();
            edit_save.clear();
            edit_save.putString("DeviceId", deviceId);
            Log.i("DeviceIdInfo", "saveFirstGotDeviceId");
            // Returns the synchronous commit result, so getDeviceId retries when the write fails.
            return edit_save.commit();
        } else {
            Log.e("DeviceIdInfo",
                    "saveFirstGotDeviceId() can not get deviceId cause deviceId is null or deviceId is ...");
            return false;
        }
    }
}
