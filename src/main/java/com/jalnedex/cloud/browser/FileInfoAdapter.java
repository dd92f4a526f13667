/*
 * Binds a list of FileInfo records to rows of file_browser_list_item and lets each row's arrow
 * button drive selection in the hosting activity. Rows are recycled through a FileItemViewHolder2
 * kept in the view tag, and resetHolder clears them first. Folder icons come from the DEVICE_TYPE
 * key of the record's exattr JSON. A file shows its cached thumbnail bitmap if one can be decoded,
 * and otherwise an icon picked by extension. Selection state and the NORMAL or MULTISELECT mode
 * live in the activity, keyed by the fid as a string, so the context must be a
 * FileBrowserBasicActivity.
 */
package com.jalnedex.cloud.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.utils.DateUtils;
import cn.drasalio.android.utils.FileNameUtil;
import cn.drasalio.android.utils.FileUtils;

import com.jalnedex.R;
import com.jalnedex.cloud.icon.FileIconMap;
import com.jalnedex.cloud.remote.FileRemoteActivity;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FileInfoAdapter extends BaseAdapter {

	private static final String TAG = "a";

	private LayoutInflater inflater;
	/**
	 * May be null, in which case getCount reports 0. setItems swaps the list without calling
	 * notifyDataSetChanged, so the caller must do that.
	 */
	private ArrayList<FileInfo> fileInfos;
	
	/**
	 * Cast to FileBrowserBasicActivity and FileBrowserBasicViewActivity in getView and in the
	 * arrow listener, so the adapter must be built with such an activity.
	 */
	private Context context;

	public FileInfoAdapter(Context context, ArrayList<FileInfo> fileInfos) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.fileInfos = fileInfos;
	}

	/**
	 * Returns null if the file cannot be opened or decoded. The stream is closed after decoding.
	 */
	public static Bitmap decodeBitmap(String path) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		try {
			return BitmapFactory.decodeStream(fis);
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public FileInfo getFileInfo(int position) {
		return fileInfos.get(position);
	}

	/**
	 * A recycled row keeps the previous item's icon, texts and listener; clearing them here means
	 * a branch below that sets nothing, such as a folder whose exattr fails to parse, shows the
	 * generic icon rather than stale content.
	 */
	protected void resetHolder(FileItemViewHolder2 holder) {
		holder.arrow.setImageResource(R.drawable.icon_file_unchecked);
		holder.arrow.setOnClickListener(null);
		holder.icon.setImageResource(R.drawable.icon_file_other);
		holder.nameText.setText(null);
		holder.infoText.setText(null);
		holder.timeText.setText(null);
	}

	public void setItems(ArrayList<FileInfo> fileInfos) {
		this.fileInfos = fileInfos;
	}

	@Override
	public int getCount() {
        return fileInfos != null ? fileInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getFileInfo(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取文件列表的view
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A position past the end returns convertView as given, which is null when nothing was
		// recycled.
		if (position >= fileInfos.size()) {
			return convertView;
		}

		FileItemViewHolder2 holder;
		if (convertView == null) {
			// inflate
			convertView = inflater.inflate(R.layout.file_browser_list_item,
					null);
			// wrap view with holder

			holder = new FileItemViewHolder2();
			holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.file_name);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.file_mtime);
			holder.infoText = (TextView) convertView
					.findViewById(R.id.file_size);
			holder.arrow = (ImageView) convertView
					.findViewById(R.id.file_operation);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.file_info_container);
			convertView.setTag(holder);
		} else {
			holder = (FileItemViewHolder2) convertView.getTag();
			resetHolder(holder);
		}

		// modify content

		final FileInfo info = getFileInfo(position);

		// The arrow is only hidden for the remote activity; it still gets the click listener
		// below.
		if (context instanceof FileRemoteActivity) {//判断是否为远程
			holder.arrow.setVisibility(View.INVISIBLE);
		} else {
			holder.arrow.setVisibility(View.VISIBLE);
		}

		if (FileInfo.isFolder(info.attr)) {
			try {
				// If exattr is not valid JSON, the exception is logged and the icon stays as
				// resetHolder left it.
				JSONObject json = new JSONObject(info.exattr);
				if (json.isNull("DEVICE_TYPE")) {
					holder.icon.setImageResource(R.drawable.icon_folder);
				} else {
					String deviceType = json.getString("DEVICE_TYPE");
					switch (deviceType) {
						case "ANDROID":
							holder.icon
									.setImageResource(R.drawable.icon_folder_android);
							break;
						case "IOS":
							holder.icon
									.setImageResource(R.drawable.icon_folder_iphone);
							break;
						case "WINDOWS":
							holder.icon.setImageResource(R.drawable.icon_folder_pc);
							break;
						case "SAFEBOX":
							holder.icon.setImageResource(R.drawable.icon_folder_pc_safe_box);
							break;
						default:
							holder.icon.setImageResource(R.drawable.icon_folder);
							break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			holder.nameText.setText(info.name);
			holder.infoText.setVisibility(View.INVISIBLE);
		} else {
			holder.nameText.setText(info.name);
			holder.infoText.setVisibility(View.VISIBLE);

			holder.infoText.setText(FileUtils.convertStorage(info.size));
			String ext = FileNameUtil.getExtFromFilename(info.name);

			/*********************
			 * 缩略图更新
			 * ****/
			String suffix = FileUtil2.getExtension(info.name);
			// Thumbnails are looked up as <currentBoxPath>/.thumbnails/bitmap/<fid><suffix>; a
			// missing file or a failed decode both fall back to the extension icon.
			String path = UserSafeboxUtil.currentBoxPath + "/" + ".thumbnails"
					+ "/bitmap/" + info.fid + suffix;
			File file = new File(path);

			if (file.exists()) {
				Bitmap bitmap = FileInfoAdapter.decodeBitmap(path);
				if (bitmap != null) {
					holder.icon.setImageBitmap(bitmap);
				} else {
					holder.icon
							.setImageResource(FileIconMap.getFileIconRes(ext));
				}
			} else {
				holder.icon.setImageResource(FileIconMap.getFileIconRes(ext));
			}
		}

		String formattedTime = DateUtils.formatDateString(info.s_mtime);
		holder.timeText.setText(formattedTime);

		// The mode read at bind time only picks the initial arrow image; the click handler reads
		// the mode again when tapped.
		final FileBrowserCoreActivity.Model mode = ((FileBrowserBasicActivity) context).getMode();

		holder.arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In multiselect a tap toggles the file. The new image is chosen from the state
				// before the toggle, so a selected file turns unchecked. Outside multiselect the
				// tap selects the file and switches the activity to MULTISELECT.
				if (((FileBrowserBasicActivity) context).getMode() == FileBrowserCoreActivity.Model.MULTISELECT) {
					boolean selected = ((FileBrowserBasicActivity) context)
							.isSelected("" + info.fid);

					if (selected) {
						((FileBrowserBasicViewActivity) context)
								.deselectFile("" + info.fid);
					} else {
						((FileBrowserBasicViewActivity) context).selectFile(
								"" + info.fid, info);
					}
					((FileBrowserBasicViewActivity) context).updateSelectionUi();
					((ImageView) v)
							.setImageResource(selected ? R.drawable.icon_file_unchecked
									: R.drawable.icon_file_checked);

				} else {
					((FileBrowserBasicActivity) context).selectFile("" + info.fid,
							info);
					((FileBrowserBasicActivity) context).setMode(FileBrowserCoreActivity.Model.MULTISELECT);
				}
			}

		});
		// In NORMAL mode every arrow shows unchecked; in any other mode the arrow reflects whether
		// the activity has this fid selected.
		if (FileBrowserCoreActivity.Model.NORMAL == mode) {
			holder.arrow.setImageResource(R.drawable.icon_file_unchecked);
		} else {
			boolean selected = ((FileBrowserBasicActivity) context)
					.isSelected("" + info.fid);
			holder.arrow
					.setImageResource(selected ? R.drawable.icon_file_checked
							: R.drawable.icon_file_unchecked);
		}

		return convertView;
	}

}
