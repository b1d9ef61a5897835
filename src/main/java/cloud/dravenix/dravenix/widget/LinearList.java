/*
 * A one-row list item that inflates ll_user_layout into itself and exposes its title, action text,
 * icon, toggle, selector and right-hand view as public fields. Callers pick a row style with an
 * integer code: setContent shows the action string as given, and setPriceContent first passes it
 * through UIUtils.priceFormat. Each code shows or hides child views and fills the title and action
 * texts. Neither method resets what an earlier call changed, so a row reused with different codes
 * keeps the visibility and colours set before.
 */
package cloud.dravenix.dravenix.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.utils.ScreenUtils;
import cloud.dravenix.dravenix.utils.UIUtils;

public class LinearList extends LinearLayout {

    private Context context;
    /**
     * Toggle shown only by code 33, whose checked-state text carries the action string.
     */
    public ToggleButton btn;
    public ImageView icon;
    public TextView title;
    public TextView action;
    /**
     * Hidden by codes 11, 44 and 88, shown and resized by 55, and given a white bordered
     * background by 22.
     */
    public TextView lright;
    private View actionView;
    /**
     * Made visible by code 44; nothing in this class hides it again.
     */
    public ToggleButton select;

    public LinearList(Context context) {
        this(context, null);
    }

    public LinearList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Passing this as root attaches the inflated layout to the row and returns the row itself,
        // so the lookups below search its own children.
        actionView = LayoutInflater.from(context).inflate(R.layout.ll_user_layout, this);
        title = UIUtils.$$(actionView, R.id.lname);
        action = UIUtils.$$(actionView, R.id.laction);
        icon = UIUtils.$$(actionView, R.id.licon);
        btn = UIUtils.$$(actionView, R.id.liuse);
        select = UIUtils.$$(actionView, R.id.lselect);
        lright = UIUtils.$$(actionView, R.id.lright);
    }

    /**
     * Codes other than 0 to 3, 11, 22, 33, 44, 55 and 88 match no case and change nothing. titles
     * always goes to title, and actions goes to action except with codes 1 and 3, which blank it,
     * and 33, which puts it on the toggle instead.
     */
    public void setContent(int type, String titles, String actions) {
        switch (type) {
            case 0:
                icon.setVisibility(GONE);
                title.setText(titles);
                action.setText(actions);
                break;
            case 1:
                icon.setVisibility(VISIBLE);
                title.setText(titles);
                action.setText("");
                break;
            case 2:
                icon.setVisibility(VISIBLE);
                title.setText(titles);
                action.setText(actions);
                break;
            case 3:
                icon.setVisibility(GONE);
                title.setText(titles);
                action.setText("");
                break;
            case 11:
                icon.setVisibility(GONE);
                lright.setVisibility(GONE);
                title.setText(titles);
                action.setText(actions);
                break;
            case 22:
                icon.setVisibility(GONE);
                lright.setBackground(UIUtils.getDrawable(R.drawable.bor_all_white));
                title.setText(titles);
                action.setText(actions);
                break;
            // action is hidden and the toggle shown; with an empty off text the toggle is blank
            // while unchecked and shows actions only when checked.
            case 33:
                icon.setVisibility(GONE);
                action.setVisibility(GONE);
                btn.setVisibility(VISIBLE);
                title.setText(titles);
                btn.setTextOff("");
                btn.setTextOn(actions);
                break;
            case 44:
                lright.setVisibility(GONE);
                icon.setVisibility(GONE);
                select.setVisibility(VISIBLE);
                title.setText(titles);
                action.setText(actions);
                break;
            case 55:
                lright.setVisibility(VISIBLE);
                icon.setVisibility(GONE);
                LayoutParams para;
                // Sizes lright to a 14sp square converted to pixels. The cast works because
                // LayoutParams here resolves to LinearLayout.LayoutParams, so lright's parent must
                // be a LinearLayout.
                para = (LayoutParams) lright.getLayoutParams();
                para.height = ScreenUtils.sp2px(context, 14.0F);
                para.width = ScreenUtils.sp2px(context, 14.0F);
                lright.setLayoutParams(para);
                title.setText(titles);
                action.setText(actions);
                break;
            // Besides the visibility changes, 88 recolours both texts, and those colours stay for
            // every later call.
            case 88:
                lright.setVisibility(GONE);
                icon.setVisibility(GONE);
                title.setText(titles);
                action.setText(actions);
                title.setTextColor(UIUtils.getColor(R.color.color_month));
                action.setTextColor(UIUtils.getColor(R.color.login_));
                break;
        }
    }

    /**
     * Takes the same codes as setContent except 55, which has no case here and does nothing.
     */
    public void setPriceContent(int type, String titles, String actions) {
        // Formatted once before the switch, even for codes 1 and 3 that throw it away, so
        // priceFormat runs on every call.
        SpannableStringBuilder highlightPrice = UIUtils.priceFormat(actions, 12);

        switch (type) {
            case 0:
                icon.setVisibility(GONE);
                title.setText(titles);
                action.setText(highlightPrice);
                break;
            case 1:
                icon.setVisibility(VISIBLE);
                title.setText(titles);
                action.setText("");
                break;
            case 2:
                icon.setVisibility(VISIBLE);
                title.setText(titles);
                action.setText(highlightPrice);
                break;
            case 3:
                icon.setVisibility(GONE);
                title.setText(titles);
                action.setText("");
                break;
            case 11:
                icon.setVisibility(GONE);
                lright.setVisibility(GONE);
                title.setText(titles);
                action.setText(highlightPrice);
                break;
            case 22:
                icon.setVisibility(GONE);
                lright.setBackground(UIUtils.getDrawable(R.drawable.bor_all_white));
                title.setText(titles);
                action.setText(highlightPrice);
                break;
            // The formatted text becomes the toggle's checked label, as in setContent.
            case 33:
                icon.setVisibility(GONE);
                action.setVisibility(GONE);
                btn.setVisibility(VISIBLE);
                title.setText(titles);
                btn.setTextOff("");
                btn.setTextOn(highlightPrice);
                break;
            case 44:
                lright.setVisibility(GONE);
                icon.setVisibility(GONE);
                select.setVisibility(VISIBLE);
                title.setText(titles);
                action.setText(highlightPrice);
                break;
            case 88:
                lright.setVisibility(GONE);
                icon.setVisibility(GONE);
                title.setText(titles);
                action.setText(highlightPrice);
                title.setTextColor(UIUtils.getColor(R.color.color_month));
                action.setTextColor(UIUtils.getColor(R.color.login_));
                break;
        }
    }

}
