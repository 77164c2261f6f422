/*
 * Binds WorkList records to work-order rows and routes taps by order_status. cellWithModel fills
 * the text fields, turns statuses 2–12 into a coloured state label and picks an alert-level icon.
 * The click listener set in getView opens RepairWorkListDetailActivity either editable or
 * view-only, or, for status 12, opens RepairReeditWorkListActivity. updateDataSouce replaces the
 * list by reference and leaves redrawing to the caller.
 */
package hxkj.jgpt.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.repairWorkList.RepairReeditWorkListActivity;
import hxkj.jgpt.activity.repairWorkList.RepairWorkListDetailActivity;
import hxkj.jgpt.domain.WorkList;
import hxkj.jgpt.util.ColorUtil;

import java.util.ArrayList;

public class RepairWorkListAdapter extends BaseAdapter {
	
	private Context parentContext;
	private ArrayList dataArr		=new ArrayList();
	
	
	public RepairWorkListAdapter(Context context){
		parentContext=context;
	}
	
	public void updateDataSouce(ArrayList newDataArr){
		this.dataArr=newDataArr;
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
		final WorkList model=(WorkList)this.dataArr.get(i);
		LinearLayout cell;
		if(view!=null){
			cell=(LinearLayout)view;
		}else{
			cell=(LinearLayout)LayoutInflater.from(parentContext).inflate(R.layout.custom_cell_wait_worklist_item, null);
		}
		
		// The tag is what the click listener later reads, so it has to be set on every bind.
		cell.setTag(model);
		
		cellWithModel(cell,model,i);
		
		// A new listener is attached on every bind and reads the WorkList from the tag when
		// clicked, so recycled cells act on the record they currently show.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WorkList workList=(WorkList)view.getTag();
				// Statuses 2–4 and 6 open the detail screen with isOlnyShow false; 5 and 7–11 open
				// it with true. For example, status 6 passes false and 9 passes true, while a
				// status below 2 or above 12 falls through every branch and the tap does nothing.
				if(workList.getOrder_status()>=2&&workList.getOrder_status()<=4){
					gotoWorklistDetailActivity(workList,false);
				}else if(workList.getOrder_status()==5){
					gotoWorklistDetailActivity(workList,true);
				}else if(workList.getOrder_status()==6){
					gotoWorklistDetailActivity(workList,false);
				}else if(workList.getOrder_status()==7){
					gotoWorklistDetailActivity(workList,true);
				}else if(workList.getOrder_status()==8){
					gotoWorklistDetailActivity(workList,true);
				}else if(workList.getOrder_status()==9){
					gotoWorklistDetailActivity(workList,true);
				}else if(workList.getOrder_status()==10){
					gotoWorklistDetailActivity(workList,true);
				}else if(workList.getOrder_status()==11){
					gotoWorklistDetailActivity(workList,true);
				}else if(workList.getOrder_status()==12){
					// Status 12 goes to the re-edit screen instead, with isReaudit set to false
					// and the record under "model".
					Intent it=new Intent(parentContext, RepairReeditWorkListActivity.class);
					it.putExtra("model",workList);
					it.putExtra("isReaudit",false);
					parentContext.startActivity(it);
				}
			}
		});
		return cell;
	}
	
	
	/**
	 * The extra keys "model" and "isOlnyShow" are how the detail screen receives the record and
	 * the flag, so they must match the keys it reads.
	 */
	private void gotoWorklistDetailActivity(WorkList workList,boolean isOlnyShow){
		Intent it=new Intent(parentContext, RepairWorkListDetailActivity.class);
		it.putExtra("model",workList);
		it.putExtra("isOlnyShow",isOlnyShow);
		parentContext.startActivity(it);
	}
	
	private void cellWithModel(LinearLayout cell,WorkList model,int index){
		
		// Only statuses 2–12 set this label; any other value leaves its text and colour as they
		// were in the recycled cell or layout.
		TextView work_list_state_text=(TextView) cell.findViewById(R.id.work_list_state_text);
		
		TextView dispatch_num_text=(TextView) cell.findViewById(R.id.dispatch_num_text);
		dispatch_num_text.setText("工单编号: "+model.getDispatch_num());
		
		TextView apply_name_text=(TextView) cell.findViewById(R.id.apply_name_text);
		apply_name_text.setText("发起人    : "+model.getApply_name());
		
		TextView approval_name_text=(TextView) cell.findViewById(R.id.approval_name_text);
		approval_name_text.setText("审核人    : "+model.getApproval_name());
		
		TextView dev_name_text=(TextView) cell.findViewById(R.id.dev_name_text);
		dev_name_text.setText("设备名称: "+model.getDev_name());
		
		TextView crossing_name_text=(TextView) cell.findViewById(R.id.crossing_name_text);
		crossing_name_text.setText("设备地点: "+model.getCrossing_name());
		
		TextView memo_text=(TextView) cell.findViewById(R.id.memo_text);
		memo_text.setText("故障描述: "+model.getMemo());
		
		// The status ranges tested here do not overlap, so branch order does not change which
		// label is shown. Red marks 2, 6, 10, 11 and 12; #1382FE marks 3 and 4; #ffd700 marks 5, 7
		// and 8; #228b22 marks 9.
		if(model.getOrder_status()==5){
			work_list_state_text.setText("验收中");
			work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#ffd700")));
		}else if(model.getOrder_status()==6){
			work_list_state_text.setText("验收失败(重新维修)");
			work_list_state_text.setTextColor(Color.RED);
		}else if(model.getOrder_status()==7){
			work_list_state_text.setText("核算中");
			work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#ffd700")));
		}else if(model.getOrder_status()==8){
			work_list_state_text.setText("核算中(核算未通过)");
			work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#ffd700")));
		}else if(model.getOrder_status()>=2&&model.getOrder_status()<=4){
			if(model.getOrder_status()==2){
				work_list_state_text.setText("未接单");
				work_list_state_text.setTextColor(Color.RED);
			}else if(model.getOrder_status()==3){
				work_list_state_text.setText("已接单(未到达)");
				work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#1382FE")));
			}else if(model.getOrder_status()==4){
				work_list_state_text.setText("已接单(已到达)");
				work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#1382FE")));
			}
		}else if(model.getOrder_status()==9){
			work_list_state_text.setText("工单核算完成");
			work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#228b22")));
		}else if(model.getOrder_status()==10){
			work_list_state_text.setText("工单维修失败");
			work_list_state_text.setTextColor(Color.RED);
		}else if(model.getOrder_status()==11){
			work_list_state_text.setText("工单取消");
			work_list_state_text.setTextColor(Color.RED);
		}else if(model.getOrder_status()==12){
			work_list_state_text.setText("维修费用确认");
			work_list_state_text.setTextColor(Color.RED);
		}
		
		ImageView alert_level_img=(ImageView) cell.findViewById(R.id.alert_level_img);
		
		// Alert levels 0–5 each pick one icon; other values keep the previous image.
		switch(model.getAlert_level()){
			case 0:
				alert_level_img.setImageResource(R.drawable.g0);
				break;
			case 1:
				alert_level_img.setImageResource(R.drawable.g1);
				break;
			case 2:
				alert_level_img.setImageResource(R.drawable.g2);
				break;
			case 3:
				alert_level_img.setImageResource(R.drawable.g3);
				break;	
			case 4:
				alert_level_img.setImageResource(R.drawable.g4);
				break;
			case 5:
				alert_level_img.setImageResource(R.drawable.g5);
				break;
			}	
		
	}
}
