/*
 * Draws one horizontal row of a bar chart across the view: the area name at the left, a stacked
 * bar in the middle and the area's total at the right. Bar lengths are scaled against a maxTotal
 * passed in for every row, so rows given the same maxTotal can be compared. Each setDataSource
 * call replaces all values and triggers a redraw.
 */
package hxkj.jgpt.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import hxkj.jgpt.R;

/**
 * 一个地区的柱状统计：左边地区名，中间按 在线、故障、离线 顺序堆叠的横条（长度按该地区总数与
 * 最大总数的比例），右边为该地区设备总数
 */
public class ColumnarStatisticsView extends View {
    private String areaName = "";
    /**
     * Must be above zero for any bar to be drawn; with zero the row shows only the name and the
     * total.
     */
    private float maxTotal = 0;
    private int zx = 0;
    private int gz = 0;
    private int lx = 0;

    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;

    public ColumnarStatisticsView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
    }

    /**
     * @param areaName 地区名
     * @param maxTotal 所有地区中最大的设备总数，最长的横条对应它
     * @param zx 在线数
     * @param gz 故障数
     * @param lx 离线数
     */
    public void setDataSource(String areaName, float maxTotal, int zx, int gz, int lx) {
        this.areaName = areaName;
        this.maxTotal = maxTotal;
        this.zx = zx;
        this.gz = gz;
        this.lx = lx;
        // Lets accessibility services read the counts, which the bar otherwise shows only as
        // coloured lengths.
        setContentDescription(areaName + " 在线" + zx + " 故障" + gz + " 离线" + lx);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fixed 70dp column for the name and 40dp column for the count; the bar gets the width in
        // between.
        float nameWidth = 70 * density;
        float countWidth = 40 * density;
        float barHeight = getHeight() * 0.5f;
        float barTop = (getHeight() - barHeight) / 2;
        // Baseline that centres the text vertically. Ascent is negative, so subtracting half of
        // ascent plus descent moves the baseline below the centre line.
        float textY = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;

        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(areaName, 0, textY, textPaint);

        float barMax = getWidth() - nameWidth - countWidth;
        int total = zx + gz + lx;
        float x = nameWidth;
        if (maxTotal > 0 && barMax > 0) {
            // Each segment starts where the previous one ended. For barMax 200 px, maxTotal 50 and
            // counts 20, 5 and 5, the segments are 80, 20 and 20 px, so the bar ends 120 px after
            // the name column.
            x = drawSegment(canvas, x, barTop, barHeight, barMax * zx / maxTotal, R.color.statistics_zx);
            x = drawSegment(canvas, x, barTop, barHeight, barMax * gz / maxTotal, R.color.statistics_gz);
            x = drawSegment(canvas, x, barTop, barHeight, barMax * lx / maxTotal, R.color.statistics_lx);
        }
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(String.valueOf(total), getWidth(), textY, textPaint);
    }

    /**
     * Returns the segment's right edge for the next call; a count of zero gives zero width and
     * draws nothing visible.
     */
    private float drawSegment(Canvas canvas, float x, float top, float height, float width, int colorRes) {
        barPaint.setColor(getResources().getColor(colorRes));
        canvas.drawRect(x, top, x + width, top + height, barPaint);
        return x + width;
    }
}
