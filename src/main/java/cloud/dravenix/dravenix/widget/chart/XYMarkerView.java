/*
 * Chart marker that builds its label in code, as a white TextView on a rounded dark background. On
 * each highlight it writes the entry's y value with two decimals, followed by a unit.
 */
package cloud.dravenix.dravenix.widget.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;

/**
 * Marker over the tapped bar of a history chart: its value with the unit of the chart,
 * typeTag 11 = bandwidth (Mbps), 22 = traffic (MB).
 */
public class XYMarkerView extends MarkerView {

    private final TextView tvContent;
    private final int typeTag;
    private final DecimalFormat format = new DecimalFormat("0.00");

    public XYMarkerView(Context context, int typeTag) {
        super(context);
        this.typeTag = typeTag;

        // 6 dp sets the side padding and the corner radius, and half of it sets the vertical
        // padding.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CC333333"));
        bg.setCornerRadius(pad);

        tvContent = new TextView(context);
        tvContent.setTextColor(Color.WHITE);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvContent.setPadding(pad, pad / 2, pad, pad / 2);
        tvContent.setBackground(bg);
        addView(tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Any typeTag other than 11 gets MB; with tag 11 a value of 3.5 shows as "3.50 Mbps". The
        // text is set before super.refreshContent so the marker is measured around the new text.
        tvContent.setText(format.format(e.getY()) + (typeTag == 11 ? " Mbps" : " MB"));
        super.refreshContent(e, highlight);
    }
}
