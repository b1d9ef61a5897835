/*
 * Shows the signed-in user's coupons in a list and lets the user apply one. getListData asks the
 * server for the coupons, then parses the reply and hands the list to the adapter on the main
 * thread. Numbered messages sent to the page view's handler switch that view between its states.
 * Tapping a row opens a confirm dialog; on confirm, the coupon id is sent with nopayOrder and the
 * list is reloaded. Tapping the empty-state icon or its text runs the same reload.
 */
package cloud.dravenix.dravenix.activity;

import android.view.View;
import android.widget.AdapterView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.SpeedUtil;
import cloud.dravenix.dravenix.UtransmitApplication;
import cloud.dravenix.dravenix.activity.base.BaseComActivity;
import cloud.dravenix.dravenix.adapter.CouponAdapter;
import cloud.dravenix.dravenix.jsonbean.CouponJson;
import cloud.dravenix.dravenix.utils.ParseJsonUtil;
import cloud.dravenix.dravenix.utils.ServiceInterface;
import cloud.dravenix.dravenix.widget.CustomPageView;
import cloud.dravenix.dravenix.widget.TitleAcionBar;
import cloud.dravenix.dravenix.widget.refreshview.PullableListView;

import java.util.HashMap;
import java.util.Map;

/**
 *优惠卷
 */
public class CouponActivity extends BaseComActivity{

    private TitleAcionBar title;
    private PullableListView listView;
    private CouponAdapter couponAdapter;
    private CustomPageView pageType;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_all_list);
        title = $$(R.id.bar_alllist);
        pageType = $$(R.id.all_page);
        listView = $$(R.id.all_list);

        // Both pull gestures are off, so the list refreshes only through the empty-state taps or
        // after a coupon is used.
        listView.setPullDown(false);
        listView.setPullUp(false);

        title.setTitle(getString(R.string.coupon),"13");
    }

    @Override
    protected void initData() {
        // Runs before getListData, whose first step sends a message through pageType.sHandler.
        pageType.UIHandler(pageType);

        couponAdapter = new CouponAdapter(this,R.layout.adapter_coupon_item);
        listView.setAdapter(couponAdapter);

        getListData();

        pageType.emptyiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListData();
            }
        });

        pageType.emptytv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tapped position outside the adapter's data is ignored rather than read; for
                // example, position 5 when the adapter holds 5 coupons.
                if(position>=couponAdapter.getCount()){
                    return;
                }
                CouponJson.OutBean.CouponsBean couponsBean = (CouponJson.OutBean.CouponsBean) couponAdapter.getItem(position);

                if(couponsBean==null){
                    return;
                }

                // Final so that the dialog callback below can still read it after this listener
                // returns.
                final String couponid = couponsBean.getCouponid();

                SpeedUtil.showYesNoDialog(CouponActivity.this, SpeedUtil.getLangString("使用优惠劵", "Use coupon"),
                        SpeedUtil.getLangString("确定使用优惠券吗？", "Are you sure use this coupon?"),
                        SpeedUtil.getLangString("使用", "Yes"),
                        SpeedUtil.getLangString("不使用","Cancel"),
                        new SpeedUtil.OnCompleteListener() {
                            @Override
                            public void onComplete(boolean isOKCallback) {
                                if(!isOKCallback){
                                    return;
                                }

                                // Reached only when the user confirmed. The reply's success flag
                                // is not checked, so the list is reloaded after either outcome.
                                ServiceInterface.nopayOrder(SpeedDriver.getUserInfoString("userid"), couponid, new SpeedUtil.OnCompleteListener() {
                                    @Override
                                    public void onComplete(boolean isOKCallback) {
                                        getListData();
                                    }
                                });
                            }
                        });

            }
        });
    }

    private void getListData() {
        // Puts the page into the 555 state before the request goes out; the reply handling below
        // then sends 111, 221 or 777.
        pageType.sHandler.sendEmptyMessage(555);

        Map map = new HashMap();
        map.put( "userid", SpeedDriver.getUserInfoString("userid") );

        SpeedDriver.jsonRequest(ServiceInterface.requestJosnStr("1000", "getCoupons.SpeedEX.DraveNix", map), new SpeedDriver.ResultReceiver() {
            @Override
            public void onResult(final String result) {
                // Adapter and view updates must happen on the main thread, so all of the reply
                // handling, parsing included, is posted there.
                UtransmitApplication.getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        CouponJson couponJson = ParseJsonUtil.jsonToClass(result,CouponJson.class);

                        String exception = couponJson.getException();

                        // A non-empty exception field ends the reply here: the adapter keeps its
                        // previous rows and only the 111 state is sent.
                        if(exception!=null&&!exception.isEmpty()){
                            pageType.sHandler.sendEmptyMessage(111);
                            return;
                        }

                        couponAdapter.setDatas(couponJson.getOut().getCoupons());

                        // The count is read after setDatas, so a successful reply with no coupons
                        // sends 221 instead of 777.
                        if(couponAdapter.getCount()==0){
                            pageType.sHandler.sendEmptyMessage(221);
                        }else{
                            pageType.sHandler.sendEmptyMessage(777);
                        }

                    }
                });
            }
        });
    }
}
