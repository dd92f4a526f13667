/*
 * Fills a grid of album cells from a list of SafeboxEntity, and always draws the last entry of
 * that list as the "new album" cell instead of as an album. setSafeType picks the placeholder icon
 * and the label of that add cell, and it must run before the grid asks for views because getView
 * switches on the type. setEntities swaps in a list and redraws, and the public editMode flag is
 * read on every bind to choose between checkboxes and the add icon and label. Thumbnails for photo
 * and video albums are loaded into each cell's icon through FileCryptoManager.
 */
package com.jalnedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drasalio.android.BasicApplication;

import com.jalnedex.R;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.FileCryptoManager;
import com.jalnedex.util.UserSafeboxUtil.SafeType;
import com.jalnedex.view.SquareLayout;

import java.util.ArrayList;
import java.util.List;

public class AlbumGridAdapter extends BaseAdapter {

    /**
     * Holds the child views of one cell so that a recycled cell is rebound without repeating the
     * findViewById lookups.
     */
    public final class AlbumViewHolder {
        public TextView nameText;
        public TextView countText;
        public ImageView icon;
        public ImageView addIcon;
        public TextView addText;
        public ImageView upIcon;
        public ImageView smallIcon;
        public CheckBox checkBox;
        public LinearLayout infoLayout;
        public SquareLayout squareLayout;
        public View divider;
    }

    /**
     * Read only inside getView, so a change shows on cells only after the grid redraws them.
     */
    public boolean editMode = false;

    private Context context;
    /**
     * Starts empty so getCount returns 0 before setEntities; whatever list is set, its last
     * element is rendered as the add cell.
     */
    private List<SafeboxEntity> entities = new ArrayList<SafeboxEntity>();

    private SafeType safeType;
    /**
     * These defaults match the PHOTO case of setSafeType.
     */
    private int addIconRes = R.drawable.ic_add_new_album_audio;
    private int defaultIconRes = R.drawable.ic_photo_default;
    /**
     * Only a positive value makes the small icon visible; setSafeType resets it to 0.
     */
    private int smallIconRes = 0;
    private String addLabel = BasicApplication.getInstance().
            getResources().getString(R.string.ysx_ui_new_album);

