/*
 * Saves three security questions and answers for a user, signed with the per-user app_key and sent
 * to setQuestionUrl through sendGetRequestWithDialog. Result "1" calls onSuccess with no message.
 * Other results call onFailure with msg, and transport errors call onFailure with their text.
 */
package com.jalnedex.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.jalnedex.callback.CheckCallback;

import java.util.Map;
import java.util.TreeMap;

public class SecurityQuestionApi extends BaseRequester {

    private CheckCallback listener;

    public SecurityQuestionApi(Activity context) {
        super(context);
    }

    @Override
    public void handleJson(JSONObject jsonObject) {
        String result = jsonObject.getString("result");
        String msg = jsonObject.getString("msg");
        if (result.equals("1")) {
            listener.onSuccess();
        } else {
            listener.onFailure(msg);
        }
    }

    public void setListener(CheckCallback listener) {
        this.listener = listener;
    }

    @Override
    public void handleText(String response) {
        listener.onFailure(response);
    }

    /**
     * 安全问题设置
     * @param username
     * @param question1
     * @param answer1
     * @param question2
     * @param answer2
     * @param question3
     * @param answer3
     * @param dialogTxt
     */
    public void submitSecurityAnswers(String username, String question1, String answer1, String question2, String answer2, String question3, String answer3, String dialogTxt) {
        try {
            // The TreeMap iterates keys alphabetically: answer1, answer2, answer3, question1,
            // question2, question3, username.
            Map<String, String> params = new TreeMap<>();
            params.put("username", username);
            params.put("question1", question1);
            // Answers go out as given; unlike the passwords in the reset requests, they are not
            // passed through PasswordEncoder.
            params.put("answer1", answer1);
            params.put("question2", question2);
            params.put("answer2", answer2);
            params.put("question3", question3);
            params.put("answer3", answer3);
            sendGetRequestWithDialog(params, userPrefs.getString("app_key", ""), ApiUrls.setQuestionUrl, dialogTxt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
