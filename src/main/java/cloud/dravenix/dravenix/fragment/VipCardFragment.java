/*
 * Runs the VIP membership store screen. A horizontal pager of tier cards, snapping one page at a
 * time, decides which tier's price plans fill the grid below: position 0 shows member1 and any
 * other position shows member2. onResume reads the user's current membership and preselects the
 * matching tier and the first plan. The buy button compares the chosen tier with the current
 * membership and asks for confirmation before a downgrade or upgrade. doPayment then builds the
 * label, day count and product id from the selected plan and hands them to SpeedUtil.startPay.
 */
package cloud.dravenix.dravenix.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.SpeedUtil;
import cloud.dravenix.dravenix.activity.MainActivity;
import cloud.dravenix.dravenix.adapter.CardAdapter;
import cloud.dravenix.dravenix.adapter.MemberAdapter;
import cloud.dravenix.dravenix.fragment.base.BaseFragment;
import cloud.dravenix.dravenix.jsonbean.UserJson;
import cloud.dravenix.dravenix.utils.UIUtils;
import cloud.dravenix.dravenix.utils.VipUtils;

import java.util.Locale;

public class VipCardFragment extends BaseFragment{
    private RecyclerView recyclerview;
    private LinearLayoutManager layoutManager;
    private GridView gridview;
    private CardAdapter cardAdapter;
    /**
     * 0 selects the golden tier (member1) and 1 the diamond tier (member2); onResume and the
     * scroll listener write it, and the buy handler reads it.
     */
    private int memberSelect;//默认第0项会员vip
    /**
     * Index into cardAdapter's current plan list; onResume resets it to 0 and doPayment reads the
     * plan at this index.
     */
    private int cardSelect;
    private TextView tvus;
    private TextView tvcn;
    private TextView buy;
    private LinearLayout vipbg1;
    private LinearLayout vipbg2;
    private TextView privilege;
    private TextView tvtitle;
    private TextView tvlink;
    private ImageView ivcopy;
    /**
     * The user's current membership id, refreshed in every onResume; an empty value means no
     * membership, and the buy handler relies on it having been read before any tap.
     */
    private String memberid;
    private LinearLayout vip_privi1;
    private LinearLayout vip_privi2;
    private LinearLayout allglod;
    private LinearLayout alldiamond;
    @Override
    protected int setLayoutResourceID() {
        return R.layout.fragment_home_store;
    }

    @Override
    protected void initView() {
        recyclerview = (RecyclerView) $$(R.id.viplevel_list);
        gridview = (GridView) $$(R.id.vip_gridview);
        tvus = (TextView) $$(R.id.tvus);
        tvcn = (TextView) $$(R.id.tvcn);
        buy = (TextView) $$(R.id.vip_open_btn);
        vipbg1 = (LinearLayout) $$(R.id.ad_vip1);
        vipbg2 = (LinearLayout) $$(R.id.ad_vip2);
        tvtitle = (TextView) $$(R.id.vip_tip_title);
        tvlink = (TextView) $$(R.id.tv_all_link);
        ivcopy = (ImageView) $$(R.id.iv_copy);
        vip_privi1 = (LinearLayout) $$(R.id.ll_glod_privileges);
        vip_privi2 = (LinearLayout) $$(R.id.ll_diamond_privileges);
        allglod = (LinearLayout) $$(R.id.allglod);
        alldiamond = (LinearLayout) $$(R.id.alldiamond);
        privilege = (TextView) $$(R.id.tv_privi1);
    }

    @Override
    protected void initData() {
        // A horizontal layout lets the tier cards page sideways, one card per snap.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        MemberAdapter adapter = new MemberAdapter(getActivity(), R.layout.adapter_vip_card);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setAdapter(adapter);
        recyclerview.setOnFlingListener(null);//PagerSnapHelper需要未设置fling监听
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerview);//按页对齐
        cardAdapter = new CardAdapter(getActivity());
        gridview.setAdapter(cardAdapter);

