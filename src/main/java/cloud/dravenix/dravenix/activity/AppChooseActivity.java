/*
 * Shows the shared HomeFragment.appInfos list so the user can tick single apps or switch to an
 * "all apps" mode, then saves that choice. initAdapter refills the adapter from the whole shared
 * list, keeping only entries that match the search text. The all-apps toggle and row clicks change
 * checkAllapp and the checked flags on those shared entries. The two choices exclude each other:
 * turning all-apps on clears every tick, and ticking an app turns all-apps off. updateSelect runs
 * on the back arrow or back key and stores the ticked package names through SpeedDriver and
 * DraveNixService.
 */
package cloud.dravenix.dravenix.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.DraveNixService;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.activity.base.BaseComActivity;
import cloud.dravenix.dravenix.adapter.AppAdapter;
import cloud.dravenix.dravenix.fragment.HomeFragment;
import cloud.dravenix.dravenix.utils.CloseActivityWay;

import java.util.ArrayList;
import java.util.List;

public class AppChooseActivity extends BaseComActivity {

    private ImageView allapp;
    private ImageView reback;
    private ListView applist;
    private AppAdapter appAdapter;
    private EditText search;
    /**
     * Lower-cased, trimmed search text; empty means every entry passes matchFilter.
     */
    private String filter = "";
    /**
     * Starts true, but initAdapter turns it off as soon as any shared entry is already ticked.
     */
    private boolean checkAllapp = true;

    @Override
    protected void initView() {
        CloseActivityWay.activityList.add(this);
        setContentView(R.layout.activity_choose_app);

        reback = (ImageView) $$(R.id.iv_back_app);
        allapp = (ImageView) $$(R.id.iv_all_app);

        applist = (ListView) $$(R.id.applist);
        search = (EditText) $$(R.id.search_app);
    }

    @Override
    protected void initData() {

        // The adapter must exist before initAdapter, which starts by calling clearData on it.
        appAdapter = new AppAdapter(this);

        initAdapter();


        reback.setOnClickListener(v -> {
            updateSelect();
            finish();
        });
        // Switching off only changes the adapter mode and icon; switching on also unticks every
        // shared entry, even ones hidden by the filter.
        allapp.setOnClickListener(v -> {
            if (checkAllapp) {
                checkAllapp = false;
                appAdapter.setAllApp(false);
                allapp.setImageResource(R.drawable.ic_app_close);
            } else {
                checkAllapp = true;
                appAdapter.setAllApp(true);
                if (HomeFragment.appInfos != null) {
                    for (AppAdapter.AppData appInfo : HomeFragment.appInfos)
                        appInfo.checked = false;
                }
                allapp.setImageResource(R.drawable.ic_app_open);
            }
            appAdapter.notifyDataSetChanged();
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Normalised once here so matchFilter can do case-insensitive substring checks,
                // e.g. " Chat " becomes "chat".
                filter = s.toString().toLowerCase().trim();
                // Rebuilds from the full shared list rather than narrowing the current rows, so
                // deleting characters brings entries back.
                initAdapter();
                appAdapter.notifyDataSetChanged();
            }
        });

        applist.setAdapter(appAdapter);
        applist.setOnItemClickListener((parent, view, position, id) -> {
            AppAdapter.AppData appData = (AppAdapter.AppData) appAdapter.getItem(position);
            if (appData == null) return;
            // Ticking an app while all-apps mode is on switches the mode off and shows the closed
            // icon, since the flag is already false when the inner check runs.
            if (appData.checked) {
                appData.checked = false;
            } else {
                appData.checked = true;
                if (checkAllapp) {
                    checkAllapp = false;
                    appAdapter.setAllApp(false);
                    if (checkAllapp) {
                        allapp.setImageResource(R.drawable.ic_app_open);
                    } else {
                        allapp.setImageResource(R.drawable.ic_app_close);
                    }
                }
            }
            appAdapter.notifyDataSetChanged();
        });

    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Saves before normal back handling; dispatchKeyEvent sees both press and release, and
        // each call rebuilds the same values from the shared list.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            updateSelect();
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Counts ticks across the whole list, not just the filtered rows, so a hidden ticked app still
     * forces all-apps mode off.
     */
    private void initAdapter() {
        appAdapter.clearData();
        int checkCount = 0;

        if (HomeFragment.appInfos != null) {
            for (AppAdapter.AppData appInfo : HomeFragment.appInfos) {
                if (appInfo.checked) {
                    checkCount++;
                }
                if (matchFilter(appInfo))
                    appAdapter.addData(appInfo);
            }
        }
        if (checkAllapp && checkCount > 0) {
            checkAllapp = false;
            appAdapter.setAllApp(false);
            if (checkAllapp) {
                allapp.setImageResource(R.drawable.ic_app_open);
            } else {
                allapp.setImageResource(R.drawable.ic_app_close);
            }
        }
    }

    /**
     * Matches on display name or package name, e.g. filter "map" passes an app named "Maps".
     */
    private boolean matchFilter(AppAdapter.AppData appData) {
        if (filter.isEmpty())
            return true;
        if (appData.appName.toLowerCase().contains(filter))
            return true;
        return appData.appPackageName.toLowerCase().contains(filter);
    }

    /**
     * Static and reads only the shared list, so it saves nothing if that list is null.
     */
    public static void updateSelect() {
        if (HomeFragment.appInfos == null) return;

        boolean more = false;
        List<String> apps = new ArrayList<>();
        String summery = null;
        for (AppAdapter.AppData appInfo : HomeFragment.appInfos) {
            if (!appInfo.checked) continue;
            apps.add(appInfo.appPackageName);
            // The summary keeps adding names while its current length plus the next name stays
            // under 12: "Mail" then "Chat" gives "Mail,Chat" (4+4=8), then "Video" fails (9+5=14),
            // sets more and ends with "Mail,Chat...".
            if (summery == null)
                summery = appInfo.appName;
            else if (!more && summery.length() + appInfo.appName.length() < 12)
                summery = summery + "," + appInfo.appName;
            else
                more = true;
        }
        if (more) summery = summery + "...";
        // With nothing ticked the list is stored as an empty string, the summary stays null and
        // the service gets null.
        if (apps.size() == 0) {
            SpeedDriver.setUserParamString("selectAppList", "");
            SpeedDriver.setUserParamString("selectAppSummery", summery);
            DraveNixService.setAccelApps(null);
        } else {
            // Converted to an array because both the user param and the service take String[].
            String[] appArray = new String[apps.size()];
            apps.toArray(appArray);
            SpeedDriver.setUserParamArray("selectAppList", appArray);
            SpeedDriver.setUserParamString("selectAppSummery", summery);
            DraveNixService.setAccelApps(appArray);
        }

    }

}
