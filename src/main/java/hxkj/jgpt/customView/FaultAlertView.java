/*
 * Keeps one inflated overlay view and attaches it full-size to a caller's root layout to show a
 * WorkList fault. The constructor wires both the close button and the overlay background to detach
 * the overlay from its current parent. showAlertWithModel refreshes the four texts and attaches
 * the overlay only when it is not already attached, so a closed overlay can be shown again by a
 * later call.
 */
package hxkj.jgpt.customView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.domain.WorkList;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工单提醒：盖在界面根视图上的一层，显示一个工单的设备、路口、故障时间和描述，点"知道了"或背景关闭。
 */
public class FaultAlertView {
    private RelativeLayout alertView;
    private TextView dev_name_text;
    private TextView crossing_name_text;
    private TextView fault_time_text;
    private TextView memo_text;

    public FaultAlertView(Context context) {
        alertView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.custom_fault_alert_view, null);
        dev_name_text = (TextView) alertView.findViewById(R.id.alert_dev_name_text);
        crossing_name_text = (TextView) alertView.findViewById(R.id.alert_crossing_name_text);
        fault_time_text = (TextView) alertView.findViewById(R.id.alert_fault_time_text);
        memo_text = (TextView) alertView.findViewById(R.id.alert_memo_text);
        Button close_bt = (Button) alertView.findViewById(R.id.alert_close_bt);
        // A click on the background also closes the overlay, since the overlay fills the root and
        // receives the tap.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) alertView.getParent();
                if (parent != null) {
                    parent.removeView(alertView);
                }
            }
        };
        close_bt.setOnClickListener(close);
        alertView.setOnClickListener(close);
    }

    /**
     * 在 rootView 上显示 model 的提醒；已显示时换成新工单的内容
     */
    public void showAlertWithModel(RelativeLayout rootView, WorkList model) {
        dev_name_text.setText(model.getDev_name());
        crossing_name_text.setText(model.getCrossing_name());
        // getFault_time is passed to Date as milliseconds since the epoch and shown to the minute
        // in the device's time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        fault_time_text.setText(sdf.format(new Date(model.getFault_time())));
        memo_text.setText(model.getMemo());
        // When the overlay is already attached, only the texts change, and it stays in the root it
        // was first added to even if a different rootView is passed.
        if (alertView.getParent() == null) {
            rootView.addView(alertView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
