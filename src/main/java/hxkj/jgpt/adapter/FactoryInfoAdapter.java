/*
 * Shows factories in a list, each row with the company name, the full address and up to four
 * images, and hands a tapped row to RegisterFactoryTwoActivity for editing. The list passed to the
 * constructor is used as is, and parentContext must be that activity because the click handler
 * casts it.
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

import com.squareup.picasso.Picasso;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.login.RegisterFactoryTwoActivity;
import hxkj.jgpt.domain.Factory;
import hxkj.jgpt.util.ImageUtil;

import java.util.ArrayList;

public class FactoryInfoAdapter extends BaseAdapter {

    /**
     * The caller's list itself, set in the constructor; no other method replaces it.
     */
    private ArrayList dataArr = new ArrayList();
    private Context parentContext;

    //构造方法
    public FactoryInfoAdapter(Context context, ArrayList data_Arr) {
        super();
        this.parentContext = context;
        this.dataArr = data_Arr;
    }

    @Override
    public int getCount() {
        return this.dataArr.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dataArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Factory model = (Factory) this.dataArr.get(position);

        LinearLayout cell;
        if (convertView != null) {
            cell = (LinearLayout) convertView;
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(parentContext);
            cell = (LinearLayout) layoutInflater.inflate(R.layout.custom_cell_gameroominfo_item, null);
        }
        // Overwritten with the position in cellWithModel, so the click handler reads an Integer.
        cell.setTag(model); //tag是model
        cellWithModel(cell, model, position); //position 是当前点的是哪一个

        return cell;
    }

    private void cellWithModel(LinearLayout cell, Factory model,final int position) {

        TextView name_text = (TextView) cell.findViewById(R.id.name_text);
        TextView address_text = (TextView) cell.findViewById(R.id.address_text);
        TextView operate_time_text = (TextView) cell.findViewById(R.id.operate_time_text);

        ImageView img_one = (ImageView) cell.findViewById(R.id.img_one);
        ImageView img_two = (ImageView) cell.findViewById(R.id.img_two);
        ImageView img_three = (ImageView) cell.findViewById(R.id.img_three);
        ImageView img_four = (ImageView) cell.findViewById(R.id.img_four);

        name_text.setText(model.getCompany());
        // Joins the two address parts with no separator.
        address_text.setText(model.getCompanyAddr()+model.getAddress_detail());
        // The operating-time line is always hidden in this list.
        operate_time_text.setVisibility(View.GONE);

        // A recycled row first drops the previous factory's images (and their pending loads);
        // images then load only for non-empty paths. Null image fields throw here.
        for (ImageView img : new ImageView[]{img_one, img_two, img_three, img_four}) {
            Picasso.with(parentContext).cancelRequest(img);
            img.setImageDrawable(null);
        }
        // Each image loads only when its path is non-empty; an empty path leaves the slot cleared
        // above.
        if (model.getImg_one().length() >0){
            //存在图片
            ImageUtil.loadImg(parentContext, model.getImg_one(), img_one, false);
        }

        if (model.getImg_two().length() >0){
            //存在图片
            ImageUtil.loadImg(parentContext, model.getImg_two(), img_two, false);
        }

        if (model.getImg_three().length() >0){
            //存在图片
            ImageUtil.loadImg(parentContext, model.getImg_three(), img_three, false);
        }

        if (model.getImg_four().length() >0){
            //存在图片
            ImageUtil.loadImg(parentContext, model.getImg_four(), img_four, false);
        }

        // Replaces the model tag set in getView with the row position, which onClick reads back.
        cell.setTag(position); //tag是位置
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is fetched from dataArr by that position at the time of the click.
                int index = (int)v.getTag();
                Factory tmpModel = (Factory) dataArr.get(index);
                // Throws ClassCastException if the adapter was built with any other context.
                RegisterFactoryTwoActivity ac = (RegisterFactoryTwoActivity) parentContext;
                ac.gotoGameInfoEdit(tmpModel, index);
            }
        });

    }


}
