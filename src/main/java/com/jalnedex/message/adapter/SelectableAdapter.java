package com.jalnedex.message.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the message screens: each row shows a title and a detail line and, when the
 * screen selects rows, a check box with the given id. The row click of the screen toggles the box,
 * and the box writes the item's selection through setSelected.
 */
public abstract class SelectableAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected List<T> items = new ArrayList<T>();
    private final int checkBoxId;

    /**
     * checkBoxId 0 gives rows without a check box.
     */
    protected SelectableAdapter(Context context, int checkBoxId) {
        this.context = context;
        this.checkBoxId = checkBoxId;
    }

    protected abstract String getTitle(T item);

    protected abstract String getDetail(T item);

    /**
     * Row alignment of the texts (Gravity.LEFT or Gravity.RIGHT).
     */
    protected int getGravity(T item) {
        return Gravity.LEFT;
    }

    protected boolean isSelected(T item) {
        return false;
    }

    protected void setSelected(T item, boolean selected) {
    }

    protected void setList(List<T> list) {
        items = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class Holder {
        CheckBox checkBox;
        TextView title;
        TextView detail;
        LinearLayout texts;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(8), dp(12), dp(8));
            holder = new Holder();
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            holder.texts = texts;
            holder.title = new TextView(context);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.detail = new TextView(context);
            holder.detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            texts.addView(holder.title);
            texts.addView(holder.detail);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            if (checkBoxId != 0) {
                holder.checkBox = new CheckBox(context);
                holder.checkBox.setId(checkBoxId);
                holder.checkBox.setFocusable(false);
                holder.checkBox.setClickable(false);
                row.addView(holder.checkBox);
            }
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        final T item = getItem(position);
        holder.texts.setGravity(getGravity(item));
        holder.title.setText(getTitle(item));
        String detail = getDetail(item);
        holder.detail.setText(detail);
        holder.detail.setVisibility(detail == null || detail.length() == 0 ? View.GONE : View.VISIBLE);
        if (holder.checkBox != null) {
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(isSelected(item));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setSelected(item, isChecked);
                }
            });
        }
        return convertView;
    }
}
