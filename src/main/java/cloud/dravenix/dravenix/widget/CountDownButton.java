/*
 * Turns a button into a countdown. start creates a TimeCount from total and interval, read from
 * the cdb_total and cdb_interval attributes, which default to 60000 and 1000 ms. Each tick
 * disables the button and shows the count_down text with the whole seconds left, in login colour.
 * When the timer finishes, or stop is called, the button is enabled again with the regain text in
 * login_ colour.
 */
package cloud.dravenix.dravenix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import cloud.dravenix.dravenix.R;

/**
 * <p>描述：倒计时Button</p>
 */
public class CountDownButton extends AppCompatButton {
    private TimeCount time;
    private int total;
    private String psText;
    private int interval;
    private Context context;

    public CountDownButton(Context context) {
        this(context, null);
        // The two-argument constructor has already stored context; with null attrs the styled
        // attributes fall back to the defaults.
        this.context = context;
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CountDownButton);
        total = ta.getInteger(R.styleable.CountDownButton_cdb_total, 60000);
        interval = ta.getInteger(R.styleable.CountDownButton_cdb_interval, 1000);
        // Null when cdb_text is not set.
        psText = ta.getString(R.styleable.CountDownButton_cdb_text);
        ta.recycle();
    }

    public void start() {
        // Each call builds a new timer from the current total and interval, and stop can only
        // cancel the latest one.
        time = new TimeCount(total, interval);
        time.start();
    }

    public void stop() {
        if (time != null) {
            time.cancel();
            // CountDownTimer.cancel does not call onFinish, so it is invoked here to restore the
            // button straight away.
            time.onFinish();
        }
        // The second setText replaces psText at once, so the button ends up showing the regain
        // string.
        setText(psText);
        setText(context.getString(R.string.regain));
        setTextColor(ContextCompat.getColor(context, R.color.login_));
        setEnabled(true);

    }

    public class TimeCount extends CountDownTimer {
        private long countDownInterval;

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
            this.countDownInterval = countDownInterval;
        }

        @Override
        public void onFinish() {
            setText(psText);
            setText(context.getString(R.string.regain));
            setTextColor(ContextCompat.getColor(context, R.color.login_));
            setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            setEnabled(false);
            // Integer division drops the fraction: with a 1000 ms interval and 59980 ms left it
            // shows 59s.
            setText(context.getString(R.string.count_down) + "（" + millisUntilFinished / countDownInterval + "s）");
            setTextColor(ContextCompat.getColor(context, R.color.login));

        }
    }
}
