/*
 * Draws a ring gauge in a square centred in the view: a faint full arc as the track, the same arc
 * swept in proportion to progress on top of it, and two centred lines of text. Each setter stores
 * a value and calls invalidate, so onDraw reads all state fresh on every pass. Sizes default to dp
 * values that the constructor converts with the screen density.
 */
package hxkj.jgpt.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆弧进度条：底部开口 90 度的圆弧，弧内两行文字，第一行为百分比，第二行为说明（在线率）
 */
public class ArcProgressBar extends View {
    /** 圆弧起始角度（从 3 点钟方向顺时针）与总角度 */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    /** 进度 0-100 */
    private float progress = 0;
    private int progressColor = Color.rgb(0, 210, 255);
    private int arcBgColor = Color.argb(50, 255, 255, 255);
    /**
     * Both sizes are in px; the constructor sets 36dp and 13dp converted with the screen density.
     */
    private int firstTextSize;
    private int secondTextSize;
    private String secondText = "在线率";

    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF arcRect = new RectF();

    public ArcProgressBar(Context context) {
        this(context, null);
    }

    /**
     * Layout inflation uses this two-argument form; the one-argument constructor delegates here
     * with no attributes.
     */
    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        firstTextSize = (int) (36 * density);
        secondTextSize = (int) (13 * density);
        arcPaint.setStyle(Paint.Style.STROKE);
        // Round caps reach half a stroke width past both ends, so the 90-degree gap looks slightly
        // narrower than its angle.
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(10 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setArcBgColor(int arcBgColor) {
        this.arcBgColor = arcBgColor;
        invalidate();
    }

    /** 第一行（百分比）文字大小，单位 px */
    public void setFirstTextSize(int firstTextSize) {
        this.firstTextSize = firstTextSize;
        invalidate();
    }

    /** 第二行（说明）文字大小，单位 px */
    public void setSecondTextSize(int secondTextSize) {
        this.secondTextSize = secondTextSize;
        invalidate();
    }

    /** 设置进度，超出 0-100 的值按 0 或 100 显示 */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = arcPaint.getStrokeWidth();
        // The stroke is drawn centred on the rect edge, so shrinking the square by one stroke
        // width keeps it inside the view. For 200×300 px with a 30 px stroke: size 170, left 15,
        // top 65.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        arcRect.set(left, top, left + size, top + size);

        arcPaint.setColor(arcBgColor);
        // The track is drawn first so the progress arc paints over it. Progress 60 sweeps 270 × 60
        // / 100 = 162 degrees.
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        arcPaint.setColor(progressColor);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * progress / 100, false, arcPaint);

        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        textPaint.setTextSize(firstTextSize);
        canvas.drawText(getFirstText(), centerX, centerY, textPaint);
        textPaint.setTextSize(secondTextSize);
        // The first line's baseline sits on the centre; the second line's baseline is 1.8 times
        // its own text size lower.
        canvas.drawText(secondText, centerX, centerY + secondTextSize * 1.8f, textPaint);
    }

    /** 第一行文字：四舍五入到整数的百分比，例如 "60%" */
    private String getFirstText() {
        // Math.round rounds halves up, so 59.5 shows as "60%".
        return Math.round(progress) + "%";
    }
}
