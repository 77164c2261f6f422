/*
 * Converts dp to pixels and measures views before layout so their size is known early.
 */
package hxkj.jgpt.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 布局尺寸工具
 */
public class LayoutUtil {

    /**
     * dp 转 px，四舍五入到整数像素
     */
    public static int dip2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 is 27.5, plus 0.5
        // is 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 测量还未布局的控件，之后 getMeasuredWidth / getMeasuredHeight 即可使用。
     * 没有布局参数时按宽度填满、高度自适应测量；给定了确切高度时按该高度测量。
     */
    public static void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The parent spec 0 is unspecified mode with size zero, so only a positive p.width gives
        // an exact width.
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int heightSpec;
        if (p.height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY);
        } else {
            // WRAP_CONTENT and MATCH_PARENT heights are both negative and land here, letting the
            // view take its natural height.
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthSpec, heightSpec);
    }
}
