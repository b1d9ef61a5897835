/*
 * Shows the user's profile page: cached account data fills the name, ID, membership and avatar
 * views, a row of entries opens other screens, and a three-page banner pager moves forward every
 * six seconds while the fragment is loaded. initView binds views and click listeners, initData
 * builds the banner, and onResume re-reads the cache, resumes any queued notices and sends a
 * "dispot" event that receiveEvent turns into the coupon dot. Notices fetched by qrcode are kept
 * in notifysBeans and shown one at a time by showNotify, which uses activityPaused and the
 * showNotify flag so that no two notice dialogs are open at once.
 */
package cloud.dravenix.dravenix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.SpeedUtil;
import cloud.dravenix.dravenix.UtransmitApplication;
import cloud.dravenix.dravenix.activity.CouponActivity;
import cloud.dravenix.dravenix.activity.FeedBackActivity;
import cloud.dravenix.dravenix.activity.HistoryActivity;
import cloud.dravenix.dravenix.activity.MainActivity;
import cloud.dravenix.dravenix.activity.OrderActivity;
import cloud.dravenix.dravenix.activity.PrivateServiceActivity;
import cloud.dravenix.dravenix.activity.PromotionActivity;
import cloud.dravenix.dravenix.activity.QRcodeActivity;
import cloud.dravenix.dravenix.activity.SettingActivity;
import cloud.dravenix.dravenix.adapter.GuidePageAdapter;
import cloud.dravenix.dravenix.fragment.base.BaseFragment;
import cloud.dravenix.dravenix.jsonbean.NotifyJson;
import cloud.dravenix.dravenix.jsonbean.UserJson;
import cloud.dravenix.dravenix.utils.DateUtil;
import cloud.dravenix.dravenix.utils.DialogUtil;
import cloud.dravenix.dravenix.utils.FileUtils;
import cloud.dravenix.dravenix.utils.ParseJsonUtil;
import cloud.dravenix.dravenix.utils.ScreenUtils;
import cloud.dravenix.dravenix.utils.ServiceInterface;
import cloud.dravenix.dravenix.utils.StringUtils;
import cloud.dravenix.dravenix.utils.UIUtils;
import cloud.dravenix.dravenix.utils.UserUtils;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;
import cloud.dravenix.dravenix.utils.camare.ChoosePicUtil;
import cloud.dravenix.dravenix.utils.eventbus.Event;
import cloud.dravenix.dravenix.utils.eventbus.EventBusUtil;
import cloud.dravenix.dravenix.widget.CircularImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

