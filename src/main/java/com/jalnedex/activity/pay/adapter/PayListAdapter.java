/*
 * Binds a list of TransferState records to rows of the buy_item layout, one row per record, and
 * reuses recycled rows through a ViewHolder kept in each row's tag. Data comes in through
 * setItems, which triggers a redraw. getView then fills each row with the price, saving,
 * struck-through original price and period texts from its record. It picks bright or faded colors
 * and a background from the record's isDone and isPaused flags, and adds one mark icon for each
 * step of the list position.
 */
package com.jalnedex.activity.pay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnedex.R;
import com.jalnedex.bean.TransferState;

import java.util.List;

public class PayListAdapter extends BaseAdapter {

	/**
	 * Starts null, so setItems must run before the list asks for getCount; the list passed in is
	 * kept by reference, not copied.
	 */
	public List<TransferState> items;
	private Context context;

	public PayListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the backing list and makes any attached list view query the count again and rebuild
	 * its visible rows.
	 */
	public void setItems(List<TransferState> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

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
		// Ids are only positions, so an id does not stay tied to a record if the list changes
		// order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is available to reuse; the child views are looked up
		// once and cached in the holder, so reused rows skip findViewById.
		if (null == convertView) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.buy_item, parent, false);
			holder = new ViewHolder();
			holder.priceText = ((TextView) convertView.findViewById(R.id.pay_price));
			holder.saveText = ((TextView) convertView.findViewById(R.id.pay_save_price));
			holder.sourceText = ((TextView) convertView.findViewById(R.id.pay_source_price));
			holder.spaceText = ((TextView) convertView.findViewById(R.id.pay_space));
			holder.timeText = ((TextView) convertView.findViewById(R.id.pay_time));
			holder.levelLayout = ((LinearLayout) convertView.findViewById(R.id.pay_level));
			holder.itemLayout = ((LinearLayout) convertView.findViewById(R.id.pay_item));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.spaceText.setText(String.format(context.getResources().getString(R.string.pay_space),items.get(position).getProgress()));
		holder.priceText.setText(String.format(context.getResources().getString(R.string.pay_price),items.get(position).getName()));
		holder.saveText.setText(String.format(context.getResources().getString(R.string.pay_savespace),items.get(position).getTarget()));
		holder.sourceText.setText(String.format(context.getResources().getString(R.string.pay_sourcespace),items.get(position).getSource()));
		holder.sourceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.timeText.setText(context.getResources().getString(R.string.pay_vip_set_meal_time));
		
		// Done records get full-color text and a check or uncheck background chosen by isPaused.
		// Other records get white and red text with alpha 0x60 (about 38% opaque) and the
		// not_check background.
		if (items.get(position).isDone())
		{
			holder.spaceText.setTextColor(context.getResources().getColor(R.color.white_text_color));
			holder.priceText.setTextColor(context.getResources().getColor(R.color.red));
			holder.timeText.setTextColor(context.getResources().getColor(R.color.white_text_color));
			if (items.get(position).isPaused())
			{
				// 判断当前选中的是否是此项，是则设置中间选中图样
				holder.itemLayout.setBackgroundResource(R.drawable.ic_vip_combo_check);
			}else {
				holder.itemLayout.setBackgroundResource(R.drawable.ic_vip_combo_uncheck);
			}
			
			// A clickable item layout takes touches itself; done rows turn that off and the other
			// rows turn it on.
			holder.itemLayout.setClickable(false);
		}else {
			holder.spaceText.setTextColor(Color.parseColor("#60FFFFFF"));
			holder.priceText.setTextColor(Color.parseColor("#60FF0000"));
			holder.timeText.setTextColor(Color.parseColor("#60FFFFFF"));
			holder.itemLayout.setBackgroundResource(R.drawable.ic_vip_combo_not_check);
			holder.itemLayout.setClickable(true);
		}
		
		// Recycled rows still hold the icons added the last time, so they are cleared before the
		// new set is added.
		holder.levelLayout.removeAllViews();
		// Adds position+1 icons: the first row gets one mark and the third row (position 2) gets
		// three.
		for (int i = 1; i <= position+1; i++) {
			ImageView imgView = new ImageView(context);
			imgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			imgView.setImageResource(R.drawable.ic_vip_mark);
			holder.levelLayout.addView(imgView);
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView spaceText;// 空间大小
		public TextView priceText;// 价格
		public TextView saveText;// 优惠价格
		public TextView sourceText;// 原价
		public TextView timeText;// 使用期限
		public LinearLayout levelLayout;// 会员等级
		public LinearLayout itemLayout;// 背景容器
	}
}