    public AlbumGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * Sets the type together with the icons and label that depend on it; a type other than PHOTO,
     * VIDEO or RECORD keeps the previous icons and label.
     */
    public void setSafeType(SafeType type) {
        this.safeType = type;
        this.smallIconRes = 0;
        switch (type) {
            case PHOTO:
                this.addIconRes = R.drawable.ic_add_new_album_audio;
                this.defaultIconRes = R.drawable.ic_photo_default;
                this.addLabel = BasicApplication.getInstance().
                        getResources().getString(R.string.ysx_ui_new_album);
                break;
            case VIDEO:
                this.addIconRes = R.drawable.ic_add_new_album_audio;
                this.defaultIconRes = R.drawable.ic_video_default;
                this.addLabel = BasicApplication.getInstance().
                        getResources().getString(R.string.ysx_ui_new_video);
                break;
            case RECORD:
                this.addIconRes = R.drawable.ic_add_new_album_audio;
                this.defaultIconRes = R.drawable.ic_no_audio_default;
                this.addLabel = BasicApplication.getInstance().
                        getResources().getString(R.string.ysx_ui_new_audio);
                break;
        }
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show on the next redraw.
     */
    public void setEntities(List<SafeboxEntity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    /**
     * Returns the boxed position, not the entity.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlbumViewHolder viewHolder = null;
        // Views are inflated and looked up only for a new cell; a recycled cell reuses the holder
        // stored in its tag.
        if (convertView == null) {

            convertView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_gridview_album, parent, false);
            viewHolder = new AlbumViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tvAlbumItemName);
            viewHolder.countText = (TextView) convertView.findViewById(R.id.tvAlbumItemCount);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.ivAlbumItemIcon);
            viewHolder.addIcon = (ImageView) convertView.findViewById(R.id.ivAlbumItemIconAdd);
            viewHolder.addText = (TextView) convertView.findViewById(R.id.tvAlbumItemIconAdd);
            viewHolder.upIcon = (ImageView) convertView.findViewById(R.id.isCheckUptoCloud);
            viewHolder.smallIcon = (ImageView) convertView.findViewById(R.id.ivAlbumItemSmallIcon);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbAlbumItem);
            viewHolder.infoLayout = (LinearLayout) convertView.findViewById(R.id.llAlbumItemInfo);
            viewHolder.squareLayout = (SquareLayout) convertView.findViewById(R.id.slAlbumItem);
            viewHolder.divider = convertView.findViewById(R.id.spLineView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (AlbumViewHolder) convertView.getTag();
        }

        // Every index below the last is an album. With 4 entries, positions 0 to 2 are albums and
        // position 3 is the add cell.
        if (position < entities.size() - 1) {
            viewHolder.nameText.setText(entities.get(position).getItemName().toString());
            if (entities.get(position).getItemNum() > 0) {
                viewHolder.countText.setText(entities.get(position).getItemNum() + "");
            } else {
                viewHolder.countText.setText(entities.get(position).getItemNum() + "");
            }
            if (smallIconRes > 0) {
                viewHolder.smallIcon.setImageResource(smallIconRes);
                viewHolder.smallIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.smallIcon.setVisibility(View.GONE);
            }
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.infoLayout.setVisibility(View.VISIBLE);
            viewHolder.addIcon.setVisibility(View.GONE);
            viewHolder.addText.setVisibility(View.GONE);
            viewHolder.squareLayout.setBackgroundResource(R.drawable.bg_albumbg);
            // In edit mode, position 0 never gets a checkbox.
            if (editMode) {
                if (position == 0 || position == entities.size() - 1) {
                    viewHolder.checkBox.setVisibility(View.GONE);
                } else {
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                }
                viewHolder.checkBox.setChecked(entities.get(position).isItemIsCheck());
                viewHolder.addIcon.setVisibility(View.GONE);
                viewHolder.addText.setVisibility(View.GONE);
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.addIcon.setVisibility(View.VISIBLE);
                viewHolder.addText.setVisibility(View.VISIBLE);
                // Clears the image and the text so that an album cell shows no add content even
                // though those views are visible.
                viewHolder.addIcon.setImageResource(0);
                viewHolder.addText.setText("");
            }
        } else {
            // the last cell is the "add new album" entry
            viewHolder.icon.setVisibility(View.GONE);
            // Removes the album background so that the add cell is drawn without it.
            viewHolder.squareLayout.setBackgroundResource(0);
            viewHolder.addIcon.setImageResource(addIconRes);
            viewHolder.addText.setText(addLabel);
            viewHolder.infoLayout.setVisibility(View.GONE);
        }


        // Switching on a null safeType throws NullPointerException. The default icon is set before
        // the thumbnail load so that a recycled cell never keeps the previous album's picture.
        switch (safeType) {
            case PHOTO:
            case VIDEO:
                viewHolder.icon.setImageResource(defaultIconRes);
                // This also runs for the add cell, whose icon was hidden above.
                if (entities.get(position).getItemPath() != null) {
                    FileCryptoManager.showThumbnail(this.context,
                            safeType,
                            true,
                            entities.get(position).getItemIconPath(),
                            entities.get(position).getItemPath(),
                            viewHolder.icon);
                }
                break;
            case RECORD:
                viewHolder.icon.setImageResource(defaultIconRes);
                break;
        }

        // Applies to every cell, including the add cell, and overrides the visibility set above.
        // In edit mode no cell shows the add icon or label.
        if (editMode) {
            viewHolder.addIcon.setVisibility(View.GONE);
            viewHolder.addText.setVisibility(View.GONE);
        } else {
            viewHolder.addIcon.setVisibility(View.VISIBLE);
            viewHolder.addText.setVisibility(View.VISIBLE);
        }

        // Hides the divider on cells of the last three-wide row. With 8 entries, 8 % 3 = 2, so
        // position + 3 > 8 holds for positions 6 and 7. With 7 entries, 7 % 3 = 1, so position + 2
        // > 7 holds only for position 6.
        if ((position + entities.size() % 3 + 1) > entities.size()) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
