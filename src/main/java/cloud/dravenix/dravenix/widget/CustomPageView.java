/*
 * Provides a status overlay that inflates view_tips_page into itself and switches between a
 * loading panel and an empty or error panel. The panel is chosen by an integer code passed to
 * showPage. Code 555 starts the spinner. Codes 111 and 112 show a message with one highlighted
 * word, and codes 221 to 225 show a plain message with an image; any other code changes nothing.
 * UIHandler must run before sHandler is used. Its messages carrying 777 hide the given view and
 * stop the spinner, and every other code makes that view visible and passes the code to its
 * showPage.
 */
package cloud.dravenix.dravenix.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.utils.UIUtils;

import com.socks.library.KLog;

/**
 * <p>描述：处理加载网络</p>
 */
public class CustomPageView extends LinearLayout {
    private LinearLayout page_progress;
    private View actionView;
    private LinearLayout pageView;
    private Context context;
    private RelativeLayout page_rl;
    private LinearLayout loadll;
    private LinearLayout emptyll;
    public TextView emptytv;
    public TextView emptytip;
    public ImageView emptyiv;
    public ImageView loadiv;
    public AnimationDrawable animation;
    /**
     * Null until UIHandler creates it; each UIHandler call replaces it.
     */
    public Handler sHandler;
    public TextView loadingTips;
    private RotateAnimation rotateAnimation;

    public CustomPageView(Context context) {
        // Delegates to the two-argument constructor so the layout and child views are set up.
        this(context, null);
    }

    public CustomPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // With a non-null root, inflate attaches the layout to this and returns this, so the
        // lookups below search this view.
        actionView = LayoutInflater.from(context).inflate(R.layout.view_tips_page, this);
        pageView = UIUtils.$$(actionView, R.id.page_view_ll);
        loadll = UIUtils.$$(actionView, R.id.loading_page);
        emptyll = UIUtils.$$(actionView, R.id.empty_layout);
        emptytv = UIUtils.$$(actionView, R.id.empty_tv);
        emptytip = UIUtils.$$(actionView, R.id.empty_tip);
        emptyiv = UIUtils.$$(actionView, R.id.empty_iv);
        loadiv = UIUtils.$$(actionView, R.id.load_iv);
        // The cast requires R.anim.rotating to load as a RotateAnimation, or it throws
        // ClassCastException.
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
        // A linear interpolator keeps the spin at constant speed across repeats.
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    public CustomPageView(Context context, AttributeSet attrs, int defStyle) {
        // Inflates nothing and leaves context and every child view null, so showPage must not be
        // called on an instance built this way.
        super(context, attrs, defStyle);
    }

    public void showPage(int what) {
        SpannableStringBuilder builder = null;
        switch (what) {
            case 111:
                builder = new SpannableStringBuilder(context.getString(R.string.page_net_wrong));
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#FF0DB7F6"));
                // The refresh word must occur in the message, because indexOf returns -1 otherwise
                // and setSpan then throws. If it starts at index 10 and is 2 characters long, the
                // span covers 10 to 12.
                int startIndex = context.getString(R.string.page_net_wrong).indexOf(context.getString(R.string.refresh));
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the word
                // uncoloured.
                builder.setSpan(blueSpan, startIndex, startIndex + context.getString(R.string.refresh).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                showView(R.drawable.ic_error_net, builder);
                break;
            case 112:
                builder = new SpannableStringBuilder(context.getString(R.string.page_ser_wrong));
                ForegroundColorSpan serSpan = new ForegroundColorSpan(Color.parseColor("#FF0DB7F6"));
                int startIndex2 = context.getString(R.string.page_ser_wrong).indexOf(context.getString(R.string.retry));
                builder.setSpan(serSpan, startIndex2, startIndex2 + context.getString(R.string.retry).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                showView(R.drawable.ic_erorr_noknow, builder);
                break;
            case 555:
                // The loading case toggles the panels directly and leaves the empty texts and
                // image unchanged.
                loadll.setVisibility(VISIBLE);
                emptyll.setVisibility(GONE);
                if (rotateAnimation != null && loadiv != null) {
                    loadiv.startAnimation(rotateAnimation);
                }
                break;
            case 225:
                showView(R.drawable.ic_empty_null, context.getString(R.string.no_data));
                break;
            case 224:
                showView(R.drawable.ic_empty_null, context.getString(R.string.no_order));
                break;
            case 223:
                showView(R.drawable.ic_error_empty, context.getString(R.string.no_msg));
                break;
            case 222:
                showView(R.drawable.ic_error_nocard, context.getString(R.string.share_cou));
                break;
            case 221:
                showView(R.drawable.ic_error_empty, context.getString(R.string.share_act_tip));
                break;
            default:
                break;
        }
    }

    /**
     * Plain messages use emptytip and hide emptytv, while the spannable overload does the reverse,
     * so only one text view is visible at a time.
     */
    private void showView(int res, String msg) {
        // Stops the spinner before the loading panel is hidden.
        stopAction();
        loadll.setVisibility(GONE);
        emptyll.setVisibility(VISIBLE);
        emptyiv.setImageResource(res);
        emptytv.setVisibility(GONE);
        emptytip.setVisibility(VISIBLE);
        emptytip.setText(msg);
    }

    private void showView(int res, SpannableStringBuilder msg) {
        stopAction();
        loadll.setVisibility(GONE);
        emptyll.setVisibility(VISIBLE);
        emptyiv.setImageResource(res);
        emptytv.setVisibility(VISIBLE);
        emptytip.setVisibility(GONE);
        // LinkMovementMethod only acts on clickable spans; the span added in showPage changes
        // colour only.
        emptytv.setMovementMethod(LinkMovementMethod.getInstance());
        emptytv.setText(msg);
    }

    private void stopAction() {
        if (rotateAnimation != null && loadiv != null) {
            // clearAnimation stops the rotation started for code 555.
            loadiv.clearAnimation();
        }

    }

    /**
     * 刷新究竟监听
     **/
    public void setReLoadListener(View retry, OnClickListener listener) {
        // retry can be any view in the page, such as emptytv, so tapping the message runs
        // listener.
        retry.setOnClickListener(listener);
    }

    public void UIHandler(final CustomPageView view) {
        // Logs the handler being replaced; it is null on the first call.
        KLog.e("通知的信息handler" + sHandler);
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread, and messages are handled there.
        sHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 777) {
                    view.setVisibility(GONE);
                    // Stops this instance's spinner, which may not be the one in view if a
                    // different CustomPageView was passed.
                    stopAction();
                } else {
                    view.setVisibility(VISIBLE);
                    // The code goes to the passed view's showPage, not to this instance.
                    view.showPage(msg.what);
                }
            }
        };
    }

}
