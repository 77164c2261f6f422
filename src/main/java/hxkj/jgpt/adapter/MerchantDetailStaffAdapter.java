/*
 * Shows a merchant's staff as rows with avatar, real name, job name and phone number. getView
 * reuses or inflates a row and cellWithModel writes these four fields from the HXUser at that
 * position.
 */
package hxkj.jgpt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import hxkj.jgpt.R;
import hxkj.jgpt.domain.HXUser;
import hxkj.jgpt.util.ImageUtil;

import java.util.ArrayList;

/**
 * @ClassName: MerchantDetailStaffAdapter
 * @Description: 商户中心详情页 员工
 */
public class MerchantDetailStaffAdapter extends BaseAdapter {

    private Context parentContext;
    private ArrayList dataArr = new ArrayList();

    /**
     * The list starts empty; updateDataSouce swaps in a new list by reference and does not refresh
     * the view, so the caller must call notifyDataSetChanged.
     */
    public MerchantDetailStaffAdapter(Context context) {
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
        // Ids are list positions, not user ids.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Elements must be HXUser objects; any other type fails this cast.
        HXUser model = (HXUser) this.dataArr.get(i);
        LinearLayout cell = null;

        if (view != null) {
            cell = (LinearLayout) view;
        } else {
            //加载卡片内容
            cell = (LinearLayout) LayoutInflater.from(parentContext).inflate(R.layout.custom_cell_merchantdetail_staff_item, null);
        }

        cellWithModel(cell, model,i);

        return cell;
    }

    private void cellWithModel(LinearLayout cell,final HXUser model,int index) {

        CircleImageView user_image = (CircleImageView) cell.findViewById(R.id.user_image);
        TextView name_text = (TextView) cell.findViewById(R.id.name_text);
        TextView position_text = (TextView) cell.findViewById(R.id.position_text);
        TextView tell_text = (TextView) cell.findViewById(R.id.tell_text);

        ImageUtil.loadImg(parentContext,model.getAvatar(),user_image,true);
        name_text.setText(model.getRealname());
        position_text.setText(model.getJob_name());
        tell_text.setText(model.getMobile());

        //设置点击事件
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
