/*
 * Hosts the app's four main pages in a pager, with a bottom bar of four menu items that switch
 * between them. Each menu tap sets the pager position and calls ControlUtil.configMenuView with
 * the same index, and the page-scroll listener calls it too, so the bar follows the pager. The
 * running instance sits in the static mainActivity field from initView until onDestroy. This lets
 * the static gotoHome, gotoStore and consultService helpers act on it from elsewhere. onResume
 * launches WelcomeActivity once, and every activity result is forwarded to SpeedUtilPaypal.
 */
package cloud.dravenix.dravenix.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.DraveNixService;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.SpeedUtil;
import cloud.dravenix.dravenix.SpeedUtilPaypal;
import cloud.dravenix.dravenix.activity.base.BaseComActivity;
import cloud.dravenix.dravenix.fragment.DlnaFragment;
import cloud.dravenix.dravenix.fragment.HomeFragment;
import cloud.dravenix.dravenix.fragment.MyInfoFragment;
import cloud.dravenix.dravenix.fragment.VipCardFragment;
import cloud.dravenix.dravenix.jsonbean.UserJson;
import cloud.dravenix.dravenix.utils.ControlUtil;
import cloud.dravenix.dravenix.utils.StringUtils;
import cloud.dravenix.dravenix.utils.UserUtils;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;
import cloud.dravenix.dravenix.widget.NoScrollViewPager;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseComActivity{
    private List<Fragment> listFragment;
    public MyFragmentPager adapter;

    LinearLayout llhome;
    LinearLayout llstore;
    LinearLayout lldlna;
    LinearLayout llmy;
    private Map<LinearLayout, ImageView> viewMap;
    private Map<ImageView, TextView> checkMap;
    private List<LinearLayout> barView;
    /**
     * Static reference to the live instance. It is null before initView and after onDestroy, and
     * each static helper below returns without doing anything when it is null.
     */
    public static MainActivity mainActivity;

    @Override
    protected void initView() {
        mainActivity = this;
        SpeedUtil.checkSpeedDriver(this);
        // requestWindowFeature has to run before setContentView on the next line, because the
        // platform rejects window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        NoScrollViewPager pager = (NoScrollViewPager) $$(R.id.mainpager);
        // The order of insertion fixes the page indexes used by the menu listeners below: 0 home,
        // 1 VIP card (the store item), 2 DLNA, 3 my info.
        listFragment = new ArrayList<>();
        listFragment.add(new HomeFragment());
        listFragment.add(new VipCardFragment());
        listFragment.add(new DlnaFragment());
        listFragment.add(new MyInfoFragment());
        adapter = new MyFragmentPager(getSupportFragmentManager());
        llhome = (LinearLayout) $$(R.id.menu_home);
        llstore = (LinearLayout) $$(R.id.menu_store);
        lldlna = (LinearLayout) $$(R.id.menu_dlna);
        llmy = (LinearLayout) $$(R.id.menu_my);

        TextView tvhome= (TextView) $$(R.id.menu_home_tv);
        TextView tvstore= (TextView) $$(R.id.menu_store_tv);
        TextView tvdlan= (TextView) $$(R.id.menu_dlna_tv);
        TextView tvmy= (TextView) $$(R.id.menu_my_tv);

        ImageView ivhome = (ImageView) $$(R.id.menu_home_iv);
        ImageView ivstore = (ImageView) $$(R.id.menu_store_iv);
        ImageView ivdlan = (ImageView) $$(R.id.menu_dlna_iv);
        ImageView ivmy= (ImageView) $$(R.id.menu_my_iv);

        // barView, viewMap and checkMap tie each menu layout to its icon and each icon to its
        // label. configMenuView always receives all three together with a page index.
        barView = ControlUtil.getViewId(new LinearLayout[]{llhome, llstore, lldlna, llmy});
        viewMap = new HashMap<>();
        viewMap.put(llhome, ivhome);
        viewMap.put(llstore, ivstore);
        viewMap.put(lldlna, ivdlan);
        viewMap.put(llmy, ivmy);

        checkMap = new HashMap<>();
        checkMap.put(ivhome, tvhome);
        checkMap.put(ivstore, tvstore);
        checkMap.put(ivdlan, tvdlan);
        checkMap.put(ivmy, tvmy);

        pager.setAdapter(adapter);
        pager.setNoScroll(true);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Refreshes the bar for the position reported on each scroll step, so the
                // highlight tracks the pager while it moves.
                ControlUtil.configMenuView(position,barView,viewMap,checkMap);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {

            }
        });
        llhome.setOnClickListener(v->{
            pager.setCurrentItem(0);
            ControlUtil.configMenuView(0,barView,viewMap,checkMap);
        });
        llstore.setOnClickListener(v->{
            pager.setCurrentItem(1);
            ControlUtil.configMenuView(1,barView,viewMap,checkMap);
        });
        lldlna.setOnClickListener(v->{
            pager.setCurrentItem(2);
            ControlUtil.configMenuView(2,barView,viewMap,checkMap);
        });
        llmy.setOnClickListener(v->{
            pager.setCurrentItem(3);
            ControlUtil.configMenuView(3,barView,viewMap,checkMap);
        });

        // Highlights the home item at start, matching the pager's initial page 0.
        ControlUtil.configMenuView(0,barView,viewMap,checkMap);

        // Starts downloads of three banner images by file name each time the screen is built.
        UserUtils.downLoadFile("banner01.png");
        UserUtils.downLoadFile("banner02.png");
        UserUtils.downLoadFile("banner03.png");
    }

    @Override
    protected void initData() {

    }

    public static void gotoHome(){
        if(mainActivity == null)return;
        // performClick runs the menu listener, so both the page and the bar highlight change as if
        // the user had tapped the item.
        mainActivity.llhome.performClick();
    }

    public static void gotoStore(){
        if(mainActivity == null)return;
        mainActivity.llstore.performClick();
    }

    public static void consultService(){
        if(mainActivity==null)return;
        // Customer service opens only when the cached userinfos is neither empty nor the JSON
        // empty array "[]"; otherwise the call does nothing. The user id is the userid value
        // prefixed with "Android:", and the same user data string goes to Unicorn.setUserInfo and
        // into the consult source.
        String userinfos = CacheUtil.getStringData("userinfos", "");
        if (!StringUtils.isEmpty(userinfos) && !userinfos.equals("[]")) {
            UserJson.OutBean.UserBean userBean = UserUtils.getInitUser();
            YSFUserInfo userInfo = new YSFUserInfo();
            userInfo.userId = "Android:"+SpeedDriver.getUserInfoString("userid");
            userInfo.data = UserUtils.getQyJson(userBean);
            Unicorn.setUserInfo(userInfo);
            ConsultSource source = new ConsultSource("Android", mainActivity.getString(R.string.customer_service), userInfo.data);
            Unicorn.openServiceActivity(mainActivity, "SpeedCN客服", source);
        }
    }

    /**
     * Serves the prebuilt fragments from the outer listFragment by index, so getCount is 4 once
     * initView has run.
     */
    class MyFragmentPager extends FragmentPagerAdapter {
        public MyFragmentPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            return listFragment.get(index);
        }

        @Override
        public int getCount() {
            return listFragment.size();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // A nextStart of 0 means the welcome screen has not been shown. The flag is set to 1
        // before WelcomeActivity starts, so when this activity resumes after it, the welcome
        // screen is not launched again.
        long next = SpeedDriver.getUserParamLong("nextStart",0);
        if(next==0) {
            SpeedDriver.setUserParamLong("nextStart", 1);
            startWithoutExtras(WelcomeActivity.class);
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Clearing the static reference keeps the helpers from acting on a destroyed activity and
        // lets the instance be collected.
        mainActivity = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on whatever its requestCode; paypalResult receives all three
        // values.
        SpeedUtilPaypal.paypalResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // the back key is swallowed while the VPN is running
                if (DraveNixService.isVpnStarted()) {
                    return true;
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }
}
