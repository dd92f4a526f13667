/*
 * Shows search history strings, each row with a delete button that reports its position and text
 * to an optional listener. The adapter keeps a reference to the caller's list rather than a copy,
 * so changes to that list appear after notifyDataSetChanged. The adapter itself never changes the
 * list.
 */
package cn.drasalio.android.filebrowser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnedex.R;

import java.util.ArrayList;
import java.util.List;

public class FileSearchHistoryAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor replaces this empty list; if a null list is passed, getCount throws.
     */
    private List<String> mList = new ArrayList<>();
    private OnDeleteHistoryListener mOnDeleteHistoryListener;

    public FileSearchHistoryAdapter(Context context, List<String> list) {

        mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when entries are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final String item = mList.get(position);
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.yun_file_history_list_item, null);
        }

        TextView historyView = (TextView) convertView.findViewById(R.id.file_history_item);
        historyView.setText(item);
        // The listener is rebuilt on every call, so a recycled row reports its current position
        // and text, not those from an earlier bind.
        convertView.findViewById(R.id.history_delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDeleteHistoryListener != null) {
                    mOnDeleteHistoryListener.onDeleteHistory(v, position, item);
                }
            }
        });
        return convertView;
    }

    public interface OnDeleteHistoryListener {
        public void onDeleteHistory(View view, int position, String history);
    }

    public void setOnDeleteHistoryListener(OnDeleteHistoryListener onDeleteHistoryListener) {
        this.mOnDeleteHistoryListener = onDeleteHistoryListener;
    }
}
