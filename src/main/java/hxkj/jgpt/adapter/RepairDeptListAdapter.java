/*
 * Renders a list of RepairDept records as an expandable tree inside a MultilevelMenuView. getView
 * binds one top-level row per list entry, and loadChildren recursively inflates a nested row for
 * every descendant into that row's children_view. Tapping the +/- button flips the model's open
 * flag and shows or hides the nested rows. Tapping a row's info area passes its RepairDept to the
 * callback and then calls back() on the menu view. Expansion state is stored on the models, so it
 * survives scrolling and rebinding.
 */
package hxkj.jgpt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.customView.MultilevelMenuView;
import hxkj.jgpt.domain.RepairDept;

import java.util.ArrayList;

public class RepairDeptListAdapter extends BaseAdapter {
	
	private Context parentContext;
	private MultilevelMenuView multilevelMenuView;
	private MultilevelMenuView.CallBack callBack;
	/**
	 * Holds RepairDept objects, which getView casts each entry to. updateDataSouce swaps in the
	 * caller's list by reference, so the caller has to call notifyDataSetChanged for the list to
	 * redraw.
	 */
	private ArrayList dataArr		=new ArrayList();
	
	
	public RepairDeptListAdapter(Context context ,MultilevelMenuView m_view){
		parentContext=context;
		multilevelMenuView=m_view;
	}
	
	public void setCallBack(MultilevelMenuView.CallBack callBack){
		this.callBack=callBack;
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
		RepairDept model=(RepairDept)this.dataArr.get(i);
		LinearLayout cell;
		if(view!=null){
			cell=(LinearLayout)view;
		}else{
			cell=(LinearLayout)LayoutInflater.from(parentContext).inflate(R.layout.custom_cell_repair_dept_item, null);
		}
		cell.setTag(model);
		cellWithModel(cell,model,i);
		return cell;
	}
	
	@SuppressWarnings("deprecation")
	private void cellWithModel(LinearLayout cell, final RepairDept model,int index){
		
		TextView dept_name_text=(TextView) cell.findViewById(R.id.dept_name_text);
		dept_name_text.setText(model.getName());

		final LinearLayout children_view=(LinearLayout) cell.findViewById(R.id.children_view);
		// A recycled cell still carries the previous department's nested rows; clearing them first
		// stops subtrees from piling up across rebinds.
		children_view.removeAllViews();
		
		Button open_bt = (Button) cell.findViewById(R.id.open_bt);
		open_bt.setTag(model);
		open_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Button bt=(Button)view;
				openSubMenu(bt);
			}
		});
		
		// Starting at margin 0 gives direct children a 40 px inset inside this row.
		loadChildren(children_view,model.getChildren(),0);
		final LinearLayout dept_info_view=(LinearLayout) cell.findViewById(R.id.dept_info_view);
		dept_info_view.setTag(model);
		dept_info_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectDept(view.getTag());
			}
		});
		
		if(model.isOpen()){
			open_bt.setText("-");
			children_view.setVisibility(View.VISIBLE);
		}else{
			open_bt.setText("+");
			children_view.setVisibility(View.GONE);
		}
		
		// Leaf departments hide the button with INVISIBLE rather than GONE, so it still takes
		// space and names line up with rows that can expand.
		if(model.getChildren().size()>0){
			open_bt.setVisibility(View.VISIBLE);
		}else{
			open_bt.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * setCallBack must have been called before any row is tapped, because callBack is used here
	 * without a check.
	 */
	private void selectDept(Object obj){
		callBack.selectItem(obj);
		multilevelMenuView.back();
	}
	
	/**
	 * Rebuilds the whole subtree on every bind with fresh inflations, recursing once per level.
	 * Its cost therefore grows with the total number of descendants, not just the visible ones.
	 */
	private void loadChildren(LinearLayout parentView,ArrayList<RepairDept> arrData,int leftMargin){
		for(int i=0;i<arrData.size();i++){
			final RepairDept childrenModel=arrData.get(i);
			LinearLayout sub_view=(LinearLayout)LayoutInflater.from(parentContext).inflate(R.layout.custom_cell_repair_dept_item, null);
			
			TextView sub_dept_name_text=(TextView) sub_view.findViewById(R.id.dept_name_text);
			sub_dept_name_text.setText(childrenModel.getName());
			
			Button open_bt = (Button) sub_view.findViewById(R.id.open_bt);
			open_bt.setTag(childrenModel);
			open_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Button bt=(Button)view;
					openSubMenu(bt);
				}
			});
			
			LinearLayout children_view=(LinearLayout) sub_view.findViewById(R.id.children_view);
			children_view.removeAllViews();
			loadChildren(children_view,childrenModel.getChildren(),leftMargin+40);
			
			final LinearLayout dept_info_view=(LinearLayout) sub_view.findViewById(R.id.dept_info_view);
			dept_info_view.setTag(childrenModel);
			dept_info_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectDept(view.getTag());
				}
			});
			
			if(childrenModel.isOpen()){
				open_bt.setText("-");
				children_view.setVisibility(View.VISIBLE);
			}else{
				open_bt.setText("+");
				children_view.setVisibility(View.GONE);
			}
			
			if(childrenModel.getChildren().size()>0){
				open_bt.setVisibility(View.VISIBLE);
			}else{
				open_bt.setVisibility(View.INVISIBLE);
			}
			
			LinearLayout.LayoutParams ls=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The margin is relative to the parent's children_view, which is itself inset, so
			// offsets stack: a child gets 40, a grandchild 80 inside it, which puts it 120 from
			// the top row's edge.
			ls.leftMargin=leftMargin+40;
			parentView.addView(sub_view,ls);
		}
	}
	
	
	/**
	 * Relies on the button sitting exactly three parent levels below the row's root in
	 * custom_cell_repair_dept_item; changing that layout nesting breaks the cast or reaches the
	 * wrong view.
	 */
	private void openSubMenu(Button bt){
		LinearLayout content_view=(LinearLayout)bt.getParent().getParent().getParent();
		LinearLayout info_view   =(LinearLayout)content_view.findViewById(R.id.content_view);
		LinearLayout sub_view    =(LinearLayout)info_view.findViewById(R.id.children_view);
		RepairDept model =(RepairDept)bt.getTag();
		// Updates the model and this row's views directly, without notifying the adapter, so only
		// the tapped row changes; later binds read the flag back from the model.
		if(!model.isOpen()){
			model.setOpen(true);
			bt.setText("-");
			sub_view.setVisibility(View.VISIBLE);
		}else{
			model.setOpen(false);
			bt.setText("+");
			sub_view.setVisibility(View.GONE);
		}
	}
}
