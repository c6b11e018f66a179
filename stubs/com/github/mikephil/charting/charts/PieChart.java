/*
 * Stand-in for the chart library, which no registry here serves: only the members the app calls.
 * It draws one slice per entry, its sweep the entry's share of the sum of the entries, in the
 * data set's colours in order, with an optional hole, centre text and percent values.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private PieData data;
    private PieEntry[] highlighted;
    private boolean usePercentValues;
    private String description;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private float dragDecelerationFrictionCoef;
    private CharSequence centerText;
    private int centerTextColor;
    private boolean drawHoleEnabled = true;
    private int holeColor;
    private boolean drawEntryLabels = true;
    private int transparentCircleColor;
    private int transparentCircleAlpha;
    private float holeRadius = 50f;
    private float transparentCircleRadius;
    private boolean drawCenterText = true;
    private float rotationAngle;
    private boolean rotationEnabled;
    private boolean highlightPerTapEnabled;
    private int animationMillis;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    /**
     * Settings can be made on the legend, but this stub never draws it, unlike the library, which
     * draws it beside the chart.
     */
    public Legend getLegend() {
        return legend;
    }

    /**
     * Only stored, because onDraw ignores it, while the library draws highlighted slices shifted
     * outwards.
     */
    public void highlightValues(PieEntry[] highlighted) {
        this.highlighted = highlighted;
    }

    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** In dp, kept clear around the pie. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    public void setDragDecelerationFrictionCoef(float dragDecelerationFrictionCoef) {
        this.dragDecelerationFrictionCoef = dragDecelerationFrictionCoef;
    }

    public void setCenterText(CharSequence centerText) {
        this.centerText = centerText;
    }

    public void setCenterTextColor(int centerTextColor) {
        this.centerTextColor = centerTextColor;
    }

    public void setDrawHoleEnabled(boolean drawHoleEnabled) {
        this.drawHoleEnabled = drawHoleEnabled;
    }

    public void setHoleColor(int holeColor) {
        this.holeColor = holeColor;
    }

    /**
     * Ignored: onDraw never draws entry labels, whereas the library draws each entry's label on
     * its slice when this is true.
     */
    public void setDrawEntryLabels(boolean drawEntryLabels) {
        this.drawEntryLabels = drawEntryLabels;
    }

    /**
     * The transparent-circle settings are stored but never drawn here, unlike the library's
     * translucent ring around the hole.
     */
    public void setTransparentCircleColor(int transparentCircleColor) {
        this.transparentCircleColor = transparentCircleColor;
    }

    public void setTransparentCircleAlpha(int transparentCircleAlpha) {
        this.transparentCircleAlpha = transparentCircleAlpha;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float holeRadius) {
        this.holeRadius = holeRadius;
    }

    public void setTransparentCircleRadius(float transparentCircleRadius) {
        this.transparentCircleRadius = transparentCircleRadius;
    }

    public void setDrawCenterText(boolean drawCenterText) {
        this.drawCenterText = drawCenterText;
    }

    /** In degrees, clockwise from three o'clock, where the first slice starts. */
    public void setRotationAngle(float rotationAngle) {
        this.rotationAngle = rotationAngle;
    }

    /**
     * The stub has no touch handling, so neither rotation nor tap highlighting happens, whereas
     * the library supports both.
     */
    public void setRotationEnabled(boolean rotationEnabled) {
        this.rotationEnabled = rotationEnabled;
    }

    public void setHighlightPerTapEnabled(boolean highlightPerTapEnabled) {
        this.highlightPerTapEnabled = highlightPerTapEnabled;
    }

    /** The stand-in draws the final state at once. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        animationMillis = durationMillis;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        List<PieEntry> entries = data.getDataSet().getEntries();
        List<Integer> colors = data.getDataSet().getColors();
        float sum = 0;
        for (PieEntry entry : entries) {
            sum += entry.getValue();
        }
        if (sum <= 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + offsetLeft * density;
        float top = getPaddingTop() + offsetTop * density;
        float right = getWidth() - getPaddingRight() - offsetRight * density;
        float bottom = getHeight() - getPaddingBottom() - offsetBottom * density;
        float radius = Math.min(right - left, bottom - top) / 2;
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float holeRadiusPx = drawHoleEnabled ? radius * holeRadius / 100f : 0;

        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getValue() / sum * 360f;
            if (!colors.isEmpty()) {
                paint.setColor(colors.get(i % colors.size()));
            }
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        if (drawHoleEnabled) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, holeRadiusPx, paint);
        }

        paint.setTextAlign(Paint.Align.CENTER);
        // Values are drawn only when percent values are on, while the library also draws raw
        // values when this is off.
        if (usePercentValues) {
            paint.setColor(data.getValueTextColor());
            paint.setTextSize(data.getValueTextSize() * density);
            float textRadius = (radius + holeRadiusPx) / 2;
            angle = rotationAngle;
            for (PieEntry entry : entries) {
                float sweep = entry.getValue() / sum * 360f;
                double middle = Math.toRadians(angle + sweep / 2);
                canvas.drawText(data.getValueFormatter().getFormattedValue(entry.getValue() / sum * 100f),
                        cx + (float) (textRadius * Math.cos(middle)), cy + (float) (textRadius * Math.sin(middle)), paint);
                angle += sweep;
            }
        }
        if (drawCenterText && centerText != null) {
            paint.setColor(centerTextColor);
            paint.setTextSize(14 * density);
            canvas.drawText(centerText.toString(), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
