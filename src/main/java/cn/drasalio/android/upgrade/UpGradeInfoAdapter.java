/*
 * List adapter that draws UpGradeInfo rows from the same ArrayList the activity edits, so changes
 * show once the activity calls notifyDataSetChanged. Each row shows the app name with " V" and the
 * version name. A row whose version code is above the installed one is coloured red with an update
 * notice.
 */
package cn.drasalio.android.upgrade;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drasalio.android.filebrowser.FileItemViewHolder;

import com.drasalio.client.model.UpGradeInfo;
import com.jalnedex.R;

import java.util.ArrayList;

public class UpGradeInfoAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<UpGradeInfo> mUpGradeInfoList;
	
	public UpGradeInfoAdapter(UpGradeInfoActivity upGradeInfoActivity, ArrayList<UpGradeInfo> upGradeInfoList) {
		mContext=upGradeInfoActivity;
		this.mUpGradeInfoList=upGradeInfoList;
	}
	

	@Override
	public int getCount() {
		return mUpGradeInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mUpGradeInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift when a row is inserted at the top.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row views are recycled through FileItemViewHolder. On first inflation, each TextView's
		// original ColorStateList is stored in a tag keyed by its own view id.
		FileItemViewHolder viewHolder = null;  
        if (convertView == null) {  
            viewHolder = new FileItemViewHolder();  
            convertView = View.inflate(mContext, R.layout.yun_list_info_item, null);  
            viewHolder.mFileName  = (TextView) convertView.findViewById(R.id.version_name);
			viewHolder.mFileDesc= (TextView) convertView.findViewById(R.id.version_reminder);
			viewHolder.mFileName.setTag(R.id.version_name, viewHolder.mFileName.getTextColors());
			viewHolder.mFileDesc.setTag(R.id.version_reminder, viewHolder.mFileDesc.getTextColors());
            convertView.setTag(viewHolder);  
        } else {  
            viewHolder = (FileItemViewHolder) convertView.getTag();  
        }  
		UpGradeInfo upGradeInfo = mUpGradeInfoList.get(position);
		String tempName = mContext.getString(R.string.app_name);
		String tempVersion = upGradeInfo.vName;
		viewHolder.mFileName.setText(tempName + " V" + tempVersion);
		// If the installed code cannot be read it stays 0, so any row with a positive code is
		// shown as needing an update.
		int currentVersionCode=0;
		try {
			currentVersionCode = UpdateManager.getCurrentVersionCode(mContext);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// vCode is parsed on every call, and a non-numeric value throws NumberFormatException.
		// With 57 installed, a row code of "58" turns red and "57" keeps the normal colours.
		if (currentVersionCode<Integer.parseInt(upGradeInfo.vCode)) {
			viewHolder.mFileName.setTextColor(mContext.getResources().getColor(R.color.color_txt_red));
			viewHolder.mFileDesc.setTextColor(mContext.getResources().getColor(R.color.color_txt_red));
			viewHolder.mFileDesc.setText(mContext.getString(R.string.version_need_update));
		}else{
			// Recycled views may carry the red colour set on another row, so the colours recorded
			// when the row was inflated are restored here.
			viewHolder.mFileName.setTextColor((ColorStateList) viewHolder.mFileName.getTag(R.id.version_name));
			viewHolder.mFileDesc.setTextColor((ColorStateList) viewHolder.mFileDesc.getTag(R.id.version_reminder));
			viewHolder.mFileDesc.setText(mContext.getString(R.string.version_need_noupdate));
		}
		return convertView;
	}

}
