/*
 * Overlays a full-screen list of users on the hosting activity and closes it when the background
 * is tapped. showUserList attaches the layout, hands the callback and data to the adapter and
 * refreshes it. back detaches the layout and clears isShow, which callers can read through
 * isShow().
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
import hxkj.jgpt.adapter.UserListAdapter;
import hxkj.jgpt.domain.User;

import java.util.ArrayList;

/**
 * 用户列表界面
 */
public class UserListView {
	/** 布局文件 */
	private RelativeLayout rootView;
	/** 父类 context */
	private Context parentContext;
	/** 是否正在显示 */
	private boolean isShow = false;
	/** 用户列表 */
	private ListView list_view;
	/** 用户数据适配器 */
	private UserListAdapter adapter;
	public boolean isShow() {
		return isShow;
	}
	public RelativeLayout getRootView() {
		return rootView;
	}
	public UserListView(Context context) {
		this.parentContext = context;
		// 初始化ui 
		rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.custom_user_list_view, null);
		
		list_view = (ListView) rootView.findViewById(R.id.list_view);
		adapter = new UserListAdapter(this.parentContext, UserListView.this);
		list_view.setAdapter(adapter);
		// A divider height of 0 leaves no gap between rows.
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
	 * 关闭用户列表
	 */
	public void back() {
		// Checking the parent lets back be called when the list is not shown without throwing.
		if(rootView != null){
			ViewGroup v = (ViewGroup)rootView.getParent();
			if(v != null){
				v.removeView(rootView);
			}
		}
		isShow = false;
	}
	/**
	 * 显示用户数据
	 * 
	 * @param dataArr
	 * @param callBack
	 */
	public void showUserList(ArrayList<User> dataArr, CallBack callBack) {
		isShow = true;
		RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		// The context must be a BaseActivity. The layout is added without a parent check, so call
		// back before showing again; Android rejects adding a view that already has a parent.
		BaseActivity activity = (BaseActivity) parentContext;
		activity.addContentView(rootView, ls);
		adapter.setCallBack(callBack);
		adapter.updateDataSouce(dataArr);
		adapter.notifyDataSetChanged();
	}
	public interface CallBack {
		public void selectItem(Object item);
	}
}
