/*
 * Binds safebox audio entries to list rows with a fixed record icon, a name and a date and size
 * line. In edit mode each row shows a checkbox with the entry's check flag and hides the play
 * controls; otherwise the checkbox is hidden. The play button forwards its click, with the button
 * view, to the ViewClickCallback given at construction.
 */
package com.jalnedex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.activity.safebox.audio.ViewClickCallback;
import com.jalnedex.entity.SafeboxEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity_safebox_audio的ListView的Adapter
 */
public class AudioListAdapter extends BaseAdapter {
	private List<SafeboxEntity> items = new ArrayList<SafeboxEntity>();
	public boolean editMode = false;
	private int layoutRes = R.layout.item_listview_audio;
	private int iconRes = R.drawable.ic_record_in_listview;
	private ViewClickCallback playClickListener;
	
	public AudioListAdapter(ViewClickCallback listener) {
		this.playClickListener = listener;
	}
	
	public void setItems(ArrayList<SafeboxEntity> items) {
		// Keeps the caller's list itself, not a copy, so the caller's later edits show on the next
		// redraw.
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entity.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AudioItemHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
			holder = new AudioItemHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.ivListViewIcon);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbListview);
			holder.titleText = (TextView) convertView.findViewById(R.id.tvListViewTitle);
			holder.descText = (TextView) convertView.findViewById(R.id.tvListViewDes);
			holder.playButton = (ImageButton) convertView.findViewById(R.id.ibAudioPlay_Pause);
			holder.playLayout = (LinearLayout) convertView.findViewById(R.id.llAudioPlayLayout);
			convertView.setTag(holder);
		} else {
			holder = (AudioItemHolder) convertView.getTag();
		}
		
		if(editMode) {
			holder.playLayout.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
			// The box shows the stored flag. No listener is set here, so ticking the box does not
			// change the entity.
			holder.checkBox.setChecked(items.get(position).isItemIsCheck());
			holder.checkBox.setChecked(items.get(position).isItemIsCheck());
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		
		// Every row gets the same icon, whatever the file.
		holder.icon.setImageResource(iconRes); // 为ImageView设置图标
		holder.titleText.setText(items.get(position).getItemName()); 
		holder.descText.setText(items.get(position).getItemCreateDate() + " " + items.get(position).getItemSize());
		// A new listener is attached on each bind. The callback receives only the clicked view,
		// not the position.
		holder.playButton.setOnClickListener(new OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    	playClickListener.onClick(v);
		    }
		});
		
		return convertView;
	}

	public final class AudioItemHolder {
		public ImageView icon;
		public CheckBox checkBox;
		public TextView titleText;
		public TextView descText;
		public ImageButton playButton;
		public LinearLayout playLayout;
	}
}
