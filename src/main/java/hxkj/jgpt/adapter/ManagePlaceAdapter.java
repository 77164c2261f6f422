/*
 * Lists the user's venues as review cards: name, full address, operating time, a colored review
 * status and up to four photos. getView reuses or inflates a row and cellWithModel rebinds each
 * part of it. Tapping a photo passes the drawable it shows to ManagePlaceActivity.showImage, and
 * tapping the row passes the record to gotoReviewDetail, so the hosting context must be a
 * ManagePlaceActivity.
 */
package hxkj.jgpt.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.mine.ManagePlaceActivity;
import hxkj.jgpt.domain.GameRoomInfo;
import hxkj.jgpt.util.ColorUtil;
import hxkj.jgpt.util.ImageUtil;

import java.util.ArrayList;

/**
 * @ClassName: ManagePlaceAdapter
 * @Description: 场所管理
 */

public class ManagePlaceAdapter extends BaseAdapter {

    private Context parentContext;
    private ArrayList dataArr = new ArrayList();

    /**
     * Keeps the caller's list by reference; both the constructor and updataDataSource only swap
     * the reference, so the caller must call notifyDataSetChanged to redraw.
     */
    public ManagePlaceAdapter(Context context, ArrayList data_Arr) {
        this.parentContext = context;
        this.dataArr = data_Arr;
    }

    public void updataDataSource(ArrayList dataSource){
        dataArr = dataSource;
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
        GameRoomInfo model = (GameRoomInfo) dataArr.get(i);
        LinearLayout cell = null;

        if (view != null) {
            cell = (LinearLayout) view;
        } else {
            //加载卡片内容
            cell = (LinearLayout) LayoutInflater.from(parentContext).inflate(R.layout.custom_cell_merchant_review_item, null);
        }
        cellWithModel(cell, model, i);
        return cell;
    }

    private void cellWithModel(LinearLayout cell, GameRoomInfo model, int i) {
        TextView name_text = (TextView) cell.findViewById(R.id.name_text);
        TextView address_text = (TextView) cell.findViewById(R.id.address_text);
        TextView operate_time_text = (TextView) cell.findViewById(R.id.operate_time_text);
        TextView state_text = (TextView) cell.findViewById(R.id.state_text);
        final ImageView img_one = (ImageView) cell.findViewById(R.id.img_one);
        final ImageView img_two = (ImageView) cell.findViewById(R.id.img_two);
        final ImageView img_three = (ImageView) cell.findViewById(R.id.img_three);
        final ImageView img_four = (ImageView) cell.findViewById(R.id.img_four);

        // Each slot is first reset to the placeholder so a recycled row does not show the previous
        // venue's photos while new ones load.
        img_one.setImageDrawable(parentContext.getResources().getDrawable(R.mipmap.paizhao));
        img_two.setImageDrawable(parentContext.getResources().getDrawable(R.mipmap.paizhao));
        img_three.setImageDrawable(parentContext.getResources().getDrawable(R.mipmap.paizhao));
        img_four.setImageDrawable(parentContext.getResources().getDrawable(R.mipmap.paizhao));

        name_text.setText(model.getName());
        address_text.setText(model.getAddress() + model.getAddress_detail());
        operate_time_text.setText(model.getOperate_time());

        // review 0 is pending, 1 passed, 2 rejected; any other value leaves the status text and
        // color from whatever this view showed before.
        if(model.getReview()==0){
            state_text.setText("待审核");
            // Colors go through ColorUtil: the hex string is turned into an RGB string and then
            // into a color value for setTextColor.
            state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#FEA838")));
        }
        else if(model.getReview()==1){
            state_text.setText("已通过");
            state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#00469C")));
        }
        else if(model.getReview()==2){
            state_text.setText("未通过");
            state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#FF3838")));
        }

        // An empty path hides the slot with INVISIBLE, which keeps its space in the layout rather
        // than collapsing it as GONE would.
        if (model.getImg_one().length() > 0) {
            img_one.setVisibility(View.VISIBLE);
            ImageUtil.loadImg(parentContext, model.getImg_one(), img_one, false);
        }else{
            img_one.setVisibility(View.INVISIBLE);
        }
        if (model.getImg_two().length() > 0) {
            img_two.setVisibility(View.VISIBLE);
            ImageUtil.loadImg(parentContext, model.getImg_two(), img_two, false);
        }else{
            img_two.setVisibility(View.INVISIBLE);
        }
        if (model.getImg_three().length() > 0) {
            img_three.setVisibility(View.VISIBLE);
            ImageUtil.loadImg(parentContext, model.getImg_three(), img_three, false);
        }else{
            img_three.setVisibility(View.INVISIBLE);
        }
        if (model.getImg_four().length() > 0) {
            img_four.setVisibility(View.VISIBLE);
            ImageUtil.loadImg(parentContext, model.getImg_four(), img_four, false);
        }else{
            img_four.setVisibility(View.INVISIBLE);
        }

        //图片点击可放大显示
        img_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImage(img_one.getDrawable());
            }
        });
        img_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImage(img_two.getDrawable());
            }
        });
        img_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImage(img_three.getDrawable());
            }
        });
        img_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImage(img_four.getDrawable());
            }
        });

        //设置点击事件
        cell.setTag(i);
        // The tag holds the position, so the handler looks the record up in the current list when
        // tapped.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = (int) v.getTag();
                GameRoomInfo tmpModel = (GameRoomInfo) dataArr.get(position);
                ManagePlaceActivity ac = (ManagePlaceActivity) parentContext;
                ac.gotoReviewDetail(tmpModel);
            }
        });
    }

    /**
     * Forwards to the hosting activity; throws ClassCastException if the adapter was built with
     * another context.
     */
    private void showImage(Drawable drawable){
        ManagePlaceActivity ac = (ManagePlaceActivity) parentContext;
        ac.showImage(drawable);
    }

}
