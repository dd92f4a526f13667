/*
 * Holds one message as an ORMLite row and turns its stored text into readable text. Messages are
 * filled from the system SMS store by readFromSystem or readFromSystemWithBody, or built from a
 * server JSON object. localType then tells getEncryptionMessageContext how to decrypt: system
 * inbox text with the local key, server text with the caller's key, and local text as it is.
 * fetchPrivateKey loads a key on a background thread into the static priKey. Equality and hashing
 * depend only on the generated _id.
 */
package com.jalnedex.message.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.Telephony.Sms;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalnedex.R;
import com.jalnedex.api.ApiUrls;
import com.jalnedex.security.AesCipher;
import com.jalnedex.security.RequestSigner;
import com.jalnedex.message.log.MessageLog;
import com.jalnedex.message.util.MessageDecoder;
import com.jalnedex.message.util.PhoneNumberFormatter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "mms")
public class EncryptionMessage implements Serializable {

    /**
     * Source of a message, kept in localType; getEncryptionMessageContext switches on it, and any
     * other value returns the text unchanged.
     */
    public static final int SYSTEM_MMS = 0;
    public static final int LOCAL_MMS = 1;
    public static final int SERVER_MMS = 2;

    /**
     * 发送
     */
    public static final int SEND = 2;
    /**
     * 接受
     */
    public static final int RECEIVE = 1;
    /**
     * 发送
     */
    public static final int STATUS_SEND = 0;
    /**
     * 发送中
     */
    public static final int STATUS_SENDING = 1;
    /**
     * 发送成功
     */
    public static final int STATUS_SUCCESS = 2;
    /**
     * 发送失败
     */
    public static final int STATUS_FAIL = 3;
    /**
     * 未读
     */
    public static final int STATUS_NO_READ = 4;

    public static final int STATUS_ISREAD = 5;

    @DatabaseField
    long date;
    @DatabaseField
    String userId;
    @DatabaseField
    String userPhoneNumber;
    @DatabaseField
    String phoneNumber;
    /**
     * ORMLite assigns a random UUID on insert, so the field is null on a fresh object until it is
     * saved.
     */
    @DatabaseField(generatedId = true)
    UUID _id;
    @DatabaseField
    int type;
    @DatabaseField
    int status;
    /**
     * Defaults to SYSTEM_MMS, so a message that never has this set is decoded as a system SMS.
     */
    @DatabaseField
    int localType = SYSTEM_MMS;
    /**
     * Not a database field, so it is not saved with the row.
     */
    public EncryptionContact contact;
    @DatabaseField
    String messageContext;
    public boolean isSelect;
    @DatabaseField
    private int isred = 0;
    @DatabaseField
    String privateKey;
    /**
     * Not persisted; readFromSystem fills it from the cursor's thread_id column.
     */
    private String threadId;

    /**
     * Shared by every instance and written from the background thread in fetchPrivateKey, so
     * readers may see it still null.
     */
    public static String priKey;

