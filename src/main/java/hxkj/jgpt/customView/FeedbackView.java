/*
 * Inflates an overlay layout once and attaches it to the host activity's content view when shown.
 * A tap on the background, cancel, or a non-empty submission detaches it again. The isShow flag is
 * shared by showAlertWithModel and back: a second show while attached does nothing, and back
 * clears the flag whether or not the view was attached. Submission trims the text and rejects
 * blank input with a toast. Otherwise it closes the overlay and then hands the reason to the host
 * with status 2.
 */
package hxkj.jgpt.customView;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.mine.ReviewDetailActivity;
import hxkj.jgpt.util.ToastUtil;

/**
 * 审核不通过原因输入框：盖在审核详情页上，填写原因后 "提交" 以状态 2 提交审核结果，
 * "取消" 或点背景关闭
 */
public class FeedbackView {
    /** 父类 context，需是 ReviewDetailActivity */
    private Context parentContext;
    private RelativeLayout rootView;
    private EditText feedback_edit;
    private Button cancel_bt;
    private Button commit_bt;
    /** 是否正在显示 */
    private boolean isShow = false;

    public FeedbackView(Context context) {
        this.parentContext = context;
        // Inflated with a null parent, so the layout's root params are ignored; showAlertWithModel
        // supplies full-screen params when attaching.
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.custom_feedback_view, null);
        feedback_edit = (EditText) rootView.findViewById(R.id.feedback_edit);
        cancel_bt = (Button) rootView.findViewById(R.id.cancel_bt);
        commit_bt = (Button) rootView.findViewById(R.id.commit_bt);
        addClickListener();
    }

    private void addClickListener() {
        // 点击背景关闭
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        cancel_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        commit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty: "   " has length 0 after
                // trim and shows the toast instead of submitting.
                String text = feedback_edit.getText().toString().trim();
                if (text.length() == 0) {
                    ToastUtil.showToast(parentContext, "请输入审核不通过的原因");
                } else {
                    // The overlay is removed before the request, so it is already gone while
                    // requestReview runs. The cast throws ClassCastException if the context is not
                    // a ReviewDetailActivity.
                    back();
                    ((ReviewDetailActivity) parentContext).requestReview(2, text);
                }
            }
        });
    }

    /**
     * 显示输入框（已显示时不重复添加），输入内容清空
     */
    public void showAlertWithModel() {
        if (isShow) {
            return;
        }
        isShow = true;
        feedback_edit.setText("");
        // Full-size params make the root cover the whole content area, so taps outside the input
        // controls land on the root and close it through back.
        RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((Activity) parentContext).addContentView(rootView, ls);
    }

    /**
     * 关闭输入框
     */
    private void back() {
        // getParent is null when the view is not attached, for example when back runs twice, so
        // the removal is skipped.
        ViewGroup v = (ViewGroup) rootView.getParent();
        if (v != null) {
            v.removeView(rootView);
        }
        isShow = false;
    }
}
