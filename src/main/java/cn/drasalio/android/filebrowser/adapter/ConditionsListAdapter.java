/*
 * Shows a list of strings through ArrayAdapter's row views and sets each row's background to
 * white, or to dark gray when an optional delegate says that row should be highlighted. The
 * delegate is set after construction and is asked again on every getView call.
 */
package cn.drasalio.android.filebrowser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalnedex.R;

import java.util.List;

public class ConditionsListAdapter extends ArrayAdapter<String> {

    public interface HighLineDelegate{
        boolean shouldBeHighLine(View view );
    }

    private HighLineDelegate highLineDelegate;

    public ConditionsListAdapter(Context context, int resourceId, int textViewResourceId, List<String> objects) {
        super(context, resourceId, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        // The reset comes first because ArrayAdapter may hand back a recycled convertView, and
        // without it a row that was gray before would stay gray.
        v.setBackgroundResource(R.color.white);

        if(highLineDelegate != null && highLineDelegate.shouldBeHighLine(v)) {
            v.setBackgroundResource(R.color.bg_dark_gray);
        }

        return v;
    }

    public void setHighLineDelegate(HighLineDelegate highLineDelegate) {
        this.highLineDelegate = highLineDelegate;
    }
}
