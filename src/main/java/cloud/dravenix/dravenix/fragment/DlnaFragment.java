/*
 * Shows a single image that, when tapped, opens a fixed download web page through an ACTION_VIEW
 * intent, letting the system pick an app such as a browser to show it. The listener set in
 * initData uses the view already found in initView, while lazyLoad and stopLoad do nothing.
 */
package cloud.dravenix.dravenix.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.fragment.base.BaseFragment;

public class DlnaFragment extends BaseFragment {

    private ImageView dlnaAction;

    @Override
    protected int setLayoutResourceID() {
        return R.layout.fragment_home_dlna;
    }

    @Override
    protected void initView() {

        dlnaAction = (ImageView) $$(R.id.image_view_dlna_action);

    }

    @Override
    protected void initData() {

        dlnaAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://h5.download.example/download/tv/";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK starts the viewing app in its own task rather than on top of this
                // screen's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });


    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void stopLoad() {

    }
}
