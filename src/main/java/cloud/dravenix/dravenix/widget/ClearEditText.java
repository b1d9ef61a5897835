/*
 * Shows a clear icon at the end side of the field only while the field has focus and text, and
 * empties the field when a tap ends on that icon. Focus changes and every text edit re-run
 * updateClearIcon, which swaps only the end compound drawable and keeps the other three as they
 * are.
 */
package cloud.dravenix.dravenix.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * <p>带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点击清空文字</p>
 */
public class ClearEditText extends AppCompatEditText {
    private final Drawable clearIcon;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 is the end drawable; one set in the layout is used as the icon, and otherwise a
        // system clear icon is used.
        Drawable icon = getCompoundDrawablesRelative()[2];
        if (icon == null) {
            icon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        }
        // Compound drawables are drawn at their bounds, so the icon is sized to 1.2 times the text
        // size, e.g. 40 px text gives a 48 px square.
        int size = (int) (getTextSize() * 1.2f);
        icon.setBounds(0, 0, size, size);
        clearIcon = icon;
        // clearIcon must be assigned before this call; with no focus yet the icon starts hidden,
        // including one given in the layout.
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
    }

    private void updateClearIcon() {
        Drawable[] d = getCompoundDrawablesRelative();
        boolean show = hasFocus() && length() > 0;
        setCompoundDrawablesRelative(d[0], d[1], show ? clearIcon : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap that ends on the icon (at the end side) clears the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            // The total end padding covers the icon, its drawable padding and the end padding, so
            // the whole strip at that edge counts as the icon.
            int iconWidth = getTotalPaddingEnd();
            boolean onIcon = rtl ? event.getX() <= iconWidth : event.getX() >= getWidth() - iconWidth;
            if (onIcon) {
                // Emptying the text triggers afterTextChanged, which hides the icon; returning
                // true keeps this up event from reaching the field's own handling.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
