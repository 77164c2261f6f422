/*
 * Backs the message ListView with a list handed in by the activity, showing each PushMessage's
 * typeState and messageContext in one row. The adapter keeps the caller's list object rather than
 * a copy, so changes the caller makes to that list appear after notifyDataSetChanged.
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
import hxkj.jgpt.domain.PushMessage;

import java.util.ArrayList;

/**
 * @ClassName: MessageAdapter
 * @Description: 我的消息
 */
public class MessageAdapter extends BaseAdapter {

    private Context parentContext;
    private ArrayList dataArr = new ArrayList();

    public MessageAdapter(Context context) {
        this.parentContext = context;
    }

    /**
     * Swaps the list reference only and does not notify, so the caller must call
     * notifyDataSetChanged if the list is already on screen.
     */
    public void updateDataSouce(ArrayList newDataArr) {
        this.dataArr = newDataArr;
    }

    @Override
    public int getCount() {
        return this.dataArr.size();
    }

    @Override
    public Object getItem(int i) {
        return this.dataArr.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PushMessage model = (PushMessage) this.dataArr.get(i);
        LinearLayout cell;
        // Recycled rows are reused with only their two texts reset, so every field a row shows has
        // to be set here.
        if (view != null) {
            cell = (LinearLayout) view;
        } else {
            cell = (LinearLayout) LayoutInflater.from(parentContext).inflate(R.layout.custom_cell_message_item, null);
        }
        TextView type_text = (TextView) cell.findViewById(R.id.type_text);
        TextView content_text = (TextView) cell.findViewById(R.id.content_text);
        type_text.setText(model.typeState);
        content_text.setText(model.messageContext);
        return cell;
    }
}
