/*
 * Checks CountryPicker's dialling-code lookup by region, which gives China's 86 for an unknown
 * region. It also checks that clicking a row of the picker's list passes that row's Country to the
 * callback given to newInstance.
 */
package cloud.dravenix.dravenix.widget.countrypicker;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Login and bind show the dialling code of the cached region and let the user pick another. */
@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest {
    @Test
    public void givesTheDiallingCodeOfARegionAndFallsBackToChina() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(86, CountryPicker.getaCountry(app, "CN").code);
        assertEquals(44, CountryPicker.getaCountry(app, "GB").code);
        assertEquals(86, CountryPicker.getaCountry(app, "no such region").code);
    }

    @Test
    public void pickingARowHandsItsCountryToOnPick() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Country> picked = new ArrayList<>();
        // picked::add collects each country that the picker hands over.
        CountryPicker picker = CountryPicker.newInstance(null, picked::add);
        picker.show(activity.getSupportFragmentManager(), "country");
        // Runs the looper so the dialog fragment is shown and its view exists before getView().
        ShadowLooper.idleMainLooper();

        ListView list = (ListView) picker.getView();
        // Searches for the row whose locale is JP rather than relying on the list's order.
        int japan = 0;
        while (!((Country) list.getItemAtPosition(japan)).locale.equals("JP")) japan++;
        // A null view and id 0 are enough to reach the list's item-click handling.
        list.performItemClick(null, japan, 0);

        assertEquals(81, picked.get(0).code);
    }
}
