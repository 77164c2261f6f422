/*
 * Shows a drawable full screen over the current activity and dismisses it with short animations.
 * One inflated overlay is reused: taps on its background or its image call cancel. show attaches
 * the overlay to the activity's content when it has no parent and animates it in. cancel animates
 * it out and detaches it once the fade ends. isShow marks the overlay as open, blocking repeated
 * show calls and driving onBackPressed.
 */
package hxkj.jgpt.customView;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import hxkj.jgpt.R;

public class ShowBigImageView {
    private Context parentContext;
    private RelativeLayout rootView;
    private ImageView image_view;
    /**
     * True from a successful show until cancel; a second show while it is true is ignored.
     */
    private boolean isShow = false;

    public RelativeLayout getRootView() {
        return rootView;
    }

    public ShowBigImageView(Context context) {
        this.parentContext = context;
        //初始化ui
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.custom_show_big_image_view, null);
        image_view = (ImageView) rootView.findViewById(R.id.image_view);
        addClickListener();
    }

    private void addClickListener() {
        //点击背景关闭
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        //点击图片关闭
        image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    //关闭动画 view
    private void cancel() {
        // Cleared before the animation starts, so show can be entered again while the fade-out is
        // still running; show then keeps the overlay, and its own animation replaces the fade-out.
        isShow = false;
        //透明度动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        // The fade-out and the image shrink both last 100 ms, so they finish together.
        alphaAnimation.setDuration(100);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //结束时将自己删除
                ViewGroup vg = (ViewGroup) rootView.getParent();
                vg.removeView(rootView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(alphaAnimation);
        //缩放动画：直接缩小，再消失。
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Pivots at half width and half height keep the shrink centred: the image goes from 100%
        // to 90% of its size, then vanishes with the fade.
        scaleAnimation.setDuration(100);
        image_view.startAnimation(scaleAnimation);
    }

    /**
     * 展示view
     */
    public void show(Drawable drawable) {
        // A null drawable returns without changing state or the screen.
        if (drawable == null) {
            return;
        }
        if (isShow) {
            return;
        }
        isShow = true;
        image_view.setImageDrawable(drawable);
        // The context given to the constructor must be an Activity, or this cast throws
        // ClassCastException.
        Activity ac = (Activity) parentContext;
        RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        //关闭动画还没结束时 view 仍在界面上，不再重复添加
        if (rootView.getParent() == null) {
            ac.addContentView(rootView, ls);
        }
        //设置动画效果
        //透明度动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(100);
        rootView.startAnimation(alphaAnimation);
        //缩放动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The image scales from 0 to full size about its centre in the same 100 ms as the fade-in.
        scaleAnimation.setDuration(100);
        image_view.startAnimation(scaleAnimation);
    }

    //设置是否可点击
    private void setViewEnable(boolean isEnable) {
        rootView.setEnabled(isEnable);
    }

    /**
     * Returns false when the back press was used to close the overlay, and true when nothing was
     * open so the caller can carry on with its own back handling.
     */
    public boolean onBackPressed() {
        if (isShow) {
            cancel();
            return false;
        }
        return true;
    }
}
