/*
 * Feeds a list view with venue rows that show the venue's first image, its name, a distance label,
 * its address and its operating time. The distance is measured from the position given to the
 * constructor. The caller hands the venue list in through updateDataSouce, and the list view then
 * pulls rows through getCount and getView. Tapping a row reads the venue back from the row's tag
 * and passes it to gotoDetail on the owning activity.
 */
package hxkj.jgpt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.function.MerchantManageListActivity;
import hxkj.jgpt.domain.GameRoomInfo;
import hxkj.jgpt.util.DistanceUtil;
import hxkj.jgpt.util.ImageUtil;

import java.util.ArrayList;

/******************************************************************/
//                          商家管理列表适配器                       //
/******************************************************************/

public class MerchantMangeListAdapter extends BaseAdapter {

    private Context parentContext;    //父级上下文对象
    private ArrayList dataArr = new ArrayList(); //数据数组

    /**
     * Reference point for every row's distance label. It is set only in the constructor, so a new
     * position needs a new adapter.
     */
    private double lat = 0;
    private double lon = 0;

    /******************************************************************/

    public MerchantMangeListAdapter(Context context,double lat , double lon) {
        parentContext = context;
        this.lat = lat;
        this.lon = lon;
    }

    //更新数据源
    public void updateDataSouce(ArrayList newDataArr) {
        // Keeps the caller's list itself, not a copy. The view does not redraw until the caller
        // calls notifyDataSetChanged.
        dataArr = newDataArr;
    }

    @Override
    public int getCount() {
        return dataArr.size();
    }

    @Override
    public Object getItem(int i) {
        return dataArr.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids shift when rows are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        //得到模型数据
        GameRoomInfo model = (GameRoomInfo) dataArr.get(i);

        //复用机制 , 仅加载用户可见的行
        LinearLayout cell = null;
        // A recycled row is cast to LinearLayout, as this adapter inflates it. cellWithModel then
        // rewrites the image and all three texts, so nothing from the previous venue remains.
        if (view != null) {
            cell = (LinearLayout) view;
        } else {
            //将cell的XML文件解析成View
            //参数1:XML文件的id ; 参数2: 子View的父view,一般传null
            cell = (LinearLayout) LayoutInflater.from(
                    parentContext).inflate(
                    R.layout.custom_cell_merchant_manage_list_item, null);
        }

        //cell上呈现数据
        cellWithModel(cell, model, i);

        return cell;
    }

    //cell上呈现数据
    private void cellWithModel(LinearLayout cell, GameRoomInfo model, int index) {

        //用model数据适配cell
        ImageView main_img = (ImageView)cell.findViewById(R.id.main_img);
        TextView title_text = (TextView)cell.findViewById(R.id.title_text);
        TextView address_text = (TextView)cell.findViewById(R.id.address_text);
        TextView detail_address_text = (TextView)cell.findViewById(R.id.detail_address_text);

        ImageUtil.loadImg(parentContext,model.getImg_one(), main_img,
                false);
        title_text.setText(model.getName());

        // Arguments go in as own longitude and own latitude, then the venue's longitude and
        // latitude. descrptionWithDistance turns the raw distance into display text.
        String distance_type = DistanceUtil.descrptionWithDistance(DistanceUtil.getDistance(lon,lat,model.getLon(),model.getLat()));
        // The label is the distance text, a " | " separator, then the address and the detailed
        // address joined with no space between them.
        address_text.setText(distance_type+" | "+model.getAddress()+model.getAddress_detail());

        detail_address_text.setText(model.getOperate_time());

        //给cell打上tag
        cell.setTag(model);
        //给cell加上监听器
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //取出数据
                GameRoomInfo gameRoomInfo = (GameRoomInfo)view.getTag();
                //跳转到详情页
                MerchantManageListActivity ac = (MerchantManageListActivity)parentContext;
                ac.gotoDetail(gameRoomInfo);
            }
        });
    }

}
