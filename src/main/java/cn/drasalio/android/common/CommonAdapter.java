package cn.drasalio.android.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of data, one view of type V a row: subclasses make the row view
 * ({@link #createView(int)}) and fill it ({@link #bindView(View, Object, int)}). The list is
 * shared, so a change to it shows after notifyDataSetChanged().
 */
public abstract class CommonAdapter<D, V extends View> extends BaseAdapter {

    protected List<D> mDatas;

    public CommonAdapter(List<D> datas) {
        mDatas = datas;
    }

    public void setDatas(List<D> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public D getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        V view = convertView == null ? createView(position) : (V) convertView;
        bindView(view, getItem(position), position);
        return view;
    }

    protected abstract void bindView(V view, D data, int pos);

    protected abstract V createView(int pos);
}
