/*
 * A toolbar that inflates action_title_bar into itself and exposes its title views, icons and
 * layouts as public fields. Either back icon finishes the hosting Activity and then passes its
 * class-name key to CloseActivityWay.colseSameActivity. setTitle chooses by a string style code
 * which title, back icon and right-side items show, and shadowbar switches between two backgrounds
 * and top paddings.
 */
package cloud.dravenix.dravenix.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.utils.CloseActivityWay;
import cloud.dravenix.dravenix.utils.ScreenUtils;
import cloud.dravenix.dravenix.utils.UIUtils;

/**
 * 这个是用于共享的toolbar
 */

public class TitleAcionBar extends LinearLayout {

    private Context context;
    public LinearLayout raLayout;
    public TextView title;
    public TextView tvsetting;
    public TextView leftTitle;
    public ImageView share;
    public ImageView faq;
    public ImageView back;
    public ImageView iv_back;
    public ImageView menu;
    private View actionView;
    public LinearLayout barll;

    /**
     * The Activity's toString, of the form class name@hash. The part before the @ is passed as the
     * key to colseSameActivity.
     */
    String activityStr;
    public TitleAcionBar(Context context) {
        this(context, null);
    }
    /**
     * The context must be an Activity: both back handlers cast it and call finish().
     */
    public TitleAcionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        actionView = LayoutInflater.from(context).inflate(R.layout.action_title_bar, this);
        title = UIUtils.$$(actionView, R.id.tv_title);
        leftTitle = UIUtils.$$(actionView, R.id.tv_left_title);
        back = UIUtils.$$(actionView, R.id.iv_back);
        iv_back = UIUtils.$$(actionView, R.id.iv_back_);
        barll = UIUtils.$$(actionView,R.id.bar);
        tvsetting = UIUtils.$$(actionView, R.id.menu_edit);
        raLayout = UIUtils.$$(actionView, R.id.ral_bar);
        menu = UIUtils.$$(actionView, R.id.iv_menu);
        share = UIUtils.$$(actionView, R.id.iv_share);
        // Captured once at construction; it must contain an '@', since substring(0, -1) would
        // throw if lastIndexOf finds none.
        activityStr = context+"";
        // back and iv_back share one action because styles 12 to 15 hide back and show iv_back in
        // its place; finish() runs before the key is passed on.
        back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ((Activity)context).finish();
                CloseActivityWay.colseSameActivity(activityStr.substring(0,activityStr.lastIndexOf('@')));
            }
        });
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)context).finish();
                CloseActivityWay.colseSameActivity(activityStr.substring(0,activityStr.lastIndexOf('@')));
            }
        });
    }

    /**
     * false gives a plain white bar with 4 dp top padding; true uses the bar_bottom_line drawable
     * with no top padding. Side padding is 16 dp either way.
     */
    public void shadowbar(boolean shadow){
        if(!shadow){
            barll.setBackground(UIUtils.getDrawable(R.color.white));
            raLayout.setPadding(ScreenUtils.dp2px(context,16),ScreenUtils.dp2px(context,4),ScreenUtils.dp2px(context,16),
                    0);
        }else {
            barll.setBackground(UIUtils.getDrawable(R.drawable.bar_bottom_line));
            raLayout.setPadding(ScreenUtils.dp2px(context,16),0,ScreenUtils.dp2px(context,16),
                    0);
        }
    }

    /**
     * style must not be null. "" or an unknown code keeps the centred title. Views are only shown
     * or hidden here, never reset, so repeated calls add up.
     */
    public void setTitle(String text, String style){
        // The text goes to both the centred and left titles, so whichever the style shows already
        // carries it.
        title.setText(text);
        leftTitle.setText(text);
        if(!style.equals("")){
            if(style.equals("1")){// 显示左侧标题，隐藏中间标题
                leftTitle.setVisibility(View.VISIBLE);
                title.setVisibility(View.GONE);
            }else if(style.equals("10")){//隐藏中间标题
                title.setVisibility(View.GONE);
            }else if(style.equals("11")){//把标题显示在右侧文字中
                tvsetting.setVisibility(View.VISIBLE);
                title.setVisibility(View.GONE);
                tvsetting.setText(text);
            }else if(style.equals("12")){//显示左侧标题、右侧文字和左侧返回图标
                tvsetting.setVisibility(View.VISIBLE);
                leftTitle.setVisibility(View.VISIBLE);
                iv_back.setVisibility(View.VISIBLE);
                back.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
            }else if(style.equals("13")){//显示左侧标题和左侧返回图标
                leftTitle.setVisibility(View.VISIBLE);
                iv_back.setVisibility(View.VISIBLE);
                back.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
            }else if(style.equals("14")){//同时显示右侧菜单
                leftTitle.setVisibility(View.VISIBLE);
                iv_back.setVisibility(View.VISIBLE);
                back.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
                menu.setVisibility(View.VISIBLE);
            }
            else if(style.equals("15")){//同时显示分享按钮
                leftTitle.setVisibility(View.VISIBLE);
                iv_back.setVisibility(View.VISIBLE);
                back.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
                share.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Works on any view passed in, not only this bar's children, and replaces that view's click
     * listener.
     */
    public void setCustomListener(OnClickListener listener, View view){
        view.setOnClickListener(listener);
    }

}
