/*
 * Gives each pager tab a fixed lifecycle: onCreateView inflates the layout from
 * setLayoutResourceID, calls initView and then initData, and optionally registers with the event
 * bus. Visibility changes from onViewCreated, setUserVisibleHint and onDestroyView all pass
 * through showLoad, whose loaded flag pairs each lazyLoad with one later stopLoad. Subclasses opt
 * into events by overriding isRegisterEventBus and get them through receiveEvent on the main
 * thread.
 */
package cloud.dravenix.dravenix.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cloud.dravenix.dravenix.utils.eventbus.Event;
import cloud.dravenix.dravenix.utils.eventbus.EventBusUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the pager tabs: inflates setLayoutResourceID, then runs initView and initData; lazyLoad
 * runs while the tab is shown with its view built, stopLoad when it is hidden again.
 */
public abstract class BaseFragment extends Fragment {
    private View rootView;
    /**
     * True between a lazyLoad and its matching stopLoad, so repeated visibility calls never run
     * either method twice in a row.
     */
    private boolean loaded = false;

    protected abstract int setLayoutResourceID();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void lazyLoad();

    protected abstract void stopLoad();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is set before initView, so $$ lookups made inside initView and initData already
        // find their views.
        rootView = inflater.inflate(setLayoutResourceID(), container, false);
        initView();
        initData();
        // Registered before onResume, so events the tab posts there reach it.
        if (isRegisterEventBus())
            EventBusUtil.register(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The visibility hint may have arrived before the view existed; it is applied here now
        // that rootView is built.
        showLoad(getUserVisibleHint());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before onCreateView is only stored by super; onViewCreated applies
        // it later.
        if (rootView != null) {
            showLoad(isVisibleToUser);
        }
    }

    private void showLoad(boolean visible) {
        if (visible && !loaded) {
            loaded = true;
            lazyLoad();
        } else if (!visible && loaded) {
            loaded = false;
            stopLoad();
        }
    }

    @Override
    public void onDestroyView() {
        // Runs stopLoad if the tab was loaded, so a destroyed view never stays loaded and the next
        // onViewCreated can call lazyLoad again.
        showLoad(false);
        if (isRegisterEventBus())
            EventBusUtil.unregister(this);
        rootView = null;
        super.onDestroyView();
    }

    /**
     * Subclasses return true to be registered in onCreateView and unregistered in onDestroyView.
     */
    protected boolean isRegisterEventBus() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(Event event) {
        if (event != null) {
            receiveEvent(event);
        }
    }

    protected void receiveEvent(Event event) {
    }

    protected <T extends View> T $$(int id) {
        // Works only between onCreateView and onDestroyView, because rootView is null outside that
        // window.
        return rootView.findViewById(id);
    }

    long lastClick = 0;

    /**
     * True when more than 1000 ms have passed since the last accepted click, like
     * BaseComActivity.fastClick.
     */
    protected boolean fastClick() {
        long cur = System.currentTimeMillis();
        // With lastClick at 0 the first click passes; a second click 600 ms later is rejected and
        // leaves lastClick unchanged, so the 1000 ms window still counts from the first one.
        if (cur - lastClick > 1000) {
            lastClick = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    public void startWithoutExtras(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }
}
