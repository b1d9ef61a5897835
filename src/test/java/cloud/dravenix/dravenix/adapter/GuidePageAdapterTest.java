/*
 * Builds three TextView pages and checks GuidePageAdapter's pager contract on the last one.
 * instantiateItem adds the page to the container and returns a key that isViewFromObject matches
 * to that view. destroyItem then detaches the page again.
 */
package cloud.dravenix.dravenix.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The welcome guide pages through its views with GuidePageAdapter. */
@RunWith(RobolectricTestRunner.class)
public class GuidePageAdapterTest {
    @Test
    public void pagerShowsEachGuidePage() {
        Application app = RuntimeEnvironment.getApplication();
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            TextView page = new TextView(app);
            page.setText("page " + i);
            pages.add(page);
        }
        GuidePageAdapter adapter = new GuidePageAdapter(pages);
        FrameLayout container = new FrameLayout(app);

        // Position 2 is the last valid index for three pages, so this also covers the upper end of
        // the range.
        Object page = adapter.instantiateItem(container, 2);
        assertEquals(3, adapter.getCount());
        assertTrue(adapter.isViewFromObject(pages.get(2), page));
        // assertSame checks the exact container, since instantiateItem must attach the page itself
        // for a pager to show it.
        assertSame(container, pages.get(2).getParent());
        adapter.destroyItem(container, 2, page);
        assertNull(pages.get(2).getParent());
    }
}