    public EncryptionMessage() {
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    /**
     * Hashes only _id, matching equals, so two unsaved messages with a null _id get the same hash
     * and compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_id == null) ? 0 : _id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EncryptionMessage other = (EncryptionMessage) obj;
        if (_id == null) {
            if (other._id != null)
                return false;
        } else if (!_id.equals(other._id))
            return false;
        return true;
    }

    /**
     * Copies only the text; every other field, including _id, keeps its default.
     */
    public EncryptionMessage(EncryptionMessage message) {
        this.messageContext = message.getMessageContext();
    }

    /**
     * Reads content, then time, from the JSON. time is in seconds and is stored in milliseconds,
     * so time "1500" gives date 1500000. The number is stored as given, without setPhoneNumber. A
     * JSONException stops at the failing key, so a missing content also leaves date at 0. A
     * non-numeric time throws NumberFormatException out of the constructor.
     */
    public EncryptionMessage(String phoneNumber, JSONObject message) {
        super();
        this.phoneNumber = phoneNumber;
        try {
            messageContext = message.getString("content");
            date = Long.parseLong(message.getString("time")) * 1000;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public int getIsred() {
        return isred;
    }

    public void setIsred(int isred) {
        this.isred = isred;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }
    public int getLocalType() {
        return localType;
    }

    public void setLocalType(int localType) {
        this.localType = localType;
    }

    /**
     * Throws NullPointerException while _id is still null, which is the case before the row is
     * saved.
     */
    public String get_id() {
        return _id.toString();
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        // Stores the result of PhoneNumberFormatter.format, so the getter may not return the
        // string that was passed in.
        this.userPhoneNumber = PhoneNumberFormatter.format(userPhoneNumber);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        // Formats the same way as setUserPhoneNumber; readFromSystem sends the SMS address through
        // here.
        this.phoneNumber = PhoneNumberFormatter.format(phoneNumber);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessageContext() {
        return messageContext;
    }

    public void setMessageContext(String messageContext) {
        this.messageContext = messageContext;
    }

    /**
     * Returns the display text. The key argument is used only for SERVER_MMS, while system inbox
     * text uses getLocalDecodeKey. When decryption fails, the undecrypted text is returned instead
     * of throwing.
     */
    public String getEncryptionMessageContext(Context context, String key) {
        String messageContext = null;

        Log.e("hl_debug", "type :" + getLocalType());

        switch (localType) {
            case SYSTEM_MMS: {
                // Rewrites the stored field in place: newlines are removed and the text is run
                // through MessageDecoder. A second call therefore decodes text that is already
                // decoded.
                if (this.messageContext != null)
                    this.messageContext = MessageDecoder.getInstance().decode(context,
                            this.messageContext.replace("\n", ""));
                // The try statement is the whole if body. Only inbox messages are decrypted; sent
                // messages and other types return the decoded text.
                if (getType() == Sms.MESSAGE_TYPE_INBOX)
                    try {
                        String keyStr = getLocalDecodeKey(context);
                        messageContext = AesCipher.decrypt(this.messageContext, keyStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        messageContext = this.messageContext;
                    }
                else
                    messageContext = this.messageContext;

                break;
            }
            case LOCAL_MMS: {
                messageContext = this.messageContext;
                break;
            }
            case SERVER_MMS: {
                try {
                    messageContext = AesCipher.decrypt(this.messageContext, key);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("hl_debug", "decode message error ", e);
                    messageContext = this.messageContext;
                }
                break;
            }
            default:
                messageContext = this.messageContext;
                break;
        }
        return messageContext;
    }


    /**
     * Returns at once. The request runs on a new thread, and its only output is priKey, set when
     * the server answers with result "1". Any failure, such as a timeout or a bad response, is
     * printed and leaves priKey as it was.
     */
    public void fetchPrivateKey(final Context context, final String intentPhoneNumber) {
        new Thread() {
            public void run() {

                HttpURLConnection urlConnection = null;
                BufferedReader bufferedReader = null;
                InputStreamReader inputStreamReader = null;
                // Reassigns the instance field from the worker thread on every call.
                pref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);

                try {
                    StringBuffer buffer = new StringBuffer();
                    // TreeMap iterates keys in ascending order, so the signer sees myphone,
                    // otherphone, username whatever order they were put in.
                    Map<String, String> map = new TreeMap<>();
                    map.put("username", pref.getString("user_name", ""));
                    map.put("myphone", pref.getString("binding_phone", ""));
                    map.put("otherphone", intentPhoneNumber);

                    // Missing preferences are sent as empty strings. The same app_key both signs
                    // the request and decrypts the reply.
                    String sign = RequestSigner.buildEncryptedQuery(map,
                            RequestSigner.currentTimestamp(), pref.getString("app_key", ""));
                    // The signature is placed in the request path, after the account server's address.
                    URL url = new URL(ApiUrls.privateKeyUrl + sign);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // Both timeouts are 10000 ms, so a stalled connect or read fails after about
                    // 10 s.
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(10000);
                    urlConnection.addRequestProperty("x-instance",
                            pref.getString("user_guid", ""));
                    inputStreamReader = new InputStreamReader(
                            urlConnection.getInputStream());
                    bufferedReader = new BufferedReader(inputStreamReader);

                    String line = "";
                    // readLine drops line breaks, so the joined body is a single line before it is
                    // trimmed and decrypted.
                    while ((line = bufferedReader.readLine()) != null) {
                        buffer.append(line);
                    }
                    String responseJson = AesCipher.decrypt(buffer.toString().trim(),
                            pref.getString("app_key", ""));
                    JSONObject json = new JSONObject(responseJson);
                    // getString throws when result or private_key is missing, and the catch below
                    // handles that.
                    if (json.getString("result").equals("1")) {
                        priKey = json.getString("private_key");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure, so the connection is released even after a
                    // timeout.
                    if (urlConnection != null)
                        urlConnection.disconnect();
                    if (inputStreamReader != null) {
                        try {
                            inputStreamReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                Log.e("dfdf:", "dfsdfasdfasdgsdgs");
            }

        }.start();


    }

    /**
     * Set on the worker thread in fetchPrivateKey; not persisted.
     */
    private SharedPreferences pref;

    public String getLocalDecodeKey(Context context) {
        return "";
    }

    public String getLocalEncodeKey(Context context) {
        return "";
    }

    /**
     * Fills this message from one system SMS row at the cursor's position. A null body leaves
     * messageContext null.
     */
    public void readFromSystem(Context context, Cursor cursor) {
        int nameId = cursor.getColumnIndex("_id");
        int threadIdId = cursor.getColumnIndex("thread_id");
        int addressId = cursor.getColumnIndex("address");
        int personId = cursor.getColumnIndex("person");
        int dateId = cursor.getColumnIndex("date");
        int protocolId = cursor.getColumnIndex("protocol");
        int status = cursor.getColumnIndex("status");
        int typeId = cursor.getColumnIndex("type");
        int messageContextId = cursor.getColumnIndex("body");
        int readId = cursor.getColumnIndex("read");
        int center = cursor.getColumnIndex("service_center");
        // The cursor must already be on a row; the address is formatted by setPhoneNumber.
        setPhoneNumber(cursor.getString(addressId));
        setThreadId(cursor.getString(threadIdId));
        setDate(cursor.getLong(dateId));
        String sms_content_temp = cursor.getString(messageContextId);
        String sms_head = context.getString(R.string.ysx_send_message);
        // A body that contains the send-message marker is treated as an app-encrypted SMS. The
        // marker and the install text (built with loading_url from sysconfig) are cut out, and
        // what remains is decrypted. For a body of marker + ciphertext + install text, only the
        // ciphertext reaches AesCipher.decrypt. If decryption fails, messageContext keeps its
        // earlier value.
        if (sms_content_temp != null && sms_content_temp.contains(context.getString(R.string.ysx_send_message))) {

            SharedPreferences localInformationPref = context.getSharedPreferences("sysconfig", Context.MODE_PRIVATE);
            String loadingUrl = localInformationPref.getString("loading_url", "");

            try {
                String sms_encry = sms_content_temp.replace(sms_head, "");
                sms_encry = sms_encry.replace(context.getString(R.string.ysx_click_install, loadingUrl), "");
                String keyStr = getLocalDecodeKey(context);
                messageContext = AesCipher.decrypt(sms_encry, keyStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            messageContext = sms_content_temp;
        }
        // The system SMS type column; getEncryptionMessageContext compares it with
        // Sms.MESSAGE_TYPE_INBOX to decide whether to decrypt.
        setType(cursor.getInt(typeId));
        // The class defines no toString, so this logs the default Object form, not the field
        // values.
        MessageLog.log("readFromSystem message :" + this);
    }

    /**
     * Works like readFromSystem, but the text comes from the argument instead of the body column.
     * The argument must not be null, since calling contains on null throws NullPointerException.
     */
    public void readFromSystemWithBody(Context context, Cursor cursor, String sms_content_temp) {
        String sms_head = context.getString(R.string.ysx_send_message);
        String sms_end = context.getString(R.string.ysx_end_string);
        int nameId = cursor.getColumnIndex("_id");
        int threadIdId = cursor.getColumnIndex("thread_id");
        int addressId = cursor.getColumnIndex("address");
        int personId = cursor.getColumnIndex("person");
        int dateId = cursor.getColumnIndex("date");
        int protocolId = cursor.getColumnIndex("protocol");
        int status = cursor.getColumnIndex("status");
        int typeId = cursor.getColumnIndex("type");
        int messageContextId = cursor.getColumnIndex("body");
        int readId = cursor.getColumnIndex("read");
        int center = cursor.getColumnIndex("service_center");
        setPhoneNumber(cursor.getString(addressId));
        setThreadId(cursor.getString(threadIdId));
        setDate(cursor.getLong(dateId));
        if (sms_content_temp.contains(context.getString(R.string.ysx_send_message))) {

            SharedPreferences localInformationPref = context.getSharedPreferences("sysconfig", Context.MODE_PRIVATE);
            String loadingUrl = localInformationPref.getString("loading_url", "");

            try {
                String sms_encry = sms_content_temp.replace(sms_head, "");
                sms_encry = sms_encry.replace(context.getString(R.string.ysx_click_install, loadingUrl), "");
                String keyStr = getLocalDecodeKey(context);
                messageContext = AesCipher.decrypt(sms_encry, keyStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // This branch runs only when the text lacks sms_head, so the first test is always
            // false. messageContext is therefore set only when the text also lacks sms_end;
            // otherwise it keeps its earlier value.
            if (sms_content_temp.contains(sms_head) || (!(sms_content_temp.contains(sms_end)))) {
                messageContext = sms_content_temp;

            }
        }
        setType(cursor.getInt(typeId));
        MessageLog.log("readFromSystem message :" + this);
    }

}
