/*
 * Binds a list of GameRoomInfo records into rows that show name, full address, operating time and
 * up to four photos, and hands a tapped row's record and position to the hosting
 * RegisterTwoActivity for editing. getView reuses or inflates a row and calls cellWithModel, which
 * fills the text, clears and reloads the image slots, and wires the click. The adapter keeps the
 * list it was given by reference, so changes to that list show once the list view is refreshed.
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
import hxkj.jgpt.activity.login.RegisterTwoActivity;
import hxkj.jgpt.domain.GameRoomInfo;
import hxkj.jgpt.util.ImageUtil;

import java.util.ArrayList;

/**
 * @ClassName: GameRoomInfoAdapter
 * @Description: 显示已添加项目信息
 */
public class GameRoomInfoAdapter extends BaseAdapter {

    private Context parentContext;
    /**
     * Raw list expected to hold only GameRoomInfo items; getView and the click handler cast each
     * element, so any other type fails with ClassCastException.
     */
    private ArrayList dataArr = new ArrayList();

    /**
     * The context must be a RegisterTwoActivity for row clicks to work, because the click handler
     * casts it to that type.
     */
    public GameRoomInfoAdapter(Context context, ArrayList data_Arr) {
        this.parentContext = context;
        this.dataArr = data_Arr;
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
        // The row id is just the position, so ids do not follow a record if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GameRoomInfo model = (GameRoomInfo) dataArr.get(i);
        LinearLayout cell = null;

        // A recycled row drops its old images in cellWithModel: a slot is only loaded when the new
        // model has a non-empty path for it.
        if (view != null) {
            cell = (LinearLayout) view;
        } else {
            //加载卡片内容
            cell = (LinearLayout) LayoutInflater.from(parentContext).inflate(R.layout.custom_cell_gameroominfo_item, null);
        }

        cell.setTag(model);
        cellWithModel(cell, model, i);

        return cell;
    }

    private void cellWithModel(LinearLayout cell, GameRoomInfo model, int i) {
        TextView name_text = (TextView) cell.findViewById(R.id.name_text);
        TextView address_text = (TextView) cell.findViewById(R.id.address_text);
        TextView operate_time_text = (TextView) cell.findViewById(R.id.operate_time_text);

        ImageView img_one = (ImageView) cell.findViewById(R.id.img_one);
        ImageView img_two = (ImageView) cell.findViewById(R.id.img_two);
        ImageView img_three = (ImageView) cell.findViewById(R.id.img_three);
        ImageView img_four = (ImageView) cell.findViewById(R.id.img_four);

        name_text.setText(model.getName());
        address_text.setText(model.getAddress()+model.getAddress_detail());
        operate_time_text.setText(model.getOperate_time());

        for (ImageView img : new ImageView[]{img_one, img_two, img_three, img_four}) {
            // Cancelling first keeps a slow load started for this row's earlier model from landing
            // in the view after the new images are set.
            Picasso.with(parentContext).cancelRequest(img);
            img.setImageDrawable(null);
        }
        // Example: a record with paths only in the first two slots loads those two and leaves
        // slots three and four empty.
        if(model.getImg_one().length()>0){
            ImageUtil.loadImg(parentContext, model.getImg_one(), img_one, false);
        }
        if(model.getImg_two().length()>0){
            ImageUtil.loadImg(parentContext, model.getImg_two(), img_two, false);
        }
        if(model.getImg_three().length()>0){
            ImageUtil.loadImg(parentContext, model.getImg_three(), img_three, false);
        }
        if(model.getImg_four().length()>0){
            ImageUtil.loadImg(parentContext, model.getImg_four(), img_four, false);
        }

        //设置点击事件
        cell.setTag(i);
        // The tag holds the position set just above, so the handler looks the record up in the
        // current list at tap time instead of keeping the model it was bound with.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                GameRoomInfo tmpModel = (GameRoomInfo) dataArr.get(position);
                // Throws ClassCastException if the adapter was built with any other context.
                RegisterTwoActivity ac = (RegisterTwoActivity) parentContext;
                ac.gotoGameInfoEdit(tmpModel,position);
            }
        });
    }
}