        // The starting currency is USD unless HomeFragment.langChinese is set; the tab styling and
        // the adapter's price mode are always switched together so they stay in step.
        changeTag(!HomeFragment.langChinese);
        cardAdapter.setPriceUsd(!HomeFragment.langChinese);

        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This runs on every scroll tick, so the grid data and backgrounds are rebuilt
                // repeatedly during a fling. The last completely visible item is the page the snap
                // helper settles on; while no card is fully visible, the snap helper's card nearest
                // the centre is taken.
                memberSelect = layoutManager.findLastCompletelyVisibleItemPosition();//position是vip等级
                if(memberSelect == RecyclerView.NO_POSITION) memberSelect = layoutManager.getPosition(snapHelper.findSnapView(layoutManager));
                // Position 0 is the golden tier; the existing comment below explains why every
                // other position maps to diamond.
                if(memberSelect == 0){
                    initCardAdapterData("member1");
                }
                else{
                    // Any snapped position other than 0 is treated as the diamond tier, so the
                    // price grid only ever shows member1 or member2 data.
                    memberSelect = 1;
                    initCardAdapterData("member2");
                }
            }
        });

        gridview.setOnItemClickListener((parent, view, position, id) -> {
            // Ignores taps past the last plan, so cardSelect always indexes a real item for
            // doPayment.
            if(position >= cardAdapter.getCount())return;
            cardSelect = position;
            cardAdapter.setSelect(position);
        });

        // Each currency tab restyles both tabs and makes the grid redraw its prices in that
        // currency.
        tvcn.setOnClickListener(view->{
            changeTag(false);
            cardAdapter.setPriceUsd(false);
        });

        tvus.setOnClickListener(view->{
            changeTag(true);
            cardAdapter.setPriceUsd(true);
        });

        // With no membership, or when the chosen tier matches the current one, this falls straight
        // through to doPayment. Only a tier change opens a dialog: golden chosen over member2
        // warns of a downgrade, and diamond chosen over member1 warns of an upgrade.
        buy.setOnClickListener(view->{
            if(!memberid.isEmpty()){
                if(memberSelect == 0){
                    if(memberid.equals("member2")){
                        SpeedUtil.showYesNoDialog(getActivity(), SpeedUtil.getLangString("会员降级","VIP downgrade"), SpeedUtil.getLangString("继续购买将导致VIP钻石会员降级为VIP黄金会员, 降级规则为:\n\n    1天钻石会员 = 2天黄金会员","Continue payment will cause VIP diamond card downgrade to VIP golden card. The rule is:\n\n    1 day diamond = 2 days golden"), SpeedUtil.getLangString("继续购买","Continue"),SpeedUtil.getLangString("取消","Cancel"), new SpeedUtil.OnCompleteListener() {
                            @Override
                            public void onComplete(boolean bOk) {
                                if(bOk){
                                    doPayment();
                                }
                            }
                        });
                        // Returning here means payment runs only from the dialog callback, after
                        // the user confirms, and never twice.
                        return;
                    }
                }else{
                    if(memberid.equals("member1")){
                        SpeedUtil.showYesNoDialog(getActivity(), SpeedUtil.getLangString("会员升级","VIP upgrade"), SpeedUtil.getLangString("继续购买将导致VIP黄金会员升级为VIP钻石会员, 升级规则为:\n\n    2天黄金会员 = 1天钻石会员","Continue payment will cause VIP golden card upgrade to VIP diamond card. The rule is:\n\n    2 day golden = 1 days diamond"), SpeedUtil.getLangString("继续购买","Continue"),SpeedUtil.getLangString("取消","Cancel"), new SpeedUtil.OnCompleteListener() {
                            @Override
                            public void onComplete(boolean bOk) {
                                if(bOk){
                                    doPayment();
                                }
                            }
                        });
                        return;
                    }
                }
            }
            doPayment();
        });
        // Copies the download link to the clipboard and shows a toast; the null check covers a tap
        // after the fragment has detached from its activity.
        ivcopy.setOnClickListener(view->{
            Activity activity = getActivity();
            if(activity == null)return;
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText(null,"https://vpn-app.example/download"));
                ClipData data = cm.getPrimaryClip();
                if(data != null){
                    ClipData.Item item = data.getItemAt(0);
                    String copy = item.getText()+"";//复制的内容
                }
                UIUtils.showToastStr(getString(R.string.copy_link));
            }
        });
        // One listener, shared by the link text and both privilege panels, opens the download page
        // in a browser; the new-task flag lets the view intent start its own task.
        View.OnClickListener click = view->{
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vpn-app.example/download"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        };
        tvlink.setOnClickListener(click);
        allglod.setOnClickListener(click);
        alldiamond.setOnClickListener(click);
    }

    /**
     * The base class requires these lazy-load hooks; this screen does all its loading in initData
     * and onResume instead.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void stopLoad() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading this on every resume keeps the button label and the upgrade/downgrade check
        // current, for example after returning from a completed purchase.
        memberid = SpeedDriver.getUserInfoString("memberid");
        if(memberid.isEmpty()){
            buy.setText(getString(R.string.buy_now));
        }
        else{
            buy.setText(getString(R.string.buy_again));
        }
        // Example: with memberid "member2", memberSelect becomes 1, the grid loads the member2
        // plans, the pager scrolls to card 1 and the first plan is highlighted.
        cardSelect = 0;
        memberSelect = 0;
        if(memberid.equals("member2")){
            memberSelect = 1;
        }
        // Any other value, including an empty one, loads the golden plans.
        initCardAdapterData(memberid.equals("member2") ? "member2" : "member1");
        recyclerview.scrollToPosition(memberSelect);
        cardAdapter.setSelect(cardSelect);
    }

    /**
     * Moves the highlight between the two tier backgrounds, swaps the title, privilege text and
     * privilege panels, then replaces the grid's plans. Any type containing "member1" takes the
     * golden branch; every other string takes the diamond branch.
     */
    private void initCardAdapterData(String memberType){
        if(memberType.contains("member1")){
            vipbg1.setBackgroundColor(Color.parseColor("#DDF6FF"));
            vipbg2.setBackgroundResource(R.drawable.bg_vip_white);
            tvtitle.setText(getString(R.string.flow_package1));
            privilege.setText(getString(R.string.vip_privi1));
            vip_privi1.setVisibility(View.VISIBLE);
            vip_privi2.setVisibility(View.GONE);
        }else{
            tvtitle.setText(getString(R.string.flow_package2));
            vipbg1.setBackgroundColor(Color.parseColor("#ffffff"));
            vipbg2.setBackgroundResource(R.drawable.bg_vip_light_blue);
            privilege.setText(getString(R.string.vip_privi2));
            vip_privi1.setVisibility(View.GONE);
            vip_privi2.setVisibility(View.VISIBLE);
        }
        cardAdapter.setDatas(VipUtils.showMemberData(memberType));
    }

    /**
     * Purely visual: true fills the left (USD) tab and outlines the right one, and false does the
     * reverse.
     */
    private void changeTag(boolean usd){
        if(usd){
            tvus.setBackground(UIUtils.getDrawable(R.drawable.bg4_left_all));
            tvus.setTextColor(UIUtils.getColor(R.color.white));
            tvcn.setBackground(UIUtils.getDrawable(R.drawable.bg4_right_bor));
            tvcn.setTextColor(UIUtils.getColor(R.color.login_));
        }
        else{
            tvcn.setBackground(UIUtils.getDrawable(R.drawable.bg4_right_all));
            tvcn.setTextColor(UIUtils.getColor(R.color.white));
            tvus.setBackground(UIUtils.getDrawable(R.drawable.bg4_left_bor));
            tvus.setTextColor(UIUtils.getColor(R.color.login_));
        }
    }

    final void doPayment(){
        // Reads the plan from cardSelect, so the grid's current data must match the tier being
        // bought.
        UserJson.OutBean.PricesBean item = (UserJson.OutBean.PricesBean) cardAdapter.getItem(cardSelect);
        if(item == null)return;
        // This local shadows the field: it is the tier of the plan being bought, not the user's
        // current membership.
        String memberid = item.getMemberid();
        String cardtype = item.getCardtype();
        String text = "";
        if(memberid.equals("member1")){
            text += SpeedUtil.getLangString("黄金VIP","Golden VIP");
        }else{
            text += SpeedUtil.getLangString("钻石VIP","Diamond VIP");
        }
        int days = 0;
        String productid = "";
        // The card type fixes the base day count and the product id suffix; any unrecognised type
        // falls to the yearly plan with 360 days.
        switch (cardtype){
            case "month":{
                text += SpeedUtil.getLangString("月卡","");
                days = 30;
                productid =memberid + "_month";
                break;
            }
            case "quarter":{
                text += SpeedUtil.getLangString("季卡","");
                days = 90;
                productid = memberid + "_quarter";
                break;
            }
            case "half":{
                text += SpeedUtil.getLangString("半年卡","");
                days = 180;
                productid = memberid + "_half";
                break;
            }
            default:{
                text += SpeedUtil.getLangString("年卡","");
                days = 360;
                productid = memberid + "_year";
                break;
            }
        }
        // Example: a member2 "quarter" plan with 10 bonus days gives 100 days and product id
        // "member2_quarter"; the English label gets no card-type word, only the tier name followed
        // by "100 Days".
        days += item.getAddDays();//加赠送天
        text += String.format(Locale.ENGLISH,SpeedUtil.getLangString("%d天","%d Days"), days);
        // Prices are stored in hundredths, so 1999 is passed as 19.99. The payment uses the static
        // MainActivity instance rather than this fragment's activity, and a successful payment
        // returns the app to the home screen.
        SpeedUtil.startPay(MainActivity.mainActivity,SpeedDriver.getUserInfoString("userid"),text,memberid,cardtype,days, item.getPriceCNY()/100.0, item.getPriceUSD()/100.0,productid, new SpeedUtil.OnCompleteListener() {
            @Override
            public void onComplete(boolean bOk) {
                if(bOk){
                    MainActivity.gotoHome();
                }
            }
        });
    }
}