//app个人中心
public class MyInfoFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private View view;
    private LinearLayout coupon;
    private LinearLayout promotion;
    private LinearLayout order;
    private LinearLayout good;
    private LinearLayout customer;
    private LinearLayout faq;
    private LinearLayout reback;
    private CircularImage icon;
    private TextView username;
    private TextView myid;
    private TextView viplevel;
    private ImageView vipicon;
    private ImageView scan;
    private ImageView setting;
    private TextView pot_coumsg;
    private ViewPager viewpager_ad;
    private LayoutInflater maininflater;
    private List<View> viewList;
    private ImageView iv;
    /**
     * Static, so the timer lazyLoad creates is held by the class rather than the instance;
     * stopLoad cancels it and sets it back to null.
     */
    public static Timer timer;
    public TimerTask task;

    UserJson.OutBean.UserBean userBean;
    private List<NotifyJson.OutBean.NotifysBean> notifysBeans;

    GuidePageAdapter bannerAdapter;

    /**
     * Set in initView to the instance whose views were bound most recently.
     */
    public static MyInfoFragment myinfoFragmet = null;

    String userStr, userid, memberid;

    /**
     * Starts true so showNotify does nothing until onResume has run; the showNotify flag below
     * stays true while a notice dialog or its image download is pending.
     */
    private boolean activityPaused = true;
    private boolean showNotify = false;

    @Override
    protected void initView() {
        // Stores this instance in the static field before any view is bound.
        myinfoFragmet = this;
        setting = (ImageView) $$(R.id.my_setting);
        scan = (ImageView) $$(R.id.my_scan);
        icon = (CircularImage) $$(R.id.my_icon);
        viplevel = (TextView) $$(R.id.my_vip_level);
        vipicon = (ImageView) $$(R.id.my_vip_icon);
        username = (TextView) $$(R.id.my_username);
        myid = (TextView) $$(R.id.my_id);
        pot_coumsg = (TextView) $$(R.id.pot_coumsg);
        coupon = (LinearLayout) $$(R.id.my_coupon_ll);
        promotion = (LinearLayout) $$(R.id.my_promotion_ll);
        order = (LinearLayout) $$(R.id.my_order_ll);
        good = (LinearLayout) $$(R.id.my_good_praise);
        customer = (LinearLayout) $$(R.id.my_customer);
        faq = (LinearLayout) $$(R.id.my_faq);
        reback = (LinearLayout) $$(R.id.my_reback);
        viewpager_ad = (ViewPager) $$(R.id.my_promotion_ad);

        setting.setOnClickListener(this);
        scan.setOnClickListener(this);
        coupon.setOnClickListener(this);
        promotion.setOnClickListener(this);
        order.setOnClickListener(this);
        good.setOnClickListener(this);
        customer.setOnClickListener(this);
        faq.setOnClickListener(this);
        reback.setOnClickListener(this);

        // Kept for initViewPager, which runs later from initData and inflates each banner page
        // with it.
        maininflater = LayoutInflater.from(getActivity());
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.fragment_home_my;
    }

    @Override
    protected void initData() {

        initViewPager();
    }

    @Override
    public void onResume() {
        super.onResume();
        activityPaused = false;
        // The cache is re-read on every resume so account changes made on other screens show here;
        // the paused flag is cleared first because showNotify returns early while it is true.
        initUserData();
        showNotify();

        // receiveEvent handles this name by showing or hiding the coupon dot from the cached
        // hasCoupon flag.
        EventBusUtil.sendEvent(new Event<>("dispot"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, showNotify opens no new dialogs; notices still in the queue wait for the
        // next resume.
        activityPaused = true;
    }

    private void initUserData() {
        //读取缓存的用户数据并展示
        userStr = CacheUtil.getStringData("userinfos", "");
        // This userid is also what onClick checks before opening the coupon and order screens.
        userid = CacheUtil.getStringData("userId", "");

        // With no cached user string nothing below runs and the views keep whatever they showed
        // before.
        if (!StringUtils.isEmpty(userStr)) {
            userBean = ParseJsonUtil.jsonToClass(userStr, UserJson.OutBean.UserBean.class);
            if (userBean != null) {
                memberid = userBean.getMemberid();
                CacheUtil.cacheStringData("oldmemberid", memberid);

                // A username containing "phone" is shown masked after its "phone:" prefix is
                // stripped, with the ID on its own row.
                if (userBean.getUsername().contains("phone")) {
                    username.setText(UserUtils.maskPhone(userBean.getUsername().replace("phone:", "")));
                    myid.setVisibility(View.VISIBLE);
                    myid.setText("ID: " + CacheUtil.getStringData("userId", ""));
                } else {
                    // For other accounts the nickname decides the layout: present means a labelled
                    // nickname plus ID row, absent means the ID becomes the name.
                    if (!StringUtils.isEmpty(userBean.getNickname())) {//nick_name不为空时就有个人信息
                        myid.setVisibility(View.VISIBLE);

                        if (userBean.getUsername().contains("qq") || userBean.getUsername().contains("QQ")) {
                            username.setText("QQ: " + userBean.getNickname());
                            myid.setText("ID: " + CacheUtil.getStringData("userId", ""));

                        } else if (userBean.getUsername().contains("weixin")) {
                            username.setText(SpeedUtil.getLangString("微信: ", "WeChat: ") + userBean.getNickname());
                            myid.setText("ID: " + CacheUtil.getStringData("userId", ""));

                        } else {//facebook
                            // Every username matching neither earlier marker gets this label,
                            // whatever its actual prefix.
                            username.setText("Facebook: " + userBean.getNickname());
                            myid.setText("ID: " + CacheUtil.getStringData("userId", ""));
                        }

                    } else {
                        // No nickname: the ID takes the name slot and the separate ID row is
                        // hidden so it is not shown twice.
                        username.setText("ID: " + CacheUtil.getStringData("userId", ""));
                        myid.setVisibility(View.GONE);//nick_name为空时隐藏该项，并de用户id作为名字显示
                    }
                }

                // An empty memberid means no membership: the label becomes a button-styled link to
                // the store, padded 32dp left and 22dp right, and the tier icon is cleared with
                // resource 0.
                if (StringUtils.isEmpty(memberid)) {
                    viplevel.setText(getString(R.string.pay_as_vip));
                    viplevel.setPadding(ScreenUtils.dp2px(getActivity(), 32), 0, ScreenUtils.dp2px(getActivity(), 22), 0);
                    viplevel.setTextColor(UIUtils.getColor(R.color.tvcolor));
                    viplevel.setBackground(UIUtils.getDrawable(R.drawable.ic_icon_default));
                    vipicon.setImageResource(0);

                    viplevel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MainActivity.gotoStore();
                        }
                    });

                } else {
                    // Turns off clicking in case an earlier pass, made while the user had no
                    // membership, left the store listener on this view.
                    viplevel.setClickable(false);

                    String memberstr = "";
                    // The tier is picked by substring; a memberid containing neither "ber1" nor
                    // "ber2" leaves memberstr empty, so the label starts with a space and the icon
                    // keeps its previous image.
                    if (memberid.contains("ber1")) {
                        memberstr = getString(R.string.user_member1);
                        vipicon.setImageResource(R.drawable.ic_my_vip1);
                    } else if (memberid.contains("ber2")) {
                        memberstr = getString(R.string.user_member2);
                        vipicon.setImageResource(R.drawable.ic_my_vip3);
                    }

                    String timerStr = DateUtil.getTimeStr(userBean.getMembertime());
                    // Built as tier, space, date, space, time, then the expire string with no
                    // space before it, e.g. "<tier> <date> <time><expire>".
                    viplevel.setText(memberstr + " " + DateUtil.getDateStr(userBean.getMemberdate()) + " " + DateUtil.getTimeStr(userBean.getMembertime()) + getString(R.string.expire));
                    viplevel.setTextColor(UIUtils.getColor(R.color.hintcolor));
                    viplevel.setBackgroundColor(UIUtils.getColor(R.color.white));
                    viplevel.setPadding(0, 0, 0, 0);

                }

                // The default avatar is set first so that, when the cropped file is absent, the
                // placeholder is shown rather than an older image.
                icon.setImageResource(R.mipmap.default_icon);

                String userImgStr = userBean.getIcon();
                //加头像
                if (!StringUtils.isEmpty(userImgStr)) {
                    //更换过头像 获取修改过的头像到本地展示（原、圆、修改头像）
                    File pathFile = new File(FileUtils.getInnerFileDir(getActivity()) + "/" + "crop" + "_" + CacheUtil.getStringData("userId", "") + ".png");
                    // The cropped avatar is read from crop_<userId>.png in the inner file
                    // directory, only when the account's icon field is non-empty and the file
                    // exists.
                    if (pathFile.isFile() && pathFile.exists()) {
                        Bitmap imgBitmap = ChoosePicUtil.getLoacalBitmap(pathFile.toString());
                        icon.setImageBitmap(imgBitmap);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each entry acts only when fastClick() returns true; coupon and order additionally
        // require a non-empty userid, and otherwise userLogout is called.
        switch (view.getId()) {
            case R.id.my_setting:
                if (fastClick()) {
                    startWithoutExtras(SettingActivity.class);
                }
                break;

            case R.id.my_scan:
                if (fastClick()) {
                    startWithoutExtras(QRcodeActivity.class);
                }
                break;

            case R.id.my_coupon_ll:
                if (fastClick()) {
                    if (!StringUtils.isEmpty(userid)) {
                        startWithoutExtras(CouponActivity.class);

                    } else {
                        UserUtils.userLogout(getActivity());
                    }
                }
                break;

            case R.id.my_promotion_ll:
                if (fastClick()) {
                    startWithoutExtras(PromotionActivity.class);
                }
                break;

            case R.id.my_order_ll:
                if (fastClick()) {
                    if (!StringUtils.isEmpty(userid)) {
                        startWithoutExtras(OrderActivity.class);

                    } else {
                        UserUtils.userLogout(getActivity());
                    }
                }
                break;

            case R.id.my_good_praise:
                if (fastClick()) {
                    DialogUtil.giveAMarkDialog(getActivity(), 0);
                }
                break;

            case R.id.my_customer:
                if (fastClick()) {
                    startWithoutExtras(HistoryActivity.class);
                }
                break;

            case R.id.my_faq:
                if (fastClick()) {
                    // Only the FAQ entry passes an extra, actionType "FAQ"; every other entry
                    // starts its screen without extras.
                    Intent faqintent = new Intent(getActivity(), PrivateServiceActivity.class);
                    faqintent.putExtra("actionType", "FAQ");
                    startActivity(faqintent);
                }
                break;

            case R.id.my_reback:
                if (fastClick()) {
                    startWithoutExtras(FeedBackActivity.class);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void receiveEvent(Event event) {
        // Any of these three event names reloads the cached user data and redraws the profile
        // header.
        if (event.getData().equals("newcreate") || event.getData().equals("payfresh") || event.getData().equals("updateUser")) {
            initUserData();

        } else if (event.getData().equals("dispot")) {
            // hasCoupon defaults to false, so the dot stays hidden when the flag was never cached.
            if (CacheUtil.getBooleanData("hasCoupon", false)) {
                pot_coumsg.setVisibility(View.VISIBLE);

            } else {
                pot_coumsg.setVisibility(View.GONE);
            }
        }
    }

    private void initViewPager() {
        // Each name is appended straight to the inner file directory path to find a downloaded
        // banner image.
        String bannerImgs[] = {"banner01.png", "banner02.png", "banner03.png"};

        viewList = new ArrayList<View>();
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Three pages, matching the array length and the last index 2 that the handler wraps
        // around from.
        for (int i = 0; i < 3; i++) {
            view = new View(getActivity());
            view = maininflater.inflate(R.layout.adapter_ad_item, null);
            iv = (ImageView) UIUtils.$$(view, R.id.ads_iv);

            String img = "";
            img = FileUtils.getInnerFileDir(UIUtils.getContext()) + bannerImgs[i];
            File imgFile = new File(img);

            if (imgFile.isFile() && imgFile.exists()) {
                Bitmap imgBitmap = ChoosePicUtil.getLoacalBitmap(img);
                iv.setImageBitmap(imgBitmap);

            } else {
                // A banner file that is missing falls back to the bundled default ad image.
                iv.setImageResource(R.mipmap.default_ads);
            }

            viewList.add(view);
        }

        bannerAdapter = new GuidePageAdapter(viewList);
        viewpager_ad.setAdapter(bannerAdapter);

        // currentPosition is 0 at this point, so the pager opens on the first page.
        viewpager_ad.setCurrentItem(currentPosition);
        viewpager_ad.addOnPageChangeListener(this);
    }

    /**
     * The timer thread only sends message 0; the page change itself happens here on the handler's
     * thread. Starting at 0 the pages go 0, 1, 2, then from 2 it jumps straight back to 0.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (currentPosition != 2) {
                    viewpager_ad.setCurrentItem(currentPosition + 1);

                } else {
                    if (currentPosition == 2) {
                        currentPosition = 0;
                        // Jumps without the scroll animation, so the wrap from the last page to
                        // the first does not sweep backwards across the middle page.
                        viewpager_ad.setCurrentItem(0, false);
                    }
                }
            }
        }
    };

    boolean mIsChanged;
    int currentPosition = 0;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Marks that a page was selected so the idle state below re-applies it.
        mIsChanged = true;
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING://手势滑动
                break;

            case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
                break;

            case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
                if (mIsChanged) {
                    mIsChanged = false;
                    // Once scrolling has stopped, the selected page is set again without
                    // animation, and the flag is cleared so this happens once per selection.
                    viewpager_ad.setCurrentItem(currentPosition, false);
                }
                break;
        }
    }

    @Override
    protected void lazyLoad() {
        // A new Timer is made on each call; with delay 0 the first tick fires at once, so from
        // page 0 the banner moves to page 1 right away and then every 6000 ms.
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        timer.schedule(task, 0, 6000);
    }

    @Override
    protected void stopLoad() {
        // Cancelling the timer also drops its scheduled task; the null check makes a second
        // stopLoad, or one before any lazyLoad, do nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Sends the user's id and the given url as a request; the reply is parsed as a notice list
     * that feeds showNotify.
     */
    public void qrcode(String userurl) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", SpeedDriver.getUserInfoString("userid"));
        params.put("url", userurl);
        String js = ServiceInterface.requestJosnStr("13", "qrcode.SpeedEX.DraveNix", params);
        SpeedDriver.jsonRequest(js,  new SpeedDriver.ResultReceiver() {
            @Override
            public void onResult(String result) {
                // The reply is handled on the main thread handler because it touches dialogs and
                // fragment state.
                UtransmitApplication.getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        NotifyJson notifyJson = ParseJsonUtil.jsonToClass(result, NotifyJson.class);
                        String exception = notifyJson == null ? null : notifyJson.getException();
                        // An empty reply or a non-empty exception field means the request failed.
                        // The notify list is left unchanged and only a tip is shown.
                        if(notifyJson == null || exception!=null && !exception.isEmpty()){//返回异常
                            SpeedUtil.showTips(getActivity(),SpeedUtil.getLangString("网络错误，请稍后重试","Network error, please try later."));
                            return;
                        }
                        // The new list replaces whatever notices were still queued, and showNotify
                        // starts showing them if the page is resumed and no notice is open.
                        notifysBeans = notifyJson.getOut().getNotifys();
                        showNotify();
                    }
                });
            }
        });
    }

    /**
     * Takes the head of the queue and removes it before showing it, so each notice is shown at
     * most once; after a notice closes or is skipped, it calls itself again until the queue is
     * empty, the page is paused or a dialog is open.
     */
    private void showNotify(){
        if(activityPaused){
            return;
        }
        if(showNotify){
            return;
        }
        if(notifysBeans != null && notifysBeans.size()!=0){
            Activity activity = getActivity();

            NotifyJson.OutBean.NotifysBean notify = notifysBeans.get(0);
            notifysBeans.remove(0);

            if (notify.getType().contains("txt")) {
                String body = notify.getBody();
                String[] parts = body.split("\\|");
                // A text body must split on '|' into exactly two strings: "A|B" gives "A" and "B";
                // "A|B|C" gives three parts and "A|" gives one because split drops the trailing
                // empty string, and both are skipped for the next notice.
                if(parts.length == 2){
                    showNotify = true;
                    SpeedUtil.showNotifyDialog(activity, parts[0], parts[1], new SpeedUtil.OnCompleteListener() {
                        @Override
                        public void onComplete(boolean success) {
                            // The dialog's closing clears the flag whatever success value it
                            // reports, and the next queued notice follows.
                            showNotify = false;
                            showNotify();
                        }
                    });
                }else{
                    showNotify();
                }

            }
            else {
                // Any other type is treated as an image: the body is a file name downloaded into
                // the inner cache directory and then shown.
                String jpgName = notify.getBody();
                if(jpgName!=null && !jpgName.isEmpty()){
                    // Set before the download starts so a showNotify call arriving during the
                    // download returns early instead of opening a second notice.
                    showNotify = true;
                    final String localPath = FileUtils.getInnerCacheDir(activity) + "/" + jpgName;//图片本地路径
                    SpeedDriver.downloadFile(jpgName, localPath, new SpeedDriver.ResultReceiver() {
                        @Override
                        public void onResult(String result) {
                            UtransmitApplication.getMainThreadHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Any result other than "ok" abandons this image, clears the
                                    // flag and moves on to the next queued notice.
                                    if(!result.equals("ok")){
                                        showNotify = false;
                                        showNotify();
                                        return;
                                    }
                                    SpeedUtil.showNotifyDialog(activity, localPath, new SpeedUtil.OnCompleteListener() {
                                        @Override
                                        public void onComplete(boolean success) {
                                            showNotify = false;
                                            showNotify();
                                        }
                                    });
                                }
                            });
                        }
                    });
                }else{
                    showNotify();
                }
            }
        }
    }

}
