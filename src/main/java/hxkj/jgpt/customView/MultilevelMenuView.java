/*
 * Full-screen overlay holding a list of repair units. showRepairList attaches it to the host
 * BaseActivity's content view, and back or a tap on the background removes it. The adapter is
 * created once with this view. Each show gives the adapter the caller's CallBack and a new data
 * list, then refreshes the list. isShow mirrors whether the overlay was last shown or closed.
 */
package hxkj.jgpt.customView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.BaseActivity;
import hxkj.jgpt.adapter.RepairDeptListAdapter;
import hxkj.jgpt.domain.RepairDept;

import java.util.ArrayList;

/**
 * 多级菜单界面 (维修单位树)
 */
public class MultilevelMenuView {
	/** 布局文件 */
	private RelativeLayout rootView;
	/** 父类 context */
	private Context parentContext;
	/** 是否正在显示 */
	private boolean isShow = false;
	/** 维修单位列表 */
	private ListView list_view;
	/** 维修单位数据适配器 */
	private RepairDeptListAdapter adapter;
	public boolean isShow() {
		return isShow;
	}
	public MultilevelMenuView(Context context) {
		this.parentContext = context;
		// 初始化ui
		rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.custom_multilevel_menu_view_worklist, null);

		list_view = (ListView) rootView.findViewById(R.id.list_view);
		adapter = new RepairDeptListAdapter(this.parentContext, MultilevelMenuView.this);
		list_view.setAdapter(adapter);
		list_view.setDividerHeight(0);
		// 点击背景关闭
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}
	/**
	 * 关闭维修单位列表
	 */
	public void back() {
		if(rootView != null){
			ViewGroup v = (ViewGroup)rootView.getParent();
			if(v != null){
				v.removeView(rootView);
			}
		}
		isShow = false;
	}
	/**
	 * 显示维修单位数据
	 *
	 * @param dataArr
	 * @param callBack
	 */
	public void showRepairList(ArrayList<RepairDept> dataArr, CallBack callBack) {
		// Calling back first detaches the overlay if it is still attached. This keeps repeated
		// calls from adding rootView a second time, which addContentView would reject because the
		// view already has a parent.
		back();
		isShow = true;
		RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		// Throws ClassCastException if the context passed to the constructor is not a
		// BaseActivity.
		BaseActivity activity = (BaseActivity) parentContext;
		activity.addContentView(rootView, ls);
		// Each show replaces the previous callback and data; notifyDataSetChanged makes the list
		// redraw with the new rows.
		adapter.setCallBack(callBack);
		adapter.updateDataSouce(dataArr);
		adapter.notifyDataSetChanged();
	}
	/**
	 * The chosen item arrives as Object, so the implementer casts it back to the element type it
	 * supplied in the list.
	 */
	public interface CallBack {
		public void selectItem(Object item);
	}
}
