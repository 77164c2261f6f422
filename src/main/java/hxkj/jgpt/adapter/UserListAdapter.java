/*
 * Fills a list of User rows with each user's real name; tapping a row passes that user to the
 * registered UserListView.CallBack and then calls back() on the owning UserListView. The list
 * starts empty, so getCount is zero until updateDataSouce supplies data. setCallBack must be
 * called before any row is tapped, since the click handler calls the callback directly.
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
import hxkj.jgpt.customView.UserListView;
import hxkj.jgpt.domain.User;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter {

    private ArrayList dataArr = new ArrayList();
    private Context parentContext;
    private UserListView.CallBack callBack;
    private UserListView userListview = null;

    public UserListAdapter(Context context,UserListView u_view){
        this.parentContext = context;
        this.userListview = u_view;
    }

    public void setCallBack(UserListView.CallBack callBack){
        this.callBack = callBack;
    }

    /**
     * Keeps the caller's list by reference; the adapter never calls notifyDataSetChanged, so the
     * caller must trigger the refresh for new rows to appear.
     */
    public void updateDataSouce(ArrayList newDataArr){
        this.dataArr = newDataArr;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User model = (User)dataArr.get(position);
        LinearLayout cell;
        if (convertView != null) {
            cell = (LinearLayout) convertView;
        } else {
            cell = (LinearLayout) LayoutInflater.from(parentContext).inflate(R.layout.custom_cell_user_item, null);
        }

        cellWithModel(cell, model, position);
        return cell;
    }

    private void cellWithModel(LinearLayout cell, User model, final int index) {
        TextView user_name_text = (TextView) cell.findViewById(R.id.user_name_text);
        user_name_text.setText(model.getRealname());
        // Storing the user as the tag lets the click handler read the row's current item when it
        // fires.
        cell.setTag(model);

        cell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                User user = (User)view.getTag();
                // The selection is reported first, and only then is the list view told to go back.
                callBack.selectItem(user);
                userListview.back();
            }
        });
    }
}
