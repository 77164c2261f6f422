/*
 * A BaseAdapter over an internal list. getCount, getItem and getView all read that list, and each
 * row's id is simply its position. Rows are built by inflating the platform's single-text list
 * item and filling it with the element's text.
 */
package hxkj.jgpt.customView.customSpinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框的列表适配器，每项显示 toString() 的文字
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty and nothing in this class adds to it, so the adapter reports zero rows until
     * the list is filled.
     */
    private List<T> mObjects = new ArrayList<T>();

    public AbstractSpinerAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            // Inflated against the parent with attachToRoot false, so the row gets the parent's
            // layout params but is returned for the list to attach itself.
            textView = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        } else {
            // A recycled row is reused as-is; its text is overwritten below for every position.
            textView = (TextView) convertView;
        }
        // A null element throws NullPointerException here.
        textView.setText(mObjects.get(position).toString());
        return textView;
    }
}
