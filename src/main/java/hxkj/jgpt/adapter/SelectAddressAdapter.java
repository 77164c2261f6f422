/*
 * Binds a list of SelectAddress items to rows that each show a title and a detail line, and hands
 * a tapped row's item back to the hosting SelectAddressActivity through selectLocation. The row's
 * model travels on the view tag: it is set when the row is bound and read back from the clicked
 * view, so a reused row reports the item it currently shows. The context passed to the constructor
 * must be that activity, because the click handler casts it.
 */
package hxkj.jgpt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.login.SelectAddressActivity;
import hxkj.jgpt.domain.SelectAddress;

import java.util.ArrayList;

public class SelectAddressAdapter extends BaseAdapter {

    /**
     * Elements are cast to SelectAddress when bound; the constructor replaces this empty list with
     * the caller's list by reference, without copying it.
     */
    private ArrayList dataArr = new ArrayList();
    private Context parentContext;

    public SelectAddressAdapter(Context context,ArrayList data_Arr){
        this.parentContext = context;
        this.dataArr = data_Arr;
    }


    @Override
    public int getCount() {
        return dataArr.size();
    }

    @Override
    public Object getItem(int position) {
        return dataArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it does not identify an address if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectAddress model = (SelectAddress)dataArr.get(position);
        LinearLayout cell;
        if (convertView != null) {
            cell = (LinearLayout) convertView;
        } else {
            cell = (LinearLayout) LayoutInflater.from(parentContext).inflate(R.layout.custom_cell_select_address_item, null);
        }
        cell.setTag(model);
        cellWithModel(cell, model, position);
        return cell;
    }


    private void cellWithModel(LinearLayout cell, SelectAddress model, final int index) {
        TextView title_text = (TextView) cell.findViewById(R.id.title_text);
        TextView detail_text = (TextView) cell.findViewById(R.id.detail_text);

        title_text.setText(model.getTitle());
        detail_text.setText(model.getDetail());

        cell.setTag(model);
        cell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The item is read from the tag at click time rather than captured, so the handler
                // follows whatever item the row was last bound to.
                SelectAddress tmpModel = (SelectAddress)view.getTag();
                SelectAddressActivity activity = (SelectAddressActivity)parentContext;
                activity.selectLocation(tmpModel);
            }
        });
    }
}
