/*
 * Shows a list of SafeboxEntity albums as grid cells with a check box, name, count and thumbnail,
 * and hides a divider on cells near the end. Callers first call setSafeType, which also picks the
 * default thumbnail, and then setDatas, which replaces the list and redraws. getView reuses the
 * ViewHolder kept in a recycled cell's tag. setSafeType must run before any cell is bound, because
 * getView switches on safeType and a switch on a null enum throws NullPointerException.
 */
package com.jalnedex.backup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.FileCryptoManager;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.view.SquareLayout;

import java.util.ArrayList;
import java.util.List;

public class ChooseSafeBoxBackUpGridViewAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount is 0 until setDatas runs; setDatas stores the caller's list itself
     * rather than a copy.
     */
    private List<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();
    /**
     * Shown for RECORD cells and for cells with no item path; setSafeType replaces it for PHOTO,
     * RECORD and VIDEO and leaves it unchanged for other types.
     */
    private int albumThumbDefault = R.drawable.ic_photo_default;
    private UserSafeboxUtil.SafeType safeType;
    private Context mContext;
    private int num;

    public ChooseSafeBoxBackUpGridViewAdapter(Context mContext) {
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
        View view = null;
        if (convertView == null) {
            // With a null root, the layout parameters on the item layout's root element are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview_album, null);
            holder = new ViewHolder();
            holder.tvAlbumItemName = (TextView) convertView
                    .findViewById(R.id.tvAlbumItemName);
            holder.tvAlbumItemCount = (TextView) convertView
                    .findViewById(R.id.tvAlbumItemCount);
            holder.ivAlbumItemIcon = (ImageView) convertView
                    .findViewById(R.id.ivAlbumItemIcon);
            holder.cbAlbumItem = (CheckBox) convertView
                    .findViewById(R.id.cbAlbumItem);
            holder.llAlbumItem = (LinearLayout) convertView
                    .findViewById(R.id.llAlbumItemInfo);
            holder.slAlbumItem = (SquareLayout) convertView
                    .findViewById(R.id.slAlbumItem);
            holder.spLineView = convertView.findViewById(R.id.spLineView);
            view = convertView;
            view.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Each bind sets check state, text and icon again because a recycled cell still shows the
        // row it held before.
        holder.cbAlbumItem.setVisibility(View.VISIBLE);
        holder.cbAlbumItem.setChecked(entities.get(position).isItemIsCheck());
        // The item name must not be null, since toString is called on it.
        holder.tvAlbumItemName.setText(entities.get(position).getItemName()
                .toString());
        // Passed as a String so setText shows the count instead of resolving a number as a
        // resource id.
        holder.tvAlbumItemCount.setText(entities.get(position).getItemNum()
                + "");
        switch (safeType) {
            case RECORD:
                holder.ivAlbumItemIcon.setImageResource(albumThumbDefault);
                break;
            case VIDEO:
            case PHOTO:
                // With a path, FileCryptoManager loads the thumbnail into the image view from the
                // icon path and item path; without one, the default drawable is shown.
                if (entities.get(position).getItemPath() != null) {
                    // Position 0 loads its thumbnail on every bind, like the other positions; num
                    // is set to 1 and only setDatas clears it.
                    if (position == 0){
                        num = 1;
                        FileCryptoManager.showThumbnail(mContext, safeType, true, entities.get(position).getItemIconPath(),
                                entities.get(position).getItemPath(), holder.ivAlbumItemIcon);
                    }else if (position > 0){
                        FileCryptoManager.showThumbnail(mContext, safeType, true, entities.get(position).getItemIconPath(),
                                entities.get(position).getItemPath(), holder.ivAlbumItemIcon);
                    }
                } else {
                    holder.ivAlbumItemIcon.setTag("");
                    holder.ivAlbumItemIcon.setImageResource(albumThumbDefault);
                }
        }

        // A cell hides its divider when position + size % 3 + 1 exceeds size. With 8 items, 8 % 3
        // = 2, so positions 6 and 7 hide it (6 + 3 > 8). With 7 items only position 6 does. With 6
        // items, 6 % 3 = 0, so no position passes.
        if (position + entities.size() % 3 + 1 > entities.size()) {
            holder.spLineView.setVisibility(View.GONE);
        } else {
            holder.spLineView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Holds the views looked up once per inflated cell; it is stored as the cell's tag and read
     * back on reuse.
     */
    public final class ViewHolder {
        public TextView tvAlbumItemName;// 相册名称
        public TextView tvAlbumItemCount;// 相册数量
        public ImageView ivAlbumItemIcon;// 相册图标
        public CheckBox cbAlbumItem;// 是否选中的选项
        public LinearLayout llAlbumItem;// cell所在的布局文件
        public SquareLayout slAlbumItem;
        public View spLineView;// 默认的线
    }

    /**
     * 设置相册列表数据源
     *
     * @param entities
     */
    public void setDatas(List<SafeboxEntity> entities) {
        this.entities = entities;
        num = 0;
        notifyDataSetChanged();
    }

    /**
     * Stores the type and default drawable without redrawing, so a change shows only when cells
     * are next bound.
     */
    public void setSafeType(UserSafeboxUtil.SafeType type) {
        this.safeType = type;
        switch (type) {
            case PHOTO:
                albumThumbDefault = R.drawable.ic_photo_default;
                break;
            case RECORD:
                albumThumbDefault = R.drawable.ic_no_audio_default;
                break;
            case VIDEO:
                albumThumbDefault = R.drawable.ic_video_default;
                break;
        }
    }
}
