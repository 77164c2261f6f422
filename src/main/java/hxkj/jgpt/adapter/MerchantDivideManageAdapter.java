/*
 * Lists venues with a selection icon, main photo, name, address and detail address, and lets the
 * user tick or untick each one. The selected flag lives on each GameRoomInfo, so cellWithModel can
 * redraw the icon correctly when a row is recycled, and a tap flips that flag, swaps the icon and
 * reports the venue and its new state to MerchantDivideManageActivity.selectGameRoom.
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
import hxkj.jgpt.activity.mine.MerchantDivideManageActivity;
import hxkj.jgpt.domain.GameRoomInfo;
import hxkj.jgpt.util.ImageUtil;

import java.util.ArrayList;

/**
 * @ClassName: MerchantDivideManageAdapter
 * @Description: 场所管理
 */
public class MerchantDivideManageAdapter extends BaseAdapter {

    private Context parentContext;
    private ArrayList dataArr = new ArrayList();

    /**
     * Starts with an empty list until updateDataSouce supplies one; that method swaps the
     * reference without refreshing the view.
     */
    public MerchantDivideManageAdapter(Context context) {
        this.parentContext = context;
    }

    public void updateDataSouce(ArrayList newDataArr){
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

        GameRoomInfo model = (GameRoomInfo) this.dataArr.get(i);
        LinearLayout cell = null;

        if (view != null) {
            cell = (LinearLayout) view;
        } else {
            //加载卡片内容
            cell = (LinearLayout) LayoutInflater.from(parentContext).inflate(R.layout.custom_cell_merchantdividemanage_item, null);
        }
        cellWithModel(cell, model,i);

        return cell;
    }

    private void cellWithModel(LinearLayout cell,GameRoomInfo model,int index) {

        final ImageView select_img = (ImageView) cell.findViewById(R.id.select_img);
        ImageView main_img = (ImageView) cell.findViewById(R.id.main_img);
        TextView title_text = (TextView) cell.findViewById(R.id.title_text);
        TextView address_text = (TextView) cell.findViewById(R.id.address_text);
        TextView detail_address_text = (TextView) cell.findViewById(R.id.detail_address_text);

        // Only the first photo is used as the row's image.
        ImageUtil.loadImg(parentContext,model.getImg_one(),main_img,false);
        title_text.setText(model.getName());
        address_text.setText(model.getAddress());
        detail_address_text.setText(model.getAddress_detail());

        if(!model.isSelect()){
            select_img.setImageDrawable(parentContext.getResources().getDrawable(R.mipmap.no_select));
        }else{
            select_img.setImageDrawable(parentContext.getResources().getDrawable(R.mipmap.select));
        }

        //设置点击事件
        cell.setTag(model);
        // The tag holds the model bound last, so a tap on a recycled row toggles the venue now
        // shown; select_img is taken from this same cell, so the icon changed is the one in the
        // tapped row.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GameRoomInfo gameRoomInfo = (GameRoomInfo) v.getTag();
                MerchantDivideManageActivity ac = (MerchantDivideManageActivity) parentContext;

                // The icon is set directly here instead of through notifyDataSetChanged, and the
                // model flag is changed before the activity is told, so the activity sees the new
                // state. Example: an unticked venue becomes ticked and selectGameRoom receives
                // true.
                if(!gameRoomInfo.isSelect()){
                    select_img.setImageDrawable(parentContext.getResources().getDrawable(R.mipmap.select));
                    gameRoomInfo.setSelect(true);
                    ac.selectGameRoom(gameRoomInfo,true);
                }else{
                    select_img.setImageDrawable(parentContext.getResources().getDrawable(R.mipmap.no_select));
                    gameRoomInfo.setSelect(false);
                    ac.selectGameRoom(gameRoomInfo,false);
                }

            }
        });
    }
}
