/*
 * A custom View whose only state is three counts and a selected index. The total, the center text,
 * the arc angles and the hit testing are all recomputed from that state on demand. setDataSource
 * and selectRing replace state, refresh the accessibility description from the center text, and
 * invalidate so onDraw repaints. A touch is accepted on ACTION_DOWN so the matching UP arrives.
 * indexAt then maps the UP point to a segment, using the same clockwise-from-top angles that
 * onDraw uses. The view reports the hit to the host activity instead of changing selectIndex
 * itself, so its highlight changes only through selectRing.
 */
package hxkj.jgpt.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.function.DeviceStatisticsActivity;

/**
 * 设备状态环形图：在线、故障、离线三段（下标 0、1、2），从 12 点钟方向顺时针排列。
 * 点中某一段时交给宿主 DeviceStatisticsActivity.selectRing，选中的段加粗，圆心显示它的名称、数量和占比；
 * 没有选中时圆心显示总数。没有数据时画一整圈底色。
 */
public class RingStatisticsView extends View {
    private static final String[] NAMES = {"在线", "故障", "离线"};
    private static final int[] COLORS = {R.color.statistics_zx, R.color.statistics_gz, R.color.statistics_lx};

    /**
     * Counts kept in the same index order as NAMES and COLORS.
     */
    private float[] values = {0, 0, 0};
    /** 选中的段，-1 表示没有选中 */
    private int selectIndex = -1;

    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF ringRect = new RectF();
    private float density;
    private float ringWidth;

    public RingStatisticsView(Context context) {
        super(context);
        // With all counts zero and nothing selected, this yields the total form with 0.
        setContentDescription(getCenterText());
        density = context.getResources().getDisplayMetrics().density;
        // An 18 dp stroke; on a density-2 screen that is 36 px.
        ringWidth = 18 * density;
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 把环形图铺满放进容器
     */
    public void showAlertWithModel(RelativeLayout contentView) {
        RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.addView(this, ls);
    }

    /**
     * @param zx 在线数
     * @param gz 故障数
     * @param lx 离线数
     */
    public void setDataSource(float zx, float gz, float lx) {
        // A new array replaces the old counts, and a selection made earlier is kept.
        values = new float[]{zx, gz, lx};
        setContentDescription(getCenterText());
        invalidate();
    }

    /**
     * 选中一段（0 在线、1 故障、2 离线）
     */
    public void selectRing(int index) {
        // There is no range check here. An index outside 0 to 2 acts as no selection, because
        // getCenterText rejects it and onDraw never matches it.
        selectIndex = index;
        setContentDescription(getCenterText());
        invalidate();
    }

    private float total() {
        return values[0] + values[1] + values[2];
    }

    /** 圆心文字：选中时为 "名称 数量 占比%"，否则为 "总数 N" */
    private String getCenterText() {
        float total = total();
        if (selectIndex >= 0 && selectIndex < values.length) {
            // Example: counts 6, 3, 1 with index 1 give 3 / 10 * 100 = 30, so the text shows the
            // fault name, 3 and 30%. A total of 0 gives a ratio of 0 instead of dividing. The int
            // casts drop any fraction from the counts.
            int ratio = total > 0 ? Math.round(values[selectIndex] / total * 100) : 0;
            return NAMES[selectIndex] + " " + (int) values[selectIndex] + " " + ratio + "%";
        }
        return "总数 " + (int) total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The diameter is the shorter side minus two stroke widths, leaving room for the stroke,
        // which is centered on the arc. Example: a 400 x 300 view with a 36 px stroke gives size
        // 228, left 86, top 36.
        float size = Math.min(getWidth(), getHeight()) - ringWidth * 2;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        ringRect.set(left, top, left + size, top + size);

        float total = total();
        if (total <= 0) {
            ringPaint.setStrokeWidth(ringWidth);
            ringPaint.setColor(Color.argb(50, 255, 255, 255));
            canvas.drawArc(ringRect, 0, 360, false, ringPaint);
        } else {
            // In Canvas angles -90 is the 12 o'clock position, and angles grow clockwise.
            float start = -90;
            for (int i = 0; i < values.length; i++) {
                // Example: counts 6, 3, 1 give sweeps of 216, 108 and 36. Online then runs from
                // -90 to 126, fault from 126 to 234, and offline from 234 to 270.
                float sweep = 360 * values[i] / total;
                // The selected segment is 1.6 times wider; with a 36 px base it is 57.6 px, which
                // still fits the 36 px margin on either side of the arc line.
                ringPaint.setStrokeWidth(i == selectIndex ? ringWidth * 1.6f : ringWidth);
                ringPaint.setColor(getResources().getColor(COLORS[i]));
                canvas.drawArc(ringRect, start, sweep, false, ringPaint);
                start += sweep;
            }
        }
        textPaint.setTextSize(14 * density);
        // Shifting the baseline by half of descent plus ascent centers the glyphs vertically,
        // because ascent is negative.
        float textY = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(getCenterText(), getWidth() / 2f, textY, textPaint);
    }

    /**
     * 点中环上的某一段时通知宿主页面选中它
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on DOWN is what makes the view receive the matching UP event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = indexAt(event.getX(), event.getY());
            // 宿主须是 DeviceStatisticsActivity
            if (index >= 0) {
                ((DeviceStatisticsActivity) getContext()).selectRing(index);
            }
            return true;
        }
        // MOVE, CANCEL and other actions go to the default handling.
        return super.onTouchEvent(event);
    }

    /**
     * 坐标所在的段，不在环上或没有数据时为 -1
     */
    private int indexAt(float x, float y) {
        float total = total();
        if (total <= 0) {
            return -1;
        }
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        double distance = Math.sqrt(dx * dx + dy * dy);
        // This is the same radius as the drawn arc: half the shorter side minus one stroke width.
        // The accepted band reaches one full stroke width on either side of it. Example: shorter
        // side 300 and stroke 36 give radius 114, so distances from 78 to 150 are accepted.
        float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth;
        if (distance < radius - ringWidth || distance > radius + ringWidth) {
            return -1;
        }
        // 从 12 点钟方向顺时针的角度
        double angle = Math.toDegrees(Math.atan2(dy, dx)) + 90;
        if (angle < 0) {
            angle += 360;
        }
        // Starts at 0 rather than -90 because the angle above is already measured from 12 o'clock.
        // With counts 6, 3, 1 the ranges are 0 to 216, 216 to 324 and 324 to 360, so an angle of
        // 250 hits index 1.
        float start = 0;
        for (int i = 0; i < values.length; i++) {
            float sweep = 360 * values[i] / total;
            if (angle >= start && angle < start + sweep) {
                return i;
            }
            start += sweep;
        }
        return -1;
    }
}
