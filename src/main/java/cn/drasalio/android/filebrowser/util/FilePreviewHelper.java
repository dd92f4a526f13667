/*
 * Shows a dialog that lists the ways a file can be opened, keeps the mode the user picks for each
 * file id, and passes that choice to a listener. The mode list and the previewable extensions come
 * from MSFilePreviewConfig, which reads them from stored preferences. Each mode is offered only if
 * the file's right allows it: the "owa" mode needs the preview right and every other mode needs
 * the download right. showSelectFilePreviewOpenModeDialog must run before any button is clicked,
 * because the shared click handler uses the file and dialog it sets.
 */
package cn.drasalio.android.filebrowser.util;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.collection.LongSparseArray;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.widget.CustomDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnedex.R;

public class FilePreviewHelper {
    /**
     * The file the most recent dialog was built for; every mode button's click acts on this file,
     * not on one captured per button.
     */
    private FileInfo mCurrentFileInfo;
    private CustomDialog mOpenModeDialog;
    private OnOpenModeSelectListener mOnOpenModeSelectListener;
    /**
     * One handler serves every mode button, including the extra text and PDF viewer buttons,
     * because it reads the chosen mode from the clicked button's tag.
     */
    private View.OnClickListener mListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mode = (String) v.getTag();
                    // The mode is stored before the listener runs, so a listener calling
                    // getFileOpenModeById already sees it; picking again for the same fid replaces
                    // the old mode.
                    mPreviewList.put(mCurrentFileInfo.fid, mode);
                    if (mOnOpenModeSelectListener != null) {
                        mOnOpenModeSelectListener.onModeSelected(mCurrentFileInfo, mode);
                    }
                    mOpenModeDialog.dismiss();
                }
            };
    /**
     * Last mode chosen per file id, kept only in memory for the life of this helper.
     */
    private LongSparseArray<String> mPreviewList;

    public FilePreviewHelper(OnOpenModeSelectListener onOpenModeSelectListener) {
        mPreviewList = new LongSparseArray<>();
        mOnOpenModeSelectListener = onOpenModeSelectListener;
    }

    /**
     * True only when ext is an exact entry in the saved supported-types list; false while no
     * config has been saved.
     */
    public boolean canPreview(String ext) {
        return MSFilePreviewConfig.isFileTypeSupportPreview(ext);
    }

    public String getFileOpenModeById(long fid) {
        // Null when no mode has been picked for this fid through this helper.
        return mPreviewList.get(fid, null);
    }

    public void showSelectFilePreviewOpenModeDialog(
            BasicActivity activity, FileInfo selectedFileInfo) {
        mCurrentFileInfo = selectedFileInfo;
        LinearLayout linearLayout =
                (LinearLayout)
                        View.inflate(
                                activity, R.layout.yun_dialog_file_type_select, null);
        // Empties the inflated layout so the dialog holds only the buttons added below.
        linearLayout.removeAllViews();
        JSONArray modes = MSFilePreviewConfig.getSupportedPreviewModes();
        // No saved mode list, for example before initConfig has stored one, shows a toast instead
        // of a dialog.
        if (modes == null) {
            activity.showMsgToast(activity.getString(R.string.file_not_support_view_online));
            return;
        }

        boolean hasOpenMode = false;

        LinearLayout.LayoutParams param =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < modes.size(); ++i) {
            JSONObject modeInfo = modes.getJSONObject(i);
            String mode = modeInfo.getString("mode");
            String modelName = modeInfo.getString("display_name");
            boolean hasMode = false;
            if (mode.equalsIgnoreCase(MSFilePreviewConfig.MODE_WEBDOC)) {
                hasMode = FileAclRight.isHasPreviewRight(selectedFileInfo.right);
            } else {
                hasMode = FileAclRight.isHasDownloadRight(selectedFileInfo.right);
            }
            if (hasMode) {
                hasOpenMode = true;
                Button button = null;
                // Only the config's first entry (i == 0) uses the button without a top line; later
                // entries get a divider.
                if (i == 0) {
                    button =
                            (Button)
                                    View.inflate(activity, R.layout.yun_no_line_button, null);
                } else {
                    button =
                            (Button)
                                    View.inflate(activity, R.layout.yun_top_line_button, null);
                }
                button.setText(modelName);
                button.setTag(mode);
                button.setOnClickListener(mListener);
                button.setLayoutParams(param);
                linearLayout.addView(button);
                //wps模式下 txt编辑查看
                if (FileIconHelper.openTextValiabe(selectedFileInfo.name)
                        && mode.equalsIgnoreCase(MSFilePreviewConfig.MODE_WPS)) {
                    Button buttonA =
                            (Button)
                                    View.inflate(activity, R.layout.yun_top_line_button, null);
                    buttonA.setText(activity.getString(R.string.text_editor));
                    buttonA.setTag(MSFilePreviewConfig.MODE_TXT_VIEWER);
                    buttonA.setOnClickListener(mListener);
                    buttonA.setLayoutParams(param);
                    linearLayout.addView(buttonA);
                }
                //pdf模式查看
                if (FileIconHelper.openPdfValiabe(selectedFileInfo.name)
                        && mode.equalsIgnoreCase(MSFilePreviewConfig.MODE_WPS)) {
                    Button buttonA =
                            (Button)
                                    View.inflate(activity, R.layout.yun_top_line_button, null);
                    buttonA.setText(activity.getString(R.string.pdf_viewer));
                    buttonA.setTag(MSFilePreviewConfig.MODE_PDF_VIEWER);
                    buttonA.setOnClickListener(mListener);
                    buttonA.setLayoutParams(param);
                    linearLayout.addView(buttonA);
                }
            }
        }
        // Every mode was filtered out by the file's rights, so access is refused and no dialog
        // opens.
        if (!hasOpenMode) {
            activity.showMsgToast(activity.getString(R.string.access_deny_open));
            return;
        }
        // Any earlier dialog is closed and dropped first, so only one is open and the click
        // handler dismisses the one just built.
        if (mOpenModeDialog != null) {
            if (mOpenModeDialog.isShowing()) {
                mOpenModeDialog.dismiss();
            }
            mOpenModeDialog = null;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.choose_open_type));
        builder.setContentView(linearLayout);

        // Cancel only closes the dialog; no mode is stored and the listener is not called.
        builder.setNegativeButton(R.string.cancel, null);
        mOpenModeDialog = builder.create();
        mOpenModeDialog.show();
    }

    /**
     * Called after the mode is stored, with a config "mode" value or txt_viewer or pdf_viewer.
     */
    public interface OnOpenModeSelectListener {
        void onModeSelected(FileInfo fileInfo, String mode);
    }
}
