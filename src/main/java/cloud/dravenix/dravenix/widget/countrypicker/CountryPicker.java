/*
 * Dialog that lists every region libphonenumber supports, each with its calling code and a name in
 * the current language, sorted by that language's collation. A tap hands the chosen Country to
 * OnPick and closes the dialog. getaCountry also works on its own and falls back to China for
 * regions libphonenumber does not know.
 */
package cloud.dravenix.dravenix.widget.countrypicker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * <p>国家/地区及电话区号选择对话框。地区与区号取自 libphonenumber，名称按当前语言显示</p>
 */
public class CountryPicker extends DialogFragment {
    private OnPick onPick;

    public static CountryPicker newInstance(Bundle args, OnPick onPick) {
        CountryPicker picker = new CountryPicker();
        picker.setArguments(args);
        // onPick is kept only in this instance and not in the arguments, so a recreated dialog has
        // none; a tap then still dismisses it.
        picker.onPick = onPick;
        return picker;
    }

    /** The country of a region code such as "CN"; an unknown region gives China. */
    public static Country getaCountry(Context ctx, String regionCode) {
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode);
        // libphonenumber returns 0 for an unknown or invalid region code, which then yields CN
        // with calling code 86.
        if (code == 0) {
            regionCode = "CN";
            code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode);
        }
        return new Country(code, displayName(ctx, regionCode), regionCode);
    }

    private static String displayName(Context ctx, String regionCode) {
        Locale language = ctx.getResources().getConfiguration().locale;
        // A locale that carries only a region gives that region's name in the user's language,
        // e.g. "JP" read in English gives Japan.
        return new Locale("", regionCode).getDisplayCountry(language);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context ctx = requireContext();
        List<Country> countries = new ArrayList<>();
        for (String region : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            countries.add(getaCountry(ctx, region));
        }
        Collator collator = Collator.getInstance(ctx.getResources().getConfiguration().locale);
        // The Collator orders names by the current language's rules instead of raw character
        // codes.
        Collections.sort(countries, (a, b) -> collator.compare(a.name, b.name));

        ListView list = new ListView(ctx);
        list.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, countries));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (onPick != null) {
                // The adapter shows this same list, so position indexes the tapped Country.
                onPick.onPick(countries.get(position));
            }
            dismiss();
        });
        return list;
    }
}
