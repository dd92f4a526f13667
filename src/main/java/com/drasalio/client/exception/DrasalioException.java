/*
 * Client error type that carries an int error code alongside its message. The code is set in one
 * of three ways: a caller passes it directly; it is looked up by HTTP status and response message
 * in static per-status tables; or it comes with a JSON reply, whose "stat" field becomes the
 * message and whose full text is kept as extra text. The static helpers getJsonText and
 * getErrorText pull the JSON text, or its "errText" field, out of any Throwable. The nested
 * ErrorMessageMap maps "ERR_" status keys to Android string resources, and getMessage consults it
 * to choose between the short key and the full JSON.
 */
package com.drasalio.client.exception;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jalnedex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class DrasalioException extends Exception {

    private static final long serialVersionUID = 871500462284691028L;
    /**
     * Maps an HTTP status (e.g. 404) to the message-to-code table for that status; filled once in
     * the static block and afterwards only read by lookupErrorCode.
     */
    private static final SparseArray<Map<String, Integer>> errorCodeMaps = new SparseArray<Map<String, Integer>>();
    /**
     * Registered for 202 but given no entries, so every lookup under 202 yields UNKNOWN_CODE; the
     * 406 and 413 tables are likewise empty.
     */
    private static final Map<String, Integer> acceptedMessages = new HashMap<String, Integer>();// 202
    private static final Map<String, Integer> badRequestMessages = new HashMap<String, Integer>();// 400
    private static final Map<String, Integer> unauthorizedMessages = new HashMap<String, Integer>();// 401
    private static final Map<String, Integer> forbiddenMessages = new HashMap<String, Integer>();// 403
    private static final Map<String, Integer> notFoundMessages = new HashMap<String, Integer>();// 404
    private static final Map<String, Integer> notAcceptableMessages = new HashMap<String, Integer>();// 406
    private static final Map<String, Integer> payloadTooLargeMessages = new HashMap<String, Integer>();// 413
    private static final Map<String, Integer> serverErrorMessages = new HashMap<String, Integer>();// 500

    /**
     * Values stored in mErrorCode; the 400 table also maps to the bare values 14 and 15, which
     * have no named constant here.
     */
    public static final int SERVER_LOGICAL_EXCEPTION = 1;
    public static final int NET_UNAVAILABLE_ERROR_CODE = 2;// 网络不通
    public static final int NET_ERROR_CODE = 3;// 网络连接失败、错误
    public static final int IO_ERROR_CODE = 4;// 文件读写错误
    public static final int AUTHORIZATION_EXPIRED_CODE = 5;// 登录过期
    public static final int CLIENT_NOT_LOGIN_CODE = 11;
    public static final int FORBIDDEN_CODE = 7;
    public static final int FILE_NOT_EXIST_CODE = 8;
    public static final int SERVER_ERROR_CODE = 9;
    public static final int FILE_ALREADY_EXIST_CODE = 12;
    public static final int OTHER_ERROR_CODE = 13;
    public static final int UNKNOWN_CODE = 10;
    public static final String ERR_NOT_ENOUGH_QUOTA = "ERR_NOT_ENOUGH_QUOTA"; //容量不够
    public static final String ERR_API_NOT_FOUND = "ERR_API_NOT_FOUND"; // 请求的接口不存在

    /**
     * Set exactly once by each constructor, either as given or through lookupErrorCode.
     */
    private final int mErrorCode;
    /**
     * Full JSON reply text; only the JSON constructor sets it, otherwise getExtraText fills it
     * lazily from the message.
     */
    private String extraText;
    private boolean mIsApiNotFound = false;
    private boolean mIsNotEnoughQuota = false;

    static {
        // http status codes
        // 202 ACCEPTED
        // 400 BAD_REQUEST
        // 401 UNAUTHORIZED
        // 403 FORBIDDEN
        // 404 NOT_FOUND
        // 406 NOT_ACCEPTABLE
        // 413 PAYLOAD_TOO_LARGE
        // 500 INTERNAL_SERVER_ERROR
        badRequestMessages.put("bad parameters", 14);
        // Keys must equal the response message exactly, because lookupErrorCode does a plain
        // case-sensitive map get; e.g. "Bad Request" would not match.
        badRequestMessages.put("bad request", 15);
        unauthorizedMessages.put("authorization expired", AUTHORIZATION_EXPIRED_CODE);
        forbiddenMessages.put("forbidden", FORBIDDEN_CODE);
        notFoundMessages.put("file not exist", FILE_NOT_EXIST_CODE);
        serverErrorMessages.put("server error", SERVER_ERROR_CODE);

        errorCodeMaps.put(202, acceptedMessages);
        errorCodeMaps.put(400, badRequestMessages);
        errorCodeMaps.put(401, unauthorizedMessages);
        errorCodeMaps.put(403, forbiddenMessages);
        errorCodeMaps.put(404, notFoundMessages);
        errorCodeMaps.put(406, notAcceptableMessages);
        errorCodeMaps.put(413, payloadTooLargeMessages);
        errorCodeMaps.put(500, serverErrorMessages);
    }

    /**
     * Two-level lookup, first by HTTP status and then by message; any miss, including an unlisted
     * status or a null message, gives UNKNOWN_CODE. E.g. (404, "file not exist") gives 8, while
     * (404, "gone") gives 10.
     */
    private static int lookupErrorCode(int respCode, String message) {
        int errorCode = UNKNOWN_CODE;
        Map<String, Integer> errorCodeMap = errorCodeMaps.get(respCode);
        Integer errorCodeValue;
        if (errorCodeMap != null) {
            errorCodeValue = errorCodeMap.get(message);
            if (errorCodeValue != null) {
                errorCode = errorCodeValue.intValue();
            }
        }
        return errorCode;
    }

    public DrasalioException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public DrasalioException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        mErrorCode = errorCode;
    }

    /**
     * The stored message is msg; respMessage only selects the code and is not kept.
     */
    public DrasalioException(int respCode, String respMessage, String msg) {
        super(msg);
        mErrorCode = lookupErrorCode(respCode, respMessage);
    }

    public DrasalioException(int respCode, String respMessage, String msg, Throwable cause) {
        super(msg, cause);
        mErrorCode = lookupErrorCode(respCode, respMessage);
    }

    /**
     * The message is the "stat" field and the error code is kept as given, not a looked-up
     * one; the whole JSON is kept as extra text.
     */
    public DrasalioException(int errorCode, JSONObject resp) {
        // resp must be non-null. A missing "stat" gives a null message and leaves both flags
        // false, and the flag checks compare exactly, unlike ErrorMessageMap's case-insensitive
        // lookup.
        super(resp.getString("stat"));
        final String strStatus = resp.getString("stat");
        mIsApiNotFound = ERR_API_NOT_FOUND.equals(strStatus);
        mIsNotEnoughQuota = ERR_NOT_ENOUGH_QUOTA.equals(strStatus);
        extraText = resp.toJSONString();
        mErrorCode = errorCode;
    }

    /**
     * 取错误对象的json格式字符串
     */
    public static String getJsonText(Throwable ex) {
        // Null gives an empty string; a DrasalioException yields its extra text, falling back to
        // its raw message, and any other throwable yields its own message, which may be null.
        if (ex == null)
            return "";
        if (ex instanceof DrasalioException) {
            DrasalioException se = (DrasalioException) ex;
            return se.getExtraText();
        }

        return ex.getMessage();
    }

    /**
     * 取错误对象描述信息
     */
    public static String getErrorText(Throwable ex) {
        if (ex == null)
            return "";

        // Text that is not JSON makes parseObject throw, so the catch returns the raw text; valid
        // JSON without "errText" returns null.
        String json = getJsonText(ex);

        try {
            JSONObject resp = JSON.parseObject(json);
            return resp.getString("errText");
        } catch (Exception e) {
            e.printStackTrace();

            return json;
        }

    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getExtraText() {
        // With no JSON stored, the constructor message is cached here on first call, and later
        // calls return that cached value; with neither present the result is null.
        if (TextUtils.isEmpty(extraText))
            extraText = super.getMessage();
        return extraText;
    }

    @Override
    public String getMessage() {

        // If the message is not a known error key, the full JSON text is preferred when present; a
        // null message counts as not a known key.
        if (ErrorMessageMap.getMessageResId(super.getMessage()) < 0) {
            // E.g. a message of "ERR_FILE_NOT_FOUND" is returned as is, while "ERR_OTHER" with
            // stored JSON returns the JSON text instead.
            if (!TextUtils.isEmpty(extraText))
                return extraText;
        }
        return super.getMessage();
    }

    //标识请求api不存在
    public boolean isApiNotFoundException() {
        return mIsApiNotFound;
    }

    //标识文件Group容量是否不足
    public boolean isIsNotEnoughQuota() {
        return mIsNotEnoughQuota;
    }

    public static class ErrorMessageMap {
        /**
         * addMessage stores keys lower-cased and getMessageResId lower-cases its input, so
         * matching ignores case; "err_file_not_found" and "ERR_FILE_NOT_FOUND" give the same
         * resource.
         */
        private static final Map<String, Integer> messages = new HashMap<String, Integer>();

        static {
            final String PREFIX_ERR = "ERR_";

            addMessage(PREFIX_ERR + "NO_SUCH_ACCOUNT", R.string.errUserNotFound);
            addMessage(PREFIX_ERR + "INVALID_PASSWORD", R.string.errInvalidPassWord);
            addMessage(PREFIX_ERR + "PORTAL_AUTH_FAILED", R.string.errInvalidUsernameOrPassWord);

            addMessage(PREFIX_ERR + "FILE_NOT_FOUND", R.string.errFileNotFound);
            addMessage(PREFIX_ERR + "FILE_PARENT_NOT_FOUND", R.string.errFileParentNotFound);

            addMessage(PREFIX_ERR + "FILE_IS_NOT_DIR", R.string.errFileIsNotDir);
            addMessage(PREFIX_ERR + "FILE_ALREADY_EXIST", R.string.errFileAlreadyExist);
            addMessage(PREFIX_ERR + "FILE_ACCESS_FORBIDDEN", R.string.errFileAccessForbidden);
            addMessage(PREFIX_ERR + "FILE_DESTDIR_INVALID", R.string.errFileDestDirInvalid);

            addMessage(PREFIX_ERR + "NOT_FOUND", R.string.errShareNotFound);
            addMessage(PREFIX_ERR + "SHARE_EXPIRED", R.string.errShareExpired);
            addMessage(PREFIX_ERR + "SHARE_WRONG_PASSWORD", R.string.errShareWrongPassword);
            addMessage(PREFIX_ERR + "SHARE_FORBIDDEN", R.string.errShareForbidden);
            addMessage(PREFIX_ERR + "SHARE_EXCEED_LIMIT", R.string.errShareExceedLimit);

            addMessage(PREFIX_ERR + "USER_NOT_LOGIN", R.string.errUserNotLogin);
            addMessage(PREFIX_ERR + "NOT_ENOUGH_QUOTA", R.string.errQuotaNotEnough);
            addMessage(PREFIX_ERR + "NO_QUOTA", R.string.errNoQuota);

            addMessage(PREFIX_ERR + "GROUP_NOT_FOUND", R.string.errGroupNotFound);

            addMessage(PREFIX_ERR + "ACL_ACCESS_DENIED", R.string.errAclAccessDenied);

            addMessage(PREFIX_ERR + "TOKEN_NOT_FOUND", R.string.errTokenNotFound);

            addMessage(PREFIX_ERR + "READ_ONLY", R.string.errText);
        }

        /**
         * 取对应错误信息的文本资源，若没找到，返回-1
         */
        public static int getMessageResId(String err) {
            int resId = -1;
            // A null key is not a known one.
            if (err == null)
                return resId;
            String msg = err.toLowerCase();
            if (messages.containsKey(msg))
                resId = messages.get(msg).intValue();

            return resId;
        }

        public static String getLocalizedText(Context ctx, String err) {
            int resId = getMessageResId(err);

            // An unknown key (-1) or a resource id of 0 falls back to the generic unknown string.
            if (resId <= 0)
                resId = R.string.unknown;
            Resources resources = ctx.getResources();
            return resources.getString(resId);
        }

        private static void addMessage(String msg, int resId) {
            messages.put(msg.toLowerCase(), resId);
        }

    }
}
