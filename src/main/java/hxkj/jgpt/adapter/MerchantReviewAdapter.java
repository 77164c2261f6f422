/*
 * Lists venues with their review outcome: name, address, operating time, a coloured state label
 * and up to four photos. The list is given at construction and can be swapped through
 * updataDataSource. getView reuses or inflates a row, and cellWithModel fills it. Tapping a row
 * looks up the venue by the position stored on the row and hands it to gotoReviewDetail on the
 * owning activity, which must be a MerchantReviewActivity.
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
import hxkj.jgpt.activity.mine.MerchantReviewActivity;
import hxkj.jgpt.domain.GameRoomInfo;
import hxkj.jgpt.util.ColorUtil;
import hxkj.jgpt.util.ImageUtil;

import java.util.ArrayList;

/******************************************************************/
//                      商家审核列表适配器                          //
/******************************************************************/
public class MerchantReviewAdapter extends BaseAdapter {

    private Context parentContext;    //父级上下文对象
    private ArrayList dataArr = new ArrayList(); //数据数组

    /******************************************************************/


    /******************************************************************/

    public MerchantReviewAdapter(Context context,ArrayList data_Arr) {
        parentContext = context;
        // Stores the caller's list by reference. It must not be null, because getCount calls size
        // on it.
        dataArr = data_Arr;
    }

    //更新数据源
    public void updataDataSource(ArrayList list){
        // Swaps the list without notifying the view. The caller must call notifyDataSetChanged for
        // rows to change.
        dataArr = list;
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
        // The position is used as the id, so ids follow list order, not venue identity.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        //得到模型数据
        GameRoomInfo model = (GameRoomInfo) dataArr.get(i);

        //复用机制 , 仅加载用户可见的行
        LinearLayout cell = null;
        if (view != null) {
            cell = (LinearLayout) view;
        } else {
            //将cell的XML文件解析成View
            //参数1:XML文件的id ; 参数2: 子View的父view,一般传null
            cell = (LinearLayout) LayoutInflater.from(
                    parentContext).inflate(
                    R.layout.custom_cell_merchant_review_item, null);
        }

        //cell上呈现数据
        cellWithModel(cell, model,i);

        return cell;
    }

    //cell上呈现数据
    private void cellWithModel(LinearLayout cell, GameRoomInfo model,int i) {

        //用model数据适配cell
        TextView name_text = (TextView)cell.findViewById(R.id.name_text);
        TextView address_text = (TextView)cell.findViewById(R.id.address_text);
        TextView operate_time_text = (TextView)cell.findViewById(R.id.operate_time_text);
        TextView state_text = (TextView)cell.findViewById(R.id.state_text);

        ImageView img_one = (ImageView)cell.findViewById(R.id.img_one);
        ImageView img_two = (ImageView)cell.findViewById(R.id.img_two);
        ImageView img_three = (ImageView)cell.findViewById(R.id.img_three);
        ImageView img_four = (ImageView)cell.findViewById(R.id.img_four);

        // Every photo slot is first reset to the placeholder drawable. This stops a reused row
        // from showing the previous venue's picture before the new image loads.
        img_one.setImageDrawable(parentContext.getResources().getDrawable(R.mipmap.paizhao));
        img_two.setImageDrawable(parentContext.getResources().getDrawable(R.mipmap.paizhao));
        img_three.setImageDrawable(parentContext.getResources().getDrawable(R.mipmap.paizhao));
        img_four.setImageDrawable(parentContext.getResources().getDrawable(R.mipmap.paizhao));

        name_text.setText(model.getName());
        address_text.setText(model.getAddress()+model.getAddress_detail());
        operate_time_text.setText(model.getOperate_time());

        //0:待审核, 1:已通过 ,2:未通过
        if(model.getReview()==0){
            state_text.setText("待审核");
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

        // Each image field must be non-null, since length is called on it. An empty string hides
        // the slot with INVISIBLE, which keeps its space so the remaining photos do not shift.
        if(model.getImg_one().length()>0){
            img_one.setVisibility(View.VISIBLE);
            ImageUtil.loadImg(parentContext,model.getImg_one(), img_one,
                    false);
        }
        else{
            img_one.setVisibility(View.INVISIBLE);
        }

        // Same rule as the first slot: a non-empty path shows the slot and loads the image, and an
        // empty one hides the slot but keeps its space.
        if(model.getImg_two().length()>0){
            img_two.setVisibility(View.VISIBLE);
            ImageUtil.loadImg(parentContext,model.getImg_two(), img_two,
                    false);
        }
        else{
            img_two.setVisibility(View.INVISIBLE);
        }

        if(model.getImg_three().length()>0){
            img_three.setVisibility(View.VISIBLE);
            ImageUtil.loadImg(parentContext,model.getImg_three(), img_three,
                    false);
        }
        else{
            img_three.setVisibility(View.INVISIBLE);
        }

        // The fourth slot follows the same show-or-hide rule as the other three.
        if(model.getImg_four().length()>0){
            img_four.setVisibility(View.VISIBLE);
            ImageUtil.loadImg(parentContext,model.getImg_four(), img_four,
                    false);
        }
        else{
            img_four.setVisibility(View.INVISIBLE);
        }

        //给cell打上tag
        cell.setTag(i);
        //给cell加上监听器
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //模型数据
                int index = (int)view.getTag();
                GameRoomInfo tmpModel = (GameRoomInfo) dataArr.get(index);
                //跳转到审核详情页
                MerchantReviewActivity ac = (MerchantReviewActivity)parentContext;
                ac.gotoReviewDetail(tmpModel);
            }
        });
    }

}
