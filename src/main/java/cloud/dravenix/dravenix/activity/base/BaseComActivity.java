/*
 * Base activity that applies the app locale and a title-less window, then runs three empty hooks
 * in order (init, initView, initData) and, if the subclass asks for it, registers with the event
 * bus. Subclasses override the hooks and isRegisterEventBus. Bus events of type Event arrive on
 * the main thread and are passed to receiveEvent or receiveStickyEvent. A static field keeps a
 * reference to one live instance, and the class also offers view lookup, click throttling,
 * activity starts and toasts.
 */
package cloud.dravenix.dravenix.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import cloud.dravenix.dravenix.utils.DialogUtil;
import cloud.dravenix.dravenix.utils.LanguageUtil;
import cloud.dravenix.dravenix.utils.UIUtils;
import cloud.dravenix.dravenix.utils.eventbus.Event;
import cloud.dravenix.dravenix.utils.eventbus.EventBusUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("unused")
public class BaseComActivity extends AppCompatActivity {

    /**
     * Set to the first instance created; a later instance replaces it only if the held one is
     * finishing at that moment.
     */
    public static BaseComActivity comActivity; //监测activity是否存在

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (comActivity == null) {
            synchronized (BaseComActivity.class) {
                if (comActivity == null) {
                    comActivity = this;
                }
            }
        }  else {
            if (comActivity == null || comActivity.isFinishing()) {
                comActivity = this;
            }
        }
        LanguageUtil.setApplicationLanguage(this);
        // Requested before the hooks run, so any content view a subclass sets in them comes after
        // it, as window features must be requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
        init();
        initView();
        initData();
        // Registration comes after the hooks, so sticky events reach the subclass only once its
        // views exist; this flag must give the same answer here and in onDestroy.
        if (isRegisterEventBus())
            EventBusUtil.register(this);
    }

    protected void init() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected boolean isRegisterEventBus() {
        return false;
    }

    protected <T extends View> T $$(int id) {
        return findViewById(id);
    }

    protected <T extends View> T $$(View view, int id) {
        return view.findViewById(id);
    }


    long lastClick = 0;

    /**
     * Returns true only when more than 1000 ms have passed since the last accepted click. Rejected
     * clicks leave lastClick alone, so taps at 600 and 1100 ms after an accepted one give false,
     * then true.
     */
    protected boolean fastClick() { //用来防止快速点击
        long cur = System.currentTimeMillis();
        if (cur - lastClick > 1000) {
            lastClick = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    public void startWithoutExtras(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    protected void startWithExtras(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void toast(String msg) {
        UIUtils.showToastStr(msg);
    }

    public void toast(int stringId) {
        UIUtils.showToastStr(stringId);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(Event busBean) {
        if (busBean != null) {
            receiveEvent(busBean);
        }
    }

    protected void receiveEvent(Event eventBean) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStickyEventBusCome(Event busBean) {
        if (busBean != null) {
            receiveStickyEvent(busBean);
        }
    }

    protected void receiveStickyEvent(Event eventBean) {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtil.setLocal(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtil.closeDialog();
        if (isRegisterEventBus())
            EventBusUtil.unregister(this);
    }

}
