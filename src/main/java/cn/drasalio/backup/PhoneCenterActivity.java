/*
 * Backup centre screen with buttons that open the picture backup and contact backup screens. A
 * label shows whether picture backup is switched on, read from stored backup config. On Android 6
 * and later it requests the write-contacts permission whenever it resumes. Denying that permission
 * closes the screen with a toast.
 */
package cn.drasalio.backup;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.config.AppConfig;
import cn.drasalio.android.utils.AndroidBuild;
import cn.drasalio.backup.album.PhonePicBackActivity;
import cn.drasalio.backup.contact.PhoneContactActivity;
import cn.drasalio.widget.ActionBar;
import cn.drasalio.widget.ActionBarItem;
import cn.drasalio.widget.TextActionBarItem;

import com.jalnedex.R;

public class PhoneCenterActivity extends BasicActivity implements
        View.OnClickListener {

    private ActionBar mActionBar;
    private TextView mTxtPicBackState;

    @Override
    public int getContentViewID() {
        return R.layout.yun_std_fragment_backup_center;
    }

    @Override
    public int getNeedServiceType() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        initUIView();
        refreshUIView();
    }

    @Override
    protected void onResume() {
        // Refreshing on every resume, not only in onCreate, means a change to the stored flag made
        // while this screen was hidden shows on return.
        refreshUIView();
        super.onResume();
        // Runs on every resume. Once the permission is granted, checkContactsPermission makes no
        // request, so there is no repeated dialog.
        if(AndroidBuild.getSDKVersion() >= Build.VERSION_CODES.M)
            checkContactsPermission();
    }

    @Override
    public ActionBar.Type getActionBarType() {
        return ActionBar.Type.Back;
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        return false;
    }

    @Override
    public boolean onHandleLeftActionBarItemClick(int position) {
        // Any left action-bar item click closes this screen.
        finish();
        return false;
    }

    private void initActionBar() {
        mActionBar = getSuActionBar();
        mActionBar.setTitle(getResources().getString(
                R.string.title_backup_center));
        // An item with empty text is added, and the bar's last child is then made INVISIBLE.
        // INVISIBLE rather than GONE keeps its space in the layout while hiding it.
        TextActionBarItem item = mActionBar.newActionBarItem(TextActionBarItem.class);
        item.setContentDescription("");
        addActionBarItem(item, 0);
        mActionBar.getChildAt(mActionBar.getChildCount() - 1).setVisibility(View.INVISIBLE);
    }

    private void initUIView() {
        View btnPicBackup = findViewById(R.id.btn_pic_backup);
        View btnContactBackup = findViewById(R.id.btn_contact_backup);
        mTxtPicBackState = (TextView) findViewById(R.id.pic_back_state);

        btnPicBackup.setOnClickListener(this);
        btnContactBackup.setOnClickListener(this);
    }

    private void refreshUIView() {
        // A stored false, or presumably an absent flag, selects the "off" text.
        boolean picBackState = AppConfig.BackupConfig.getBooleanState("key_pic_back_state");
        // findViewById returns null when the layout lacks this id, so the check avoids a crash in
        // that case.
        if (mTxtPicBackState != null) {
            mTxtPicBackState
            .setText(picBackState ? R.string.pic_back_state_on
                    : R.string.pic_back_state_off);
        }
        
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Clicks from views with any other id do nothing.
        switch (v.getId()) {
            case R.id.btn_pic_backup:
                intent = new Intent(this, PhonePicBackActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_contact_backup:
                intent = new Intent(this, PhoneContactActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Used as the request code so onRequestPermissionsResult can recognise this request.
     */
    private static final int PERMISSIONS_REQUEST_CONTACTS = 0;

    /**
     * checkSelfPermission and requestPermissions on Activity exist from API 23. The SDK check in
     * onResume keeps older devices from calling them.
     */
    @TargetApi(23)
    private void checkContactsPermission() {
        if (checkSelfPermission(Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS},
                    PERMISSIONS_REQUEST_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CONTACTS:
                // an interrupted request delivers empty results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                } else {
                    // A refusal closes the whole backup centre, including picture backup, not just
                    // the contacts entry.
                    showMsgToast(getString(R.string.init_contact_error));
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
