/*
 * Shows one of three long texts with chosen phrases in bold: the user agreement, the privacy
 * policy or the FAQ. The actionType intent extra selects which one. initData sets the title and
 * picks the text resource and its keyword resources. getBoldFont then puts a bold span on each
 * keyword it finds in the text and sets the result on the TextView.
 */
package cloud.dravenix.dravenix.activity;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.widget.TextView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.activity.base.BaseComActivity;
import cloud.dravenix.dravenix.widget.TitleAcionBar;

public class PrivateServiceActivity extends BaseComActivity {
    private TitleAcionBar title;
    private String action;
    private TextView tvtext;
    SpannableString msp;
    private String url;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_text);
        title = (TitleAcionBar) $$(R.id.bar_text);
        tvtext = (TextView) $$(R.id.tv_ps_text);
    }

    @Override
    protected void initData() {

        action = getIntent().getStringExtra("actionType");
        // The raw extra is shown as the title first, then replaced with a string resource for each
        // known value.
        title.setTitle(action, "13");
        // actionType is compared with fixed Chinese literals, so the caller must pass exactly
        // these values; any other value leaves only the raw title set above.
        if (action.equals("用户协议")) {
            title.setTitle(getString(R.string.user_policy_), "13");

            String[] keyword = {getString(R.string.agreement1), getString(R.string.agreement2), getString(R.string.agreement3),
                    getString(R.string.agreement4), getString(R.string.agreement5), getString(R.string.agreement6), getString(R.string.agreement7)};

            getBoldFont(tvtext, getString(R.string.dravenix_service), keyword);

        } else if (action.equals("隐私政策")) {
            title.setTitle(getString(R.string.user_privte_), "13");
            String[] keyword = {getString(R.string.policyt1), getString(R.string.policyt2), getString(R.string.policyt3),
                    getString(R.string.policyt4), getString(R.string.policyt5), getString(R.string.policyt6), getString(R.string.policyt7)};
            getBoldFont(tvtext, getString(R.string.dravenix_policy), keyword);
        } else if (action.equals("FAQ")) {
            title.setTitle("FAQ", "13");
            String[] keyword = {getString(R.string.faq1), getString(R.string.faq2), getString(R.string.faq3),
                    getString(R.string.faq4), getString(R.string.faq5), getString(R.string.faq6)};
            getBoldFont(tvtext, getString(R.string.faqstr), keyword);
        }
    }

    /**
     * 加粗字体
     */
    public static void getBoldFont(TextView tv, String str, String[] keyword) {
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        for (int i = 0; i < keyword.length; i++) {
            // A new StyleSpan is made for each keyword because setting the same span object again
            // would move it instead of adding a second bold range.
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            // Only the first occurrence of each keyword is bolded. For example, "Privacy" in
            // "Privacy ... Privacy" bolds characters 0 to 7 only. A keyword that is not in the
            // text gives -1 and is skipped.
            int index = pos(str, keyword[i]);
            if (index < 0) continue;
            builder.setSpan(boldSpan, index, index + keyword[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod makes the TextView handle taps on clickable spans and scroll its
        // text.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(builder);


    }

    /**
     * Thin wrapper over String.indexOf: returns the first index of target, -1 when it is absent,
     * and 0 for an empty target.
     */
    public static int pos(String str, String target) {
        return str.indexOf(target);
    }

}
