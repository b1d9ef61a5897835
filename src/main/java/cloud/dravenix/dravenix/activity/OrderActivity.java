/*
 * Shows the user's order list with pull-to-refresh and load-more paging. Data first comes from a
 * per-user cache under userid + "orderlist". When that cache is empty or the orderUpdate flag is
 * set, getListData asks ServiceInterface.getOrders for a page. Results do not come back from that
 * call. They arrive later as an event with data "orderlist", whose JSON is read from the ordertemp
 * cache entry and passed to initAdapter. initAdapter merges the rows into the list and writes the
 * merged list back to the per-user cache. pageData holds the current page and is shared by
 * refresh, load-more and initAdapter.
 */
package cloud.dravenix.dravenix.activity;

import android.os.Handler;
import android.view.View;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.activity.base.BaseComActivity;
import cloud.dravenix.dravenix.adapter.OrderListAdapter;
import cloud.dravenix.dravenix.jsonbean.OrderList;
import cloud.dravenix.dravenix.utils.NetUtils;
import cloud.dravenix.dravenix.utils.ParseJsonUtil;
import cloud.dravenix.dravenix.utils.ServiceInterface;
import cloud.dravenix.dravenix.utils.StringUtils;
import cloud.dravenix.dravenix.utils.UIUtils;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;
import cloud.dravenix.dravenix.utils.eventbus.Event;
import cloud.dravenix.dravenix.widget.CustomPageView;
import cloud.dravenix.dravenix.widget.TitleAcionBar;
import cloud.dravenix.dravenix.widget.refreshview.PullToRefreshLayout;
import cloud.dravenix.dravenix.widget.refreshview.PullableListView;

import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseComActivity implements PullToRefreshLayout.OnRefreshListener {
    private TitleAcionBar title;
    private CustomPageView pageType;

    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private OrderListAdapter orderAdapter;

    private List<OrderList.OutBean.OrdersBean> mDatas = new ArrayList<>();
    private String userid;
    private String psw;
    private String orderStr;

    private boolean isUpdate = false;
    private int pageData = 0;

    /**
     * Static handler that delays refresh and load-more work by 1500 ms; it is created when the
     * class loads.
     */
    public static Handler uihandler = new Handler();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_all_list);
        title = (TitleAcionBar) $$(R.id.bar_alllist);
        pageType = (CustomPageView) $$(R.id.all_page);
        refreshLayout = (PullToRefreshLayout) $$(R.id.list_refresh_view);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) $$(R.id.all_list);
        title.setTitle(getString(R.string.order), "13");
    }

    @Override
    protected void initData() {
        pageType.UIHandler(pageType);
        // Tapping the empty-state image or text retries from page 0.
        pageType.emptyiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListData(0);
            }
        });
        pageType.emptytv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListData(0);
            }
        });
        userid = CacheUtil.getStringData("userId", "");
        psw = CacheUtil.getStringData("passWord", "");

        orderStr = CacheUtil.getStringData(userid + "orderlist", "");
        isUpdate = CacheUtil.getBooleanData("orderUpdate", false);
        // A fetch is forced when the cache is null, empty or the JSON empty array "[]", or when
        // orderUpdate is set. The flag is cleared first so the next onResume does not fetch again.
        if (orderStr == null || StringUtils.isEmpty(orderStr) || orderStr.equals("[]") || isUpdate) {
            CacheUtil.cacheBooleanData("orderUpdate", false);
            pageType.sHandler.sendEmptyMessage(555);
            getListData(pageData);
        } else {
            // A parse failure is only printed, which leaves the screen with no adapter.
            try {
                List<OrderList.OutBean.OrdersBean> data;
                data = ParseJsonUtil.parseListJson(orderStr, OrderList.OutBean.OrdersBean.class);
                initAdapter(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // orderUpdate, set by ServiceInterface when an order is made or changed while this screen
        // was hidden, triggers a reload of the current page.
        if (CacheUtil.getBooleanData("orderUpdate", false)) {
            CacheUtil.cacheBooleanData("orderUpdate", false);
            getListData(pageData);

        }
    }

    /**
     * 获取网络数据
     */
    private void getListData(int page) {

        // Page-state messages go out only for the first page while nothing is shown, so refreshes
        // and paging over an existing list keep it visible. Connectivity chooses between message
        // 555 and message 111.
        if (page == 0 && mDatas.size() == 0) {
            if ((NetUtils.isNetworkConnected(this))) {
                pageType.sHandler.sendEmptyMessage(555);

            } else {
                pageType.sHandler.sendEmptyMessage(111);
            }
        }
        ServiceInterface.getOrders(this, page);
        // The refresh indicator is finished right after the request is sent, without waiting for
        // the orderlist event.
        UIUtils.finshRefresh(refreshLayout, 1);
    }

    private void initAdapter(List<OrderList.OutBean.OrdersBean> data) {

        // Three cases. If nothing is shown and the first page is empty, message 224 is sent. If a
        // later page is empty, paging ends. Otherwise the rows are shown after message 777.
        if (mDatas.size() == 0 && data.size() == 0 && pageData == 0) {
            pageType.sHandler.sendEmptyMessage(224);
        } else {
            if (data.size() == 0 && pageData != 0) {
                // Stepping back keeps pageData on the last page that had rows. For example,
                // pageData 3 with no rows becomes 2, and the next load-more asks for 3 again.
                pageData--;
                UIUtils.showToastStr(getString(R.string.no_more_data));
                return;
            }
            pageType.sHandler.sendEmptyMessage(777);
            // A refresh (page 0) over an existing adapter clears the old rows first, so page 0
            // replaces the list while later pages go through updateList onto the existing rows.
            if (pageData == 0 && orderAdapter != null) {
                mDatas.clear();
                orderAdapter.clear();
            }
            if (orderAdapter == null) {
                orderAdapter = new OrderListAdapter(OrderActivity.this, data, R.layout.adapter_order_item);
                // mDatas becomes the same list object that was passed to the adapter constructor.
                mDatas = data;
                listView.setAdapter(orderAdapter);
            } else {
                orderAdapter.updateList(data);
                mDatas = orderAdapter.getmDatas();
            }
            // The cache is rewritten after every shown page, so the next opening of the screen
            // starts from all rows loaded so far.
            CacheUtil.setDataList(userid + "orderlist", mDatas);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

        // Both gestures wait 1500 ms before requesting, and refresh resets pageData to 0 inside
        // the delayed task.
        uihandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageData = 0;
                getListData(pageData);
            }
        }, 1500);

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        uihandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // pageData is raised before the request; initAdapter lowers it again if that page
                // comes back empty.
                pageData++;
                getListData(pageData);
            }
        }, 1500);

    }

    @Override
    protected void receiveEvent(Event event) {
        super.receiveEvent(event);
        KLog.d("订单列表的数据receiveEvent**" + event.getData());
        if (event.getData().equals("orderlist")) {
            try {
                String orderJson = CacheUtil.getStringData("ordertemp", "");
                List<OrderList.OutBean.OrdersBean> data;
                // An empty ordertemp value counts as an empty page, so initAdapter still runs and
                // can show the empty state or end paging.
                if (StringUtils.isEmpty(orderJson)) {
                    data = new ArrayList<OrderList.OutBean.OrdersBean>();
                } else {
                    data = ParseJsonUtil.parseListJson(orderJson, OrderList.OutBean.OrdersBean.class);

                }
                initAdapter(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.getData().equals("agenterror")) {
            // agenterror sends the same page-state message as having no network.
            pageType.sHandler.sendEmptyMessage(111);

        }
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }
}
