/*
 * Shows and edits the user's nickname. The per-user preference store is opened first because
 * loadNickName reads the stored user name and nickname from it. The text field stays unfocusable
 * until it is tapped, and save locks it again before checking the length and calling NicknameApi.
 * The nickname is written to local preferences only after the API reports success, and then the
 * screen closes.
 */
package com.jalnedex.activity.persional;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.api.NicknameApi;
import com.jalnedex.callback.ResetCallback;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.util.ImageUtil2;

public class NickNameActivity extends BaseActivity {
    private SharedPreferences preferences, userPreferences;
    private ImageButton titleLeft, titleRight;
    private TextView titleCenter;
    private EditText nickNameEdit;
    private Button saveButton;

    @Override
    protected int getContentView() {
        return R.layout.activity_nickname;
    }

    @Override
    protected void onCreateView(View view) {
        initDafault(view);
        initUiView(view);
        initTopBar(view);
        loadNickName();
    }

    public void initDafault(View view) {
        preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        // The user store is the file named by the "chivalrous_num" value in the shared
        // "preferences" file; it has to be opened before loadNickName runs.
        userPreferences =getSharedPreferences(preferences.getString("chivalrous_num",""),MODE_PRIVATE);
    }

    public void initTopBar(View view) {
        titleLeft = view.findViewById(R.id.title_left);
        titleCenter = view.findViewById(R.id.title_center);
        titleRight = view.findViewById(R.id.title_right);
        titleLeft.setVisibility(View.VISIBLE);
        titleRight.setVisibility(View.GONE);
        titleCenter.setVisibility(View.VISIBLE);
        titleCenter.setText(R.string.str_top_nickname_title);
        titleLeft.setOnClickListener(clickListener);
    }

    public void initUiView(View view) {
        nickNameEdit = (EditText) view.findViewById(R.id.et_nickname);
        saveButton = view.findViewById(R.id.btn_save);
        // The field starts read-only in practice: it can't take focus, so it receives taps as
        // clicks, which the listener uses to switch it into editing.
        nickNameEdit.setFocusable(false);
        nickNameEdit.setFocusableInTouchMode(false);
        saveButton.setOnClickListener(clickListener);

        nickNameEdit.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    finish();
                    break;
                case R.id.et_nickname:
                    // Tapping the field makes it focusable again and requests focus, which starts
                    // editing.
                    nickNameEdit.setFocusable(true);
                    nickNameEdit.setFocusableInTouchMode(true);
                    nickNameEdit.requestFocus();
                    break;
                case R.id.btn_save:
                    // Save makes the field read-only again before validating, even when the check
                    // then rejects the name.
                    nickNameEdit.setFocusable(false);
                    nickNameEdit.setFocusableInTouchMode(false);
                    checkAndSave();
                    break;
            }
        }
    };

    private void saveNickName(final String nickName) {
        NicknameApi nicknameApi = new NicknameApi(this);
        nicknameApi.updateNickname(nickName, getString(R.string.ysx_saving));
        nicknameApi.setListener(new ResetCallback() {
            @Override
            public void onSuccess(String msg) {
                // Written locally only on success, so a failed update leaves the old stored
                // nickname in place.
                userPreferences.edit().putString("nickname", nickName).commit();
                showToast(getString(R.string.ysx_save_success));
                finish();
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Allows 1 to 16 characters: 17 characters show the too-long toast, and an empty field shows
     * the empty-name toast. Both return before any request is made.
     */
    private void checkAndSave() {

        if (nickNameEdit.getText().length() > 16) {
            showToast(getString(R.string.ysx_veryfy_nickname));
            return;
        }
        if (nickNameEdit.getText().length() == 0) {
            showToast(getString(R.string.ysx_veryfy_nickname_null));
            return;
        }
        saveNickName(nickNameEdit.getText().toString());
    }

    public void loadNickName() {
        // Passes both the stored user name and the stored nickname to ImageUtil2.setEditTextValue
        // together with the field.
        ImageUtil2.setEditTextValue(userPreferences.getString("user_name", ""),userPreferences.getString("nickname", ""), nickNameEdit);
    }
}
