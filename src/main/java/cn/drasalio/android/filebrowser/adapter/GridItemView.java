/*
 * Holds the child views of one grid cell, kept as the cell's tag by FileBrowserGridAdapter.newView
 * and read back in bindView.
 */
package cn.drasalio.android.filebrowser.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class GridItemView {
    public ImageView mIcon;
    public TextView mName;
    public ImageView mVideoTypeIcon;
    public ImageView mSelectedIcon;
    public CircularProgressBar mProgressBar;
    public ImageView mFileOpt;
}
