/*
 * Shows NoteItem entries in a list. Each row's title and one-line preview come from the "notename"
 * string in the JSON held in the item's FileInfo.exattr, and the row also shows the modification
 * time and a checkbox. The list arrives through setmSubFileList, which replaces it and refreshes
 * the view. The public isEdit flag is read on each bind to show or hide the checkboxes. Row views
 * are recycled through a ViewHolder stored as the view's tag.
 */
package cn.drasalio.android.filebrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.activity.NoteItem;
import cn.drasalio.android.utils.DateUtils;

import com.jalnedex.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteBrowserAdapter extends BaseAdapter{
	private static final String LOG_TAG = "NoteBrowserAdapter";
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Read on every getView call, so a change takes effect the next time rows are rebound.
	 */
	public boolean isEdit = false;
	public List<NoteItem> mSubFileList;
	
	public class ViewHolder
	{
		public ImageView mFileIcon = null;
		public CheckBox mFileOpt = null;
		public TextView mFileContent = null;
		public TextView mFileName = null;
		public TextView mFileMTime = null;
	}
	
	public NoteBrowserAdapter(final Context context){
        mContext = context;
        mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		 // A null list counts as empty, so the adapter can be attached before setmSubFileList is
		 // called.
		 return mSubFileList != null ? mSubFileList.size() : 0;
	}

	@Override
	public NoteItem getItem(int position) {
		return mSubFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, final View convertView, final ViewGroup parent) {
		View view = convertView;
        ViewHolder holder;
        if (view == null) {
            // A holder is built only for newly inflated views; recycled views get theirs back from
            // the tag.
            view = mInflater.inflate(R.layout.note_item, null);
            holder = new ViewHolder();
            
            holder.mFileIcon = (ImageView) view.findViewById(R.id.note_icon);
            holder.mFileName = (TextView) view.findViewById(R.id.note_title);
            holder.mFileMTime = (TextView) view.findViewById(R.id.note_time);

            holder.mFileOpt = (CheckBox) view.findViewById(R.id.note_file_operation);
            holder.mFileContent = (TextView) view.findViewById(R.id.note_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        FileInfo info = null;
        NoteItem noteitem = mSubFileList.get(position);
        info = noteitem.getFileInfo();
        // exattr is parsed as JSON. On a JSONException the trace is printed and binding goes on
        // with the checkbox and the time.
        String testStr = noteitem.getFileInfo().exattr;
        
        JSONObject jsonObject = null;
        try {
			 jsonObject = new JSONObject(testStr);
				if (!jsonObject.isNull("notename")) {  
					String notecontent =  jsonObject.getString("notename");
					String textContent="";
					// first line is the title, the next line the preview
					if (notecontent.contains("\r\n")) {
						holder.mFileName.setText(notecontent.substring(0, notecontent
								.indexOf("\r\n")));  
						textContent = notecontent.substring(notecontent.indexOf("\r\n")+2, notecontent.length());  
						if (textContent.contains("\r\n")) {
							holder.mFileContent.setText(textContent.substring(0, textContent
									.indexOf("\r\n")));
						}else {
							holder.mFileContent.setText(textContent);  
						}
					} else if (notecontent.length() <= 17) {  
						holder.mFileName.setText(notecontent);  
						holder.mFileContent.setText("");  
					} else {  
						holder.mFileName.setText(notecontent.substring(0, 17));  
						textContent = notecontent.substring(17, notecontent.length());  
						holder.mFileContent.setText(textContent);  
					}  
				}else {
					// When "notename" is absent the preview text is cleared, so a recycled row
					// does not keep an old preview.
					holder.mFileName.setText(info.name);
					holder.mFileContent.setText("");
				}
  
		} catch (JSONException e) {  
			e.printStackTrace();  
		}  
        
        if(isEdit){
            holder.mFileOpt.setVisibility(View.VISIBLE);
        }else{
            holder.mFileOpt.setVisibility(View.GONE);
        }
        // The checked state is set from the item even when the checkbox is hidden, so it is
        // already right when edit mode is turned on.
        holder.mFileOpt.setChecked(noteitem.isSelected());
        
       

        ViewGroup.LayoutParams iconParams = holder.mFileIcon.getLayoutParams();
        holder.mFileIcon.setLayoutParams(iconParams);       
        
       	// The time comes from the server-side modification field s_mtime.
       	String mtime = DateUtils.formatDateString(info.s_mtime);
       	holder.mFileMTime.setText(mtime);       	
      
        return view;
	}
	
	/**
	 * Replaces the list reference and triggers a redraw.
	 */
	public void setmSubFileList(List<NoteItem> mSubFileList) {
		this.mSubFileList = mSubFileList;
		notifyDataSetChanged(); 
	}

	
}
