/*
 * Binds SearchFault records to result rows showing device, completion time, fault number, a
 * coloured repair status, a level icon and an order-status button. Both the button and the whole
 * row can open SearchFaultDetailActivity with the record under "faultModel". They do this by
 * casting parentContext to SearchHomeActivity, so this adapter only works when constructed with
 * that activity.
 */
package hxkj.jgpt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.search.SearchFaultDetailActivity;
import hxkj.jgpt.activity.search.SearchHomeActivity;
import hxkj.jgpt.domain.SearchFault;
import hxkj.jgpt.util.ColorUtil;

import java.util.ArrayList;

public class SearchFaultListAdapter extends BaseAdapter {

	private Context parentContext;
	private ArrayList dataArr = new ArrayList();

	public SearchFaultListAdapter(Context context) {
		parentContext = context;
	}

	public void updateDataSouce(ArrayList newDataArr) {
		this.dataArr = newDataArr;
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
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		SearchFault model = (SearchFault) this.dataArr.get(i);
		LinearLayout cell;
		if (view != null) {
			cell = (LinearLayout) view;
		} else {
			cell = (LinearLayout) LayoutInflater.from(parentContext).inflate(R.layout.custom_cell_fault_item, null);
		}
		cell.setTag(model);
		View top_line = cell.findViewById(R.id.top_line);
		// Only the first row shows the top divider; recycled cells need the explicit GONE.
		if (i == 0) {
			top_line.setVisibility(View.VISIBLE);
		} else {
			top_line.setVisibility(View.GONE);
		}

		cellWithModel(cell, model, i);
		return cell;
	}

	private void cellWithModel(LinearLayout cell, final SearchFault model, int index) {
		
		TextView dev_name_text = (TextView) cell.findViewById(R.id.dev_name_text);
		dev_name_text.setText(model.getDevName());

		TextView send_order_time_text = (TextView) cell.findViewById(R.id.send_order_time_text);
		send_order_time_text.setText("完成时间: " + model.getRepairTime());

		TextView fault_num_text = (TextView) cell.findViewById(R.id.fault_num_text);
		fault_num_text.setText("故障编号: " + model.getFaultNum());

		TextView state2_text = (TextView) cell.findViewById(R.id.state2_text);
		state2_text.setText(model.getRepairStatus());
		// Colours are given as "r,g,b" strings; a status outside the four matched values keeps the
		// previous colour.
		if(model.getRepairStatus().equals("未维修")){
			state2_text.setTextColor(ColorUtil.colorWithRGBString("232,78,78"));//未维修
		}else if(model.getRepairStatus().equals("维修中")){
			state2_text.setTextColor(ColorUtil.colorWithRGBString("0,130,0"));//维修中
		}else if(model.getRepairStatus().equals("维修成功")){
			state2_text.setTextColor(ColorUtil.colorWithRGBString("0,130,0"));//维修成功
		}else if(model.getRepairStatus().equals("维修失败")){
			state2_text.setTextColor(ColorUtil.colorWithRGBString("232,78,78"));//维修失败
		}

		ImageView level_img = (ImageView) cell.findViewById(R.id.level_img);

		// Levels are strings: "0" to "3" each choose an icon, and anything else leaves the image
		// unchanged. A null level throws NullPointerException in a string switch, so the level
		// must be non-null.
		switch (model.getLevel()) {
			case "0":
				level_img.setImageResource(R.drawable.yiban);
				break;
			case "1":
				level_img.setImageResource(R.drawable.jinj);
				break;
			case "2":
				level_img.setImageResource(R.drawable.yanz);
				break;
			case "3":
				level_img.setImageResource(R.drawable.tebieyanz);
				break;
		}

		Button receive_bt = (Button) cell.findViewById(R.id.receive_bt);
		// Only "0" and "1" set a background; other statuses keep the one from the recycled cell or
		// layout.
		switch (model.getOrderStatus()) {
		case "0":
			receive_bt.setBackgroundResource(R.drawable.weijied);//未接单
			break;
		case "1":
			receive_bt.setBackgroundResource(R.drawable.yijdan);//已接单
			break;
		}
		receive_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button opens the detail for any status other than "0", so a value such as
				// "2" still navigates.
				if(!model.getOrderStatus().equals("0")) {//只有已接单才能跳转到故障详情
					SearchHomeActivity ac = (SearchHomeActivity) parentContext;
					Intent it = new Intent(ac, SearchFaultDetailActivity.class);
					it.putExtra("faultModel", model);
					ac.startActivity(it);
				}
			}
		});
		cell.setTag(model);
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SearchFault faultModel = (SearchFault) view.getTag();
				// The row is stricter than the button and navigates only when the status is
				// exactly "1". So status "2" opens the detail from the button but not from the
				// row.
				if(!faultModel.getOrderStatus().equals("0")) {//只有已接单才能跳转到故障详情
					if (faultModel.getOrderStatus().equals("1")) {
						SearchHomeActivity ac = (SearchHomeActivity) parentContext;
						Intent it = new Intent(ac, SearchFaultDetailActivity.class);
						it.putExtra("faultModel", model);
						ac.startActivity(it);
					}
				}
			}
		});
	}
}
