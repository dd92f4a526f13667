/*
 * A drop-down popup that lists sort options. It is one third of the screen wide and is anchored
 * under a given view. The caller supplies the options through setItems and a click handler through
 * setItemClickListener. The inner PopupAdapter reads the shared items list when it draws rows,
 * coloring the checked option blue and the others white. show displays the popup and makes it
 * focusable and closable by outside touches; dismiss hides it.
 */
package com.jalnedex.cloud.icon;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.cloud.browser.FileBrowserBasicActivity;

import java.util.ArrayList;

public class SortPopupMenu {
	/**
	 * The 120 is replaced in the constructor by a third of the display width.
	 */
	int popupWidth =120;
	private Context context;
	private PopupWindow popupWindow;
	private ListView listView;
    private ArrayList<FileBrowserBasicActivity.SortOption> items;

    public SortPopupMenu(Context context) {
		this.context = context;
		// Starts empty, so the adapter reports zero rows until setItems supplies a list.
		items = new ArrayList<FileBrowserBasicActivity.SortOption>(5);
		View pop = LayoutInflater.from(context).inflate(R.layout.pop_menu_sort, null);
        WindowManager windowService = (WindowManager)context.getSystemService(context.WINDOW_SERVICE);
        Display display = windowService.getDefaultDisplay();
        int width = display.getWidth();
	    // Example: a display 1080 px wide gives a popup 360 px wide.
	    popupWidth = width/3;
		listView = (ListView) pop.findViewById(R.id.listview);
        PopupAdapter adapter = new PopupAdapter();
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(pop,popupWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background is what lets outside touches close the popup on older platform
		// versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public void show(View view) {

		// Shifted 10 px right of the anchor, with the vertical offset taken from the space_0
		// dimension.
		popupWindow.showAsDropDown(view, 10,context.getResources().getDimensionPixelSize(R.dimen.space_0));
		// These flags are set after showing, and update() applies them to the window already on
		// screen.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void setItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		listView.setOnItemClickListener(onItemClickListener);
	}

    /**
     * Replaces the list the adapter reads. Set it before show so the first layout uses it.
     */
    public void setItems(ArrayList<FileBrowserBasicActivity.SortOption> items){
        this.items = items;
    }

	public class PopupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();

		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the recycled row and its ViewHolder tag, so findViewById runs once per row view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView=LayoutInflater.from(context).inflate(R.layout.pop_menu_item, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				viewHolder.textView=(TextView) convertView.findViewById(R.id.tv_pop_textview);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The checked option is blue and the rest are white. Recycled rows are recolored every
			// time, so a stale color never carries over.
			if(position<items.size()){
                if (items.get(position).isChecked())
					viewHolder.textView.setTextColor(context.getResources().getColor(R.color.blue));
                else
					viewHolder.textView.setTextColor(context.getResources().getColor(R.color.white));
			}
            viewHolder.textView.setText(items.get(position).getLabel());
            return convertView;
        }

		public final class ViewHolder {
			public TextView textView;
		}
	}

}
