/*
 * Grid adapter that shows one cell per image folder: its name, a thumbnail of its first image, its
 * image count, and a check box for its checked flag. setDatas keeps the caller's list instance, so
 * it shares ImagesFolder objects with PicChooserActivity, and flag changes there appear on the
 * next bind. Cells are recycled through a FileItemViewHolder stored in the view tag, which the
 * activity's click listener also reads to tick the check box directly.
 */
package cn.drasalio.backup.album;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drasalio.android.filebrowser.util.FileIconHelper;

import com.jalnedex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表的适配
 *
 */
public class PicChooserAdapter extends BaseAdapter {

	private PicChooserActivity mContext;
	private List<ImagesFolder> mImageFolders = new ArrayList<ImagesFolder>();
	private FileIconHelper mFileIconHelper;

	public PicChooserAdapter(PicChooserActivity context) {
		mContext = context;
		mFileIconHelper = new FileIconHelper(context);
	}
	
	@Override
	public int getCount() {
		return mImageFolders.size();
	}

	@Override
	public Object getItem(int position) {
		return mImageFolders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, as folders have no other stable key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileItemViewHolder viewHolder = null;
		if (convertView == null) {
			// Only new cells are inflated and given a holder; recycled cells reuse the holder from
			// their tag.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.yun_file_pic_grid_item, null);
			viewHolder = new FileItemViewHolder();
			viewHolder.mFileName = (TextView) convertView.findViewById(R.id.id_item_folder_name);
			viewHolder.mFileIcon = (ImageView) convertView.findViewById(R.id.id_item_image);
			viewHolder.mFileOperationBarIcon = (CheckBox) convertView.findViewById(R.id.id_item_select);
			viewHolder.mFileSize = (TextView) convertView.findViewById(R.id.id_item_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FileItemViewHolder) convertView.getTag();
		}
		
		ImagesFolder mImageFolder = mImageFolders.get(position);
		
		String path = mImageFolder.getFirstImagePath();
		File file = new File(path);
		
		String name = mImageFolder.getName();
		viewHolder.mFileName.setText(name);
		
		// The thumbnail comes from FileIconHelper using the folder's first image path.
		mFileIconHelper.setIcon(file.getAbsolutePath(), viewHolder.mFileIcon);
		
		int count = mImageFolder.getCount();
		String text = mContext.getResources().getString(R.string.pic_back_count, count);
		viewHolder.mFileSize.setText(text);
		// Set on every bind because a recycled cell still shows the previous folder's check state.
		viewHolder.mFileOperationBarIcon.setChecked(mImageFolder.isItemIsCheck());
		
		return convertView;
	}
	
	public class FileItemViewHolder {
		public TextView mFileName;
		public ImageView mFileIcon;
		public CheckBox mFileOperationBarIcon;
		public TextView mFileSize;
	}
	
	/**
	 * The list is stored by reference, not copied, then notifyDataSetChanged redraws the grid.
	 */
	public void setDatas(List<ImagesFolder> mImageFolders) {
		this.mImageFolders = mImageFolders;
		notifyDataSetChanged();
	}

}
