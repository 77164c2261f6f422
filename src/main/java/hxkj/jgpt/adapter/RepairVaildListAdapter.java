/*
 * Binds CurrentFault records to rows showing device, fault time, location, memo, an alert-level
 * icon and a dispatch badge. Tapping a row opens RepairVaildFaultDetailActivity with the tapped
 * record in the "model" extra. updateDataSouce replaces the list by reference and leaves redrawing
 * to the caller.
 */
package hxkj.jgpt.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.repairWorkList.RepairVaildFaultDetailActivity;
import hxkj.jgpt.domain.CurrentFault;
import hxkj.jgpt.util.ColorUtil;

import java.util.ArrayList;

public class RepairVaildListAdapter extends BaseAdapter {

	private Context parentContext;
	private ArrayList dataArr = new ArrayList();

	public RepairVaildListAdapter(Context context) {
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
		CurrentFault model = (CurrentFault) this.dataArr.get(i);
		LinearLayout cell;
		if (view != null) {
			cell = (LinearLayout) view;
		} else {
			cell = (LinearLayout) LayoutInflater.from(parentContext).inflate(R.layout.custom_cell_repair_vaild_item, null);
		}

		cell.setTag(model);
		View top_line = cell.findViewById(R.id.top_line);

		// Only the first row shows the top divider; the else branch matters because a recycled
		// view may come from row 0.
		if (i == 0) {
			top_line.setVisibility(View.VISIBLE);
		} else {
			top_line.setVisibility(View.GONE);
		}

		cellWithModel(cell, model, i);
		return cell;
	}

	private void cellWithModel(LinearLayout cell, final CurrentFault model, int index) {
		TextView dev_name_text = (TextView) cell.findViewById(R.id.dev_name_text);
		dev_name_text.setText(model.getDevName());

		TextView send_order_time_text = (TextView) cell.findViewById(R.id.send_order_time_text);
		send_order_time_text.setText("故障时间: " + model.getCreate_time());

		TextView fault_num_text = (TextView) cell.findViewById(R.id.fault_num_text);
		fault_num_text.setText("设备地点: " + model.getCrossing_name());

		TextView state2_text = (TextView) cell.findViewById(R.id.state2_text);
		state2_text.setText(model.getMemo());
		ImageView level_img = (ImageView) cell.findViewById(R.id.level_img);

		// Levels outside 0–5 match no case, so the icon stays whatever the recycled cell or layout
		// already had.
		switch (model.getAlert_level()) {
		case 0:
			level_img.setImageResource(R.drawable.g0);
			break;
		case 1:
			level_img.setImageResource(R.drawable.g1);
			break;
		case 2:
			level_img.setImageResource(R.drawable.g2);
			break;
		case 3:
			level_img.setImageResource(R.drawable.g3);
			break;
		case 4:
			level_img.setImageResource(R.drawable.g4);
			break;
		case 5:
			level_img.setImageResource(R.drawable.g5);
			break;
		}

		Button receive_bt = (Button) cell.findViewById(R.id.receive_bt);

		// is_dispatch 0 gives a blue button labelled 派单; any other value, such as 1 or -1, gives a
		// red 已派单 button. The hex colour passes through ColorUtil.rgbWithHexString before
		// colorWithRGBString produces the color int.
		switch (model.getIs_dispatch()) {
		case 0:
			receive_bt.setBackgroundColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#1063B5")));
			receive_bt.setText("派单");
			break;
		default:
			receive_bt.setBackgroundColor(Color.RED);
			receive_bt.setText("已派单");
			break;
		}

		cell.setTag(model);
		// The listener reads the model from the cell's tag at click time, so a recycled cell
		// always opens the record it currently shows.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CurrentFault faultModel = (CurrentFault) view.getTag();

				Intent it = new Intent(parentContext, RepairVaildFaultDetailActivity.class);
				it.putExtra("model", faultModel);
				parentContext.startActivity(it);
			}
		});
	}
}
