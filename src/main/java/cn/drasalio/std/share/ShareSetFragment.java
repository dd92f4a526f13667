/*
 * Shows a shared item's name, type, size and modification time, along with its share link, and
 * lets the user change the link's password, expiry and download permission. The state lives in the
 * hosting ShareSetActivity, reached through mContext, which supplies the file info, the share info
 * and the mutable ShareAuth. Each edit first updates the on-screen label, then writes ShareAuth in
 * place, then calls doSaveShareSet to send the whole ShareAuth. onCreate must run before
 * onCreateView, because every refresh reads mContext. back() cancels the share and returns to the
 * parent screen.
 */
package cn.drasalio.std.share;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.basic.BasicFragment;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.share.ShareAuth;
import cn.drasalio.android.utils.DateUtils;
import cn.drasalio.android.utils.FileNameUtil;
import cn.drasalio.android.utils.FileUtils;
import cn.drasalio.share.ShareSetActivity;
import cn.drasalio.widget.CustomDialog;
import cn.drasalio.widget.WheelTimerSelectDialog;

import com.drasalio.client.exception.DrasalioException;
import com.jalnedex.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ShareSetFragment extends BasicFragment {
    private final static String TAG = "ShareSetFragment";
    TextView mTextFileName;
    TextView mTextFileSuffix;
    TextView mTextFileMTime;
    ImageView mTextFileIcon;
    TextView mTextFileSize;
    TextView mLeftDivider;
    TextView mRightDivider;

    private TextView mViewLinkUrl;
    private TextView mViewLinkPass;
    private TextView mViewLinkExpares;
    private TextView mBtnLinkUrlCopy;
    private LinearLayout mViewLinkRight;
    private CheckBox mBoxLinkDown;

    /**
     * Host activity, cast in onCreate; every read and write of file, share and auth data goes
     * through it.
     */
    private ShareSetActivity mContext;
    /**
     * Dispatches on the Integer tags that addClickListener sets (1 password, 2 expiry, 3 copy);
     * any other tag does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch ((Integer) v.getTag()) {
                case 1: // 设置密码
                    doSetSharePass();
                    break;
                case 2: // 设置链接有效期
                    doSetShareExpires();
                    break;
                case 3: // 复制连接
                    doCopyShareUrl();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Maps the box to ShareAuth.previewOnly (checked gives -1, unchecked gives 1) and saves at
     * once, so each state change sends one save request.
     */
    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) { // 允许下载
                mContext.getShareAuth().previewOnly = -1;
            } else { // 不允许下载
                mContext.getShareAuth().previewOnly = 1;
            }
            doSaveShareSet();
        }
    };

    public static ShareSetFragment newInstance() {
        return new ShareSetFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (ShareSetActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment's returned view is added to the container by
        // the framework, not here.
        View v = inflater.inflate(R.layout.yun_std_fragment_share, container, false);
        // Each init must run before its refresh, since the refresh methods write straight into the
        // fields that init binds.
        initFileInfoUI(v);
        refreshFileInfoUI();

        initShareInfoUI(v);
        refreshShareInfoUI();

        return v;
    }

    private void initShareInfoUI(View v) {
        mViewLinkUrl = (TextView) v.findViewById(R.id.link_url);
        mViewLinkPass = (TextView) v.findViewById(R.id.link_pwd);
        mViewLinkExpares = (TextView) v.findViewById(R.id.link_expiers);
        mBtnLinkUrlCopy = (TextView) v.findViewById(R.id.btn_url_copy);
        mViewLinkRight = (LinearLayout) v.findViewById(R.id.link_right_linear);
        mBoxLinkDown = (CheckBox) v.findViewById(R.id.link_allow_down);

        addClickListener(); // add listeners
    }

    private void initFileInfoUI(View v) {
        mTextFileIcon = (ImageView) v.findViewById(R.id.file_icon);
        mTextFileName = (TextView) v.findViewById(R.id.file_name);
        mTextFileSuffix = (TextView) v.findViewById(R.id.file_suffix);
        mTextFileMTime = (TextView) v.findViewById(R.id.file_mtime);
        mTextFileSize = (TextView) v.findViewById(R.id.file_size);
        mLeftDivider = (TextView) v.findViewById(R.id.divider_left);
        mRightDivider = (TextView) v.findViewById(R.id.divider_right);
    }

    /**
     * The tags set here must match the cases in clickListener; the URL text and the right-hand
     * panel get no listener.
     */
    private void addClickListener() {
        mViewLinkPass.setOnClickListener(clickListener);
        mViewLinkExpares.setOnClickListener(clickListener);
        mBtnLinkUrlCopy.setOnClickListener(clickListener);
        mBoxLinkDown.setOnCheckedChangeListener(listener);

        mViewLinkPass.setTag(1);
        mViewLinkExpares.setTag(2);
        mBtnLinkUrlCopy.setTag(3);
    }

    /**
     * Cancels the share with a null callback, shows a "cancel share link" toast and reports
     * onShareDone(false, null). A RemoteException skips the toast and onShareDone, but
     * backToParent still runs in both cases.
     */
    public void back() {
        String shareId = mContext.getShareInfo().mShareId;
        try {
            mContext.cancelShare(shareId, null);
            mContext.showMsgToast(getString(R.string.cancel) + getString(R.string.message_title_sharelink)); // 取消分享链接
            mContext.onShareDone(false, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mContext.backToParent();
    }

    /**
     * Splits the stored name into a base name and an extension with FileNameUtil, then fills the
     * icon, size, time, name and suffix views.
     */
    public void refreshFileInfoUI() {
        String fullName = mContext.getFileInfo().name;
        String ext = FileNameUtil.getExtFromFilename(fullName);
        String fname = FileNameUtil.getNameFromFilename(fullName);
        int iAttr = mContext.getFileInfo().attr;
        long fsize = mContext.getFileInfo().size;
        String fmodified = DateUtils.formatDateString(mContext.getFileInfo().s_mtime);

        // Folders hide the right divider and leave the size text untouched; files show an icon
        // chosen by extension and a size formatted by FileUtils.convertStorage.
        if (FileInfo.isFolder(iAttr)) { // folder
            mRightDivider.setVisibility(View.GONE);
            mTextFileIcon.setImageResource(R.drawable.yun_icon_folder);

        } else { // file
            mRightDivider.setVisibility(View.VISIBLE);
            int imageId = FileIconHelper.getFileIcon(ext);
            mTextFileIcon.setImageResource(imageId);

            String size = FileUtils.convertStorage(fsize);
            mTextFileSize.setText(size);
        }

        mTextFileMTime.setText(fmodified);
        // filename
        fname = "".equals(fname) ? fullName : fname;
        mTextFileName.setText(fname);

        // For example, ext "pdf" is shown as "PDF" in the default locale; an empty extension hides
        // both the suffix and its divider.
        if ("".equals(ext)) { // no extension
            mLeftDivider.setVisibility(View.GONE);
            mTextFileSuffix.setVisibility(View.GONE);
        } else {
            mLeftDivider.setVisibility(View.VISIBLE);
            mTextFileSuffix.setVisibility(View.VISIBLE);
            mTextFileSuffix.setText(ext.toUpperCase(Locale.getDefault()));
        }
    }

    /**
     * Values overwrite the layout text only when they are set: the expiry when it is above 0, the
     * password when it is non-empty, and the right-hand panel only for viewable file types.
     */
    private void refreshShareInfoUI() {
        String fullName = mContext.getFileInfo().name;
        String shareUrl = mContext.getShareInfo().mShareUrl;
        String pass = mContext.getShareAuth().password;
        long expires = mContext.getShareAuth().expires;
        int previewOnly = mContext.getShareAuth().previewOnly;

        if (expires > 0L) {
            String strExpires = DateUtils.formatDateString(expires);
            mViewLinkExpares.setText(strExpires);
        }

        if (!TextUtils.isEmpty(pass)) {
            mViewLinkPass.setText(pass);
        }

        if (isViewableSet(fullName)) {
            mViewLinkRight.setVisibility(View.VISIBLE);
        }

        // Only exactly 1 unchecks the box; -1, 0 or any other value checks it.
        if (previewOnly == 1) { // 不允许下载
            mBoxLinkDown.setChecked(false);
        } else { // 允许下载
            mBoxLinkDown.setChecked(true);
        }

        mViewLinkUrl.setText(shareUrl); // set share link
    }

    /**
     * True when any of the FileIconHelper text, picture or office tests accepts the name; the
     * tests short-circuit in that order.
     */
    public boolean isViewableSet(String fullName) {
        if (FileIconHelper.openTextValiabe(fullName) ||
                FileIconHelper.openPictureValiable(fullName) ||
                FileIconHelper.openOfficeValiable(fullName)) {
            return true;
        }
        return false;
    }


    /**
     * Seeds the wheel picker from the displayed expiry text. Empty text falls back to the current
     * time, and text that formatStringDate cannot parse falls back to the stored
     * ShareAuth.expires. OK passes the picked time string to _doSetShareExpires; Cancel changes
     * nothing.
     */
    private void doSetShareExpires() {
        String newExpiers = null;
        if (mViewLinkExpares.getText() != null) {
            newExpiers = mViewLinkExpares.getText().toString().trim();
        }
        if (TextUtils.isEmpty(newExpiers)) {
            newExpiers = DateUtils.formatDateString(System.currentTimeMillis());
        }
        View dialogView = View.inflate(mContext, R.layout.yun_dialog_wheel_timepicker, null);
        final WheelTimerSelectDialog wheelMain = new WheelTimerSelectDialog(dialogView, false);
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Passes the display height in pixels to the picker.
        wheelMain.screenheight = dm.heightPixels;
        Date date = DateUtils.formatStringDate(newExpiers);
        if (date == null) {
            date = new Date(mContext.getShareAuth().expires);
        }
        // Calendar.MONTH is zero-based (March gives 2) and is passed to initDateTimePicker
        // unchanged.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)
        );

        CustomDialog.Builder builder = new CustomDialog.Builder(mContext).setTitle(getString(R.string.share_linktime_title))
                .setView(dialogView).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String time = wheelMain.getTime();
                        Log.i(TAG, time);
                        _doSetShareExpires(time);
                    }
                }).setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }

    /**
     * Expects expiresDateStr in the format that wheelMain.getTime() produces, because the Date
     * parsed from it is dereferenced directly to get the epoch milliseconds stored in expires.
     */
    private void _doSetShareExpires(final String expiresDateStr) {
        mViewLinkExpares.setText(expiresDateStr);
        mContext.getShareAuth().expires = DateUtils.formatStringDate(expiresDateStr, false).getTime();
        doSaveShareSet();
    }

    /**
     * Pre-fills the edit dialog with the displayed password. OK accepts either an empty string or
     * exactly four ASCII letters or digits: "a1B2" passes, while "abc" or "ab-1" only show the
     * invalid-password toast and leave everything unchanged.
     */
    private void doSetSharePass() {
        String oldPass = "";
        if (mViewLinkPass.getText() != null) {
            oldPass = mViewLinkPass.getText().toString().trim();
        }
        final View dialogView = View.inflate(mContext, R.layout.yun_dialog_edit, null);
        final EditText mNewSharePass = (EditText) dialogView.findViewById(R.id.file_name);
        mNewSharePass.setText(oldPass);
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(getString(R.string.link_pwd_set_title));
        builder.setView(dialogView);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newPass = mNewSharePass.getText().toString().trim();
                if (TextUtils.isEmpty(newPass) || newPass.matches("[a-zA-Z0-9]{4}")) {
                    _doSetSharePass(newPass);
                } else {
                    mContext.showMsgToast(mContext.getString(R.string.link_invaild_pwd));
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }

    /**
     * An empty password sets type 0 and any other sets 1, so clearing the field turns password
     * protection off; the label, ShareAuth and the save call follow in that order.
     */
    private void _doSetSharePass(final String newPass) {
        mViewLinkPass.setText(newPass);
        mContext.getShareAuth().password = newPass;
        mContext.getShareAuth().type = (TextUtils.isEmpty(newPass)) ? 0 : 1;
        doSaveShareSet();
    }

    /**
     * The success toast is shown as soon as copyUrl returns, with no check of its outcome.
     */
    private void doCopyShareUrl() {
        String fileName = mContext.getFileInfo().name;
        String shareUrl = mContext.getShareInfo().mShareUrl;
        String password = mContext.getShareAuth().password;
        mContext.copyUrl(shareUrl, fileName, password);
        mContext.showMsgToast(mContext.getString(R.string.manager_copylink_success));
    }

    /**
     * Sends the whole current ShareAuth for this share id. On success updateUI shows the
     * link_pwd_set_success text whichever setting changed; otherwise it shows DrasalioException's
     * text for the result's error.
     */
    private void doSaveShareSet() {
        String shareId = mContext.getShareInfo().mShareId;

        try {
            mContext.saveShareSet(shareId, mContext.getShareAuth(), new BasicCallback(getActivity()) {
                @Override
                protected void updateUI(Result result) {
                    if (result.isSuccess()) {
                        mContext.showMsgToast(mContext.getString(R.string.link_pwd_set_success));
                    } else {
                        mContext.showMsgToast(DrasalioException.getErrorText(result.getError()));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
