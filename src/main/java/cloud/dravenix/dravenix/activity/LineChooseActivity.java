/*
 * Shows a list of lines the user can pick. The list holds a fixed first entry plus every gate from
 * SpeedDriver.getSupportGates that has a description. The user's limitkbps value decides both the
 * first entry's label and what a tap does. Below 5*1024 the list is display only. Otherwise a tap
 * stores the chosen address as the gateAddr user parameter and asks the list to redraw.
 */
package cloud.dravenix.dravenix.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.SpeedUtil;
import cloud.dravenix.dravenix.activity.base.BaseComActivity;
import cloud.dravenix.dravenix.adapter.LineAdapter;
import cloud.dravenix.dravenix.utils.CloseActivityWay;

public class LineChooseActivity extends BaseComActivity {
    private ListView linelist;
    private LineAdapter lineAdapter;
    private ImageView reback;


    @Override
    protected void initView() {
        // Registers this screen in CloseActivityWay.activityList before the layout is set; nothing
        // in this class removes it again.
        CloseActivityWay.activityList.add(this);
        setContentView(R.layout.activity_choose_line);
        reback = (ImageView) $$(R.id.iv_back_line);
        linelist = (ListView) $$(R.id.line_normal_list);

    }

    @Override
    protected void initData() {
        lineAdapter = new LineAdapter(this);
        long limitKbps = SpeedDriver.getUserInfoLong("limitkbps");
        // Same threshold as the click handler: 5*1024 = 5120. A limitkbps of 4096 labels the first
        // row as the free line, while 8192 labels it as automatic selection; the address is the
        // same in both cases.
        if(limitKbps < 5*1024){
            lineAdapter.addData("192.168.8.8", SpeedUtil.getLangString("免费线路","Free Line"));
        }else{
            lineAdapter.addData("192.168.8.8", SpeedUtil.getLangString("自动选择","Auto Select"));
        }
        String[] gates = SpeedDriver.getSupportGates();
        if(gates!=null) {
            // Gates with a null or empty description are skipped, so list positions do not match
            // indexes in gates.
            for (String addr : gates) {
                String desc = SpeedDriver.getGateDesc(addr, "CN");
                if (desc!=null && !desc.isEmpty())
                    lineAdapter.addData(addr, desc);
            }
        }

        reback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        linelist.setAdapter(lineAdapter);
        linelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The limit is read again at tap time rather than taken from initData, so a change
                // to limitkbps while the screen is open decides the next tap.
                long limitKbps = SpeedDriver.getUserInfoLong("limitkbps");
                if(limitKbps < 5*1024){
                    // Free users who tap row 0 get neither a tip nor a change; a tap on any other
                    // row shows the tip and stores nothing.
                    if(position!=0){
                        SpeedUtil.showTips(LineChooseActivity.this, SpeedUtil.getLangString("选择线路是VIP权益哦~","Select line is a VIP right."));
                    }
                    return;
                }
                LineAdapter.LineData lineData = (LineAdapter.LineData) lineAdapter.getItem(position);
                if (lineData == null)
                    return;
                SpeedDriver.setUserParamString("gateAddr", lineData.lineAddr);
                // Asks the list to redraw once the new gateAddr has been stored.
                lineAdapter.notifyDataSetChanged();
            }
        });
    }

}
