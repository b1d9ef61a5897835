/*
 * Shows one bottom-navigation item: it inflates view_ivtv_item into itself with a text and an
 * image. setContextView sets the label, the image resource, and the image size given in dp. The
 * setTvSize overloads change the label's size and, optionally, its colour.
 */
package cloud.dravenix.dravenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.utils.ScreenUtils;
import cloud.dravenix.dravenix.utils.UIUtils;

/**
 * <p>描述：底部导航显示view</p>
 **/
public class ItView extends LinearLayout {
    public TextView tv_text;
    public ImageView iv_img;
    private View actionView;
    private Context context;


    public ItView(Context context) {
        this(context, null);
    }

    public ItView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        actionView = LayoutInflater.from(context).inflate(R.layout.view_ivtv_item, this);
        tv_text = UIUtils.$$(actionView, R.id.it_text);
        iv_img = UIUtils.$$(actionView, R.id.it_img);
    }


    public void setContextView(String text, int imgview, int img_width, int img_height) {
        tv_text.setText(text);
        // The cast requires the image's parent in the layout to be a LinearLayout; the short
        // LayoutParams name resolves to LinearLayout.LayoutParams because this class extends
        // LinearLayout.
        LinearLayout.LayoutParams lp = (LayoutParams) iv_img.getLayoutParams();
        // Width and height are passed in dp and converted to pixels through ScreenUtils.dp2px.
        lp.width = ScreenUtils.dp2px(context, img_width);
        lp.height = ScreenUtils.dp2px(context, img_height);
        // The params are set again so the new size is applied in the next layout pass.
        iv_img.setLayoutParams(lp);
        iv_img.setImageResource(imgview);
    }

    public void setTvSize(float sizeTv) {
        // TextView.setTextSize(float) reads the value in sp units.
        tv_text.setTextSize(sizeTv);
    }

    public void setTvSize(float sizeTv, int colorTv) {
        tv_text.setTextSize(sizeTv);
        // colorTv goes through UIUtils.getColor before use, so it must be a value that method
        // accepts.
        tv_text.setTextColor(UIUtils.getColor(colorTv));

    }

}
