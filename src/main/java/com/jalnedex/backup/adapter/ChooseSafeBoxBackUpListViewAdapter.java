/*
 * Fills list rows with a check box, title, icon and a one-line description for SafeboxEntity items
 * of the DOCS or FILES type. setSafeType decides which branch getView takes. It must be called
 * before any row is bound, since a switch on a null enum throws NullPointerException. setDatas
 * replaces the list and redraws, and rows reuse a ViewHolder kept in the view's tag.
 */
package com.jalnedex.backup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.entity.SafeboxEntity;
import cn.drasalio.android.filebrowser.util.FileIconHelper;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseSafeBoxBackUpListViewAdapter extends BaseAdapter {
    private List<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();
    private int itemIconId = R.drawable.ic_doc_album;
    private UserSafeboxUtil.SafeType safeType;
    private Context mContext;
    private int itemLayoutId = R.layout.choose_safebox_item_listview;

    public ChooseSafeBoxBackUpListViewAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {

        return entities.size();
    }

    @Override
    public Object getItem(int position) {

        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // Inflating against the parent without attaching keeps the row layout's own layout
            // parameters and leaves adding the view to the list.
            convertView = LayoutInflater.from(mContext).inflate(itemLayoutId,
                    parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView
                    .findViewById(R.id.ivListViewIcon);
            holder.cbCheck = (CheckBox) convertView
                    .findViewById(R.id.cbListview);
            holder.tvListViewTitle = (TextView) convertView
                    .findViewById(R.id.tvListViewTitle);
            holder.tvListViewDes = (TextView) convertView
                    .findViewById(R.id.tvListViewDes);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.cbCheck.setVisibility(View.VISIBLE);
        holder.cbCheck.setChecked(entities.get(position).isItemIsCheck());
        holder.tvListViewTitle.setText(entities.get(position).getItemName());

        switch (safeType){
            case DOCS:
                holder.ivIcon.setImageResource(itemIconId);
                // The description is the ysx_num_docs format string filled with the item's count.
                holder.tvListViewDes.setText(parent.getContext()
                        .getString(R.string.ysx_num_docs, (entities.get(position).getItemNum())));
                break;
            case FILES:
                // The File constructor throws NullPointerException on a null path, so a FILES item
                // needs a path even when it already has a thumbnail.
                File file = new File(entities.get(position).getItemPath());
                // The icon is chosen in this order: the item's own video thumbnail, then a bitmap
                // UserSafeboxUtil.getThumbnail finds by item name, then a folder icon for a
                // directory or a FileIconHelper icon chosen from the file.
                if (entities.get(position).getVideoThumbnail() != null) {
                    holder.ivIcon.setImageBitmap(entities.get(position).getVideoThumbnail());
                } else {
                    Bitmap bt = UserSafeboxUtil.getThumbnail(entities.get(position).getItemName());
                    if (bt == null) {
                        if (file.isDirectory()) holder.ivIcon.setImageResource(R.drawable.ic_default_file);
                        else
                            holder.ivIcon.setImageResource(FileIconHelper.getFileIcon(file));
                    } else {
                        holder.ivIcon.setImageBitmap(bt);
                    }
                }
                // Creation date and size are joined with two spaces into one line.
                holder.tvListViewDes.setText(entities.get(position).getItemCreateDate() + "  " + entities.get(position).getItemSize());
                break;
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView tvListViewTitle;// 标题
        public TextView tvListViewDes;// 描述信息
        public ImageView ivIcon;// ListView 的icon
        public CheckBox cbCheck;// 是否选中ListView的选项
    }

    /**
     * 设置列表数据源
     *
     * @param entities
     */
    public void setDatas(ArrayList<SafeboxEntity> entities) {
        // Keeps the given list itself, not a copy, and redraws.
        this.entities = entities;
        notifyDataSetChanged();
    }
    /**
     * Stores the type that getView switches on and sets itemIconId for FILES and DOCS; other types
     * keep the previous icon, and nothing is redrawn here.
     */
    public void setSafeType(UserSafeboxUtil.SafeType type) {
        this.safeType = type;

        switch (type) {
            case FILES:
                itemIconId = R.drawable.ic_default_file;
                break;
            case DOCS:
                itemIconId = R.drawable.ic_doc_album;
                break;
        }
    }
}
