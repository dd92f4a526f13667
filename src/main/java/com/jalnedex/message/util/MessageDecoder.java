package com.jalnedex.message.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnedex.R;

/**
 * Takes the app's wrapping off a sent SMS body: the send-message marker (R.string.ysx_send_message)
 * and the install-link text built with the current "loading_url", leaving the encrypted text.
 * Bodies without the marker are returned unchanged.
 */
public class MessageDecoder {

    private static final MessageDecoder instance = new MessageDecoder();

    private MessageDecoder() {
    }

    public static MessageDecoder getInstance() {
        return instance;
    }

    public String decode(Context context, String body) {
        if (body == null) {
            return null;
        }
        String head = context.getString(R.string.ysx_send_message);
        if (!body.contains(head)) {
            return body;
        }
        SharedPreferences pref = context.getSharedPreferences("sysconfig", Context.MODE_PRIVATE);
        String loadingUrl = pref.getString("loading_url", "").replace("\n", "");
        String result = body.replace(head, "");
        result = result.replace(context.getString(R.string.ysx_click_install, loadingUrl), "");
        return result;
    }
}
