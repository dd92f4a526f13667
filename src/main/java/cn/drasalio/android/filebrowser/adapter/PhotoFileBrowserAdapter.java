/*
 * Feeds a photo GridView with thumbnails for GridItem entries. Each thumbnail is loaded with Glide
 * from a 96×96 URL built from the host PhotoFileBrowserActivity's server URL and the file's gid,
 * fid and name. When the public isEdit flag is set, each cell shows a checkbox with the item's
 * selection state. setlist swaps in a new list and refreshes the grid.
 */
package cn.drasalio.android.filebrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.activity.GridItem;
import cn.drasalio.android.filebrowser.activity.PhotoFileBrowserActivity;
import cn.drasalio.android.util.ImageUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.jalnedex.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoFileBrowserAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Context mContext;
	private List<GridItem> list = new ArrayList<GridItem>();
	public boolean isEdit = false;
	/**
	 * Cached from the parent passed to the first getView call.
	 */
	private GridView mGridView;

	
    public static class ViewHolder {  
        public ImageView mImageView;
        public CheckBox checkBox;
    }
    
    /**
     * The context must be a PhotoFileBrowserActivity, because getView casts it to get the server
     * URL.
     */
    public PhotoFileBrowserAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
	}
	
	
	public int getCount() {
        return list.size();
    }  

	
	public Object getItem(int position) {
        return list.get(position); 
    }  

    public long getItemId(int position) {  
        return position;  
    }

	public View getView(int position, View convertView, ViewGroup parent) {
		if (mGridView == null){
			mGridView = (GridView) parent;
		}
		
		ViewHolder holder;  
		View view = null;
		if (convertView == null) {  
			holder = new ViewHolder();  
			// Inflated against the parent without being attached, so the grid's layout params
			// apply to the cell.
			view = mInflater.inflate(R.layout.item_photo_gridview, parent, false);
			holder.mImageView = (ImageView) view.findViewById(R.id.ivItemIcon);
			holder.checkBox = (CheckBox) view.findViewById(R.id.cbItem);
			view.setTag(holder);  
		} else {  
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
                
		if (list!=null && list.size()>0) {
			FileInfo file = list.get(position).getFileInfo();  
			// Thumbnails are requested at 96×96 for the grid cells.
			GlideUrl url = ImageUtil.getFileThumbUrl(
					((PhotoFileBrowserActivity)mContext).getServerUrl(),
					file.gid, file.fid, file.name, 96, 96);
			Glide.with(mContext).load(url).into(holder.mImageView);
			if (isEdit) {
				holder.checkBox.setChecked(list.get(position).isSelected());
				holder.checkBox.setVisibility(View.VISIBLE);
			}else {
				// Outside edit mode the checkbox is hidden and its checked state is left as it
				// was; it is refreshed once edit mode shows it again.
				holder.checkBox.setVisibility(View.GONE);
			}
		}
		return view;  
	}
	
	
	public void setlist(List<GridItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	
}
