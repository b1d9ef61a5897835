/*
 * Three-page guide shown in a ViewPager, with a row of dots marking the current page and a start
 * text that closes the screen. initViewPager must run before initPoint, because the dots are sized
 * from the viewList it builds. onPageSelected then updates the dots and, on the last page, swaps
 * the dot row for the start text. imageIdArray sets the page count and the text chosen for each
 * page.
 */
package cloud.dravenix.dravenix.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.activity.base.BaseComActivity;
import cloud.dravenix.dravenix.adapter.GuidePageAdapter;
import cloud.dravenix.dravenix.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页
 */

public class WelcomeActivity extends BaseComActivity implements ViewPager.OnPageChangeListener {
    private ViewPager vp;
    private TextView ib_start;
    private ImageView[] ivPointArray;
    private ViewGroup vg;
    private List<View> viewList;
    public LayoutInflater maininflater;
    private int[] imageIdArray;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_welcome);
        vp = (ViewPager) $$(R.id.guide_vp);
        vg = (ViewGroup) $$(R.id.guide_ll_point);
        ib_start = (TextView) $$(R.id.guide_ib_start);
        // Finishing is the only action of the start text, which appears only on the last page.
        ib_start.setOnClickListener(view -> finish());
        maininflater = LayoutInflater.from(this);
        initViewPager();
        initPoint();
    }

    /**
     * One dot per page, with the first drawn selected because the pager opens on page 0. Sizes are
     * given in pixels: 20 by 20, with 30 of horizontal padding.
     */
    private void initPoint() {
        ivPointArray = new ImageView[viewList.size()];
        for (int i = 0, size = viewList.size(); i < size; i++) {
            ImageView view = new ImageView(this);
            view.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            view.setPadding(30, 0, 30, 0);
            ivPointArray[i] = view;
            if (i == 0) {
                view.setBackgroundResource(R.drawable.ic_ponit_);
            } else {
                view.setBackgroundResource(R.drawable.ic_ponit);
            }
            vg.addView(ivPointArray[i]);
        }
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        vp = (ViewPager) findViewById(R.id.guide_vp);
        // 引导图片资源
        imageIdArray = new int[]{R.drawable.guide_flash_1,
                R.drawable.guide_flash_2, R.drawable.guide_flash_3};
        // 实例化↑图片资源ArrayList
        viewList = new ArrayList<>();
        for (int imageId : imageIdArray) {
            // 获取一个Layout用来载入引导图片
            View view = maininflater.inflate(R.layout.adapter_guide_item, null);
            ImageView guideImage = (ImageView) UIUtils.$$(view, R.id.guide_iv);
            TextView guideText = (TextView) UIUtils.$$(view, R.id.guide_tv);
            guideImage.setImageResource(imageId);
            // Each page's text is picked by comparing its image id to the array entries, so page 0
            // gets wel_text1, page 1 wel_text2 and page 2 wel_text3.
            if (imageId == imageIdArray[0]) {
                guideText.setText(getString(R.string.wel_text1));
            } else if (imageId == imageIdArray[1]) {
                guideText.setText(getString(R.string.wel_text2));
            } else if (imageId == imageIdArray[2]) {
                guideText.setText(getString(R.string.wel_text3));
            }
            // 将引导图片加入List
            viewList.add(view);
        }
        // 设置ViewPager的适配器
        vp.setAdapter(new GuidePageAdapter(viewList));
        // 设置页面变化监听器
        vp.addOnPageChangeListener(this);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Each pass marks the selected dot and clears every other one; for position 1 of 3, dot 1
        // is selected and dots 0 and 2 are cleared.
        for (int i = 0, size = imageIdArray.length; i < size; i++) {
            ivPointArray[position].setBackgroundResource(R.drawable.ic_ponit_);
            if (position != i) {
                ivPointArray[i].setBackgroundResource(R.drawable.ic_ponit);
            }
        }
        // On the last page, position 2 with three images, the start text appears and the dots
        // become invisible while keeping their space. Any earlier page hides the start text and
        // shows the dots again.
        if (position == imageIdArray.length - 1) {
            ib_start.setVisibility(View.VISIBLE);
            vg.setVisibility(View.INVISIBLE);
        } else {
            ib_start.setVisibility(View.GONE);
            vg.setVisibility(View.VISIBLE);
        }


    }

}
