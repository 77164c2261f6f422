/*
 * Renders a view tree that is never attached to a window straight into a bitmap. A vertical layout
 * holding a label and a pin image is built, measured with no size limit, laid out at its measured
 * size, then drawn onto an ARGB_8888 canvas. Each call builds a fresh tree and a fresh bitmap.
 */
package hxkj.jgpt.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.domain.GameRoomInfo;

/**
 * 地图上商户的标记图标：上面是商户名称，下面是定位图钉；选中时名称底色和图钉换成选中色
 */
public class MerchantView {

    /**
     * 生成商户标记图标
     * @param selected 是否为选中的标记
     */
    public static Bitmap MerchantView(Context context, GameRoomInfo model, boolean selected) {
        float density = context.getResources().getDisplayMetrics().density;
        // Padding is 4 dp in pixels; on a density-3 screen this is 12 px at the sides and 6 px at
        // the top and bottom.
        int padding = (int) (4 * density);

        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView name_text = new TextView(context);
        name_text.setText(model.getName());
        name_text.setTextSize(12);
        name_text.setTextColor(Color.WHITE);
        name_text.setPadding(padding, padding / 2, padding, padding / 2);
        name_text.setBackgroundColor(selected ? Color.rgb(255, 152, 0) : Color.rgb(0, 70, 156));
        rootView.addView(name_text);

        ImageView marker_img = new ImageView(context);
        marker_img.setImageResource(selected ? R.mipmap.merchant_marker_select : R.mipmap.merchant_marker);
        rootView.addView(marker_img);

        // UNSPECIFIED lets the layout report its natural wrap size, since there is no parent to
        // constrain it.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Clamped to at least 1 because Bitmap.createBitmap throws on a zero width or height.
        int width = Math.max(1, rootView.getMeasuredWidth());
        int height = Math.max(1, rootView.getMeasuredHeight());
        // Layout must run before draw so the children get positions and sizes; without it they
        // would draw at zero size.
        rootView.layout(0, 0, width, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        rootView.draw(new Canvas(bitmap));
        return bitmap;
    }
}
