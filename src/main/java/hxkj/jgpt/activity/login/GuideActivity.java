/*
 * Shows the guide screens: inflates the layout, logs entry, and hands the ViewPager a GuideAdapter
 * built with this activity, so paging is driven by that adapter.
 */
package hxkj.jgpt.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import hxkj.jgpt.R;
import hxkj.jgpt.adapter.GuideAdapter;
import hxkj.jgpt.util.LogUtil;

public class GuideActivity extends Activity {
	
	private ViewPager view_pager;
	private GuideAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		LogUtil.i("进入引导页");
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		adapter = new GuideAdapter(this);
		view_pager.setAdapter(adapter);
	}
}
