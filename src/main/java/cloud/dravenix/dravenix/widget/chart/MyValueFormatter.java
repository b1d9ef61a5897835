package cloud.dravenix.dravenix.widget.chart;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

/**
 * Y-axis labels of the history charts: the value with one decimal, followed by the suffix.
 */
public class MyValueFormatter extends ValueFormatter {

    /**
     * Groups thousands and keeps exactly one decimal: 1234.56 gives "1,234.6" in an English
     * locale.
     */
    private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");
    private final String suffix;

    public MyValueFormatter(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value) + suffix;
    }
}
