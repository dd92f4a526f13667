/*
 * Lists the file names in the app-private tempAudioFiles folder, one text row each. No list is
 * kept: getCount and getView each read the folder again, so the rows follow its contents at the
 * time of each call.
 */
package com.jalnedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnedex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TempAudioAdapter extends BaseAdapter {
	private Context context;
	private String tempDir = "";

	public TempAudioAdapter(Context context) {
		this.context = context;
		// The path is the app's internal files directory plus a tempAudioFiles folder.
		tempDir = context.getFilesDir().getAbsolutePath() + File.separator + "tempAudioFiles";
	}

	private ArrayList<HashMap<String, Object>> listTempFiles() {
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		File tempDirFile = new File(tempDir);
		// Created on first use so that listing reads an empty folder rather than a missing one.
		if(!tempDirFile.exists()) {
			tempDirFile.mkdirs();
		}
		
		// File.list returns names in no guaranteed order, so positions can shift between calls.
		for (String fileName : tempDirFile.list()) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("ItemTitle", fileName);
			items.add(item);
		}
		
		return items;
	}

	@Override
	public int getCount() {
		return listTempFiles().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TempItemHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_audio_temp, parent, false);
			holder = new TempItemHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.tvTempAudioName);
			convertView.setTag(holder);
		} else {
			holder = (TempItemHolder) convertView.getTag();
		}
		
		// Reads the folder again for each row, so the name comes from a fresh listing rather than
		// the one getCount used.
		holder.nameText.setText(listTempFiles().get(position).get("ItemTitle").toString());
		
		return convertView;
	}

	public final class TempItemHolder {
		public TextView nameText;
	}
}
