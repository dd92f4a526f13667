/*
 * Reads boolean feature switches from togglepoints.properties through PropertyUtil, one method per
 * key, each following the same rule.
 */
package cn.drasalio.android.config;

import android.content.Context;

import cn.drasalio.android.util.PropertyUtil;

/**
 * Toggle configuration
 */
public class ToggleConfig {

    private static final String PROPERTY_NAME = "togglepoints.properties";
    private static final String TRUE = "true";


    private static final String ENABLE_GROUP_FILE = "enableGroupFile";


    private static final String ENABLE_PERSONAL_FILE = "enablePersonalFile";


    private static final String ENABLE_PERSONAL_FILE_CATEGORY = "enablePersonalFileCategory";

    private static final String ENABLE_SEARCH_CONDITIONS = "enableSearchConditions";


    /**
     * The flag is on only when its value equals "true" ignoring case: "TRUE" turns it on, while a
     * missing key (null), "1" or "yes" turns it off. If PropertyUtil throws, the stack trace is
     * printed and the method returns the local default.
     */
    public static boolean enableGroupFile(Context context) {

        // Returned only when the read throws, since every normal path returns from inside the try.
        boolean enableGroupFile = true;

        try {
            String flagNumString = PropertyUtil.get(context, PROPERTY_NAME,
                    ENABLE_GROUP_FILE);
            if (TRUE.equalsIgnoreCase(flagNumString)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return enableGroupFile;
    }


    /**
     * Same rule as enableGroupFile, applied to the enablePersonalFile key, with true as the value
     * after an exception.
     */
    public static boolean enablePersonalFile(Context context) {

        boolean enablePersonalFile = true;
        try {
            String flagNumString = PropertyUtil.get(context, PROPERTY_NAME,
                    ENABLE_PERSONAL_FILE);

            if (TRUE.equalsIgnoreCase(flagNumString)) {
                return true;
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return enablePersonalFile;
    }

    /**
     * Same rule as enableGroupFile, applied to the enablePersonalFileCategory key.
     */
    public static boolean enablePersonalFileCategory(Context context) {

        boolean enablePersonalFileCategory = true;
        try {
            String flagNumString = PropertyUtil.get(context, PROPERTY_NAME,
                    ENABLE_PERSONAL_FILE_CATEGORY);

            if (TRUE.equalsIgnoreCase(flagNumString)) {
                return true;
            }
            return false;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return enablePersonalFileCategory;
    }

    /**
     * Same rule as enableGroupFile, applied to the enableSearchConditions key.
     */
    public static boolean enableSearchConditions(Context context) {

        boolean enableSearchConditions = true;
        try {
            String flagNumString = PropertyUtil.get(context, PROPERTY_NAME,
                    ENABLE_SEARCH_CONDITIONS);
            if (TRUE.equalsIgnoreCase(flagNumString)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return enableSearchConditions;
    }

}
