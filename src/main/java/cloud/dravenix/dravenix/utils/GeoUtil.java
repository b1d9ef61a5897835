/*
 * Checks phone numbers and email addresses typed into forms, and looks up a place description for
 * a phone number, using libphonenumber's shared PhoneNumberUtil and offline geocoder. The
 * four-argument showDiffToast validates the input and writes an error string resource into the
 * given TextView. The two-argument overload writes a prompt asking for input.
 */
package cloud.dravenix.dravenix.utils;

import android.widget.TextView;

import cloud.dravenix.dravenix.R;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

public class GeoUtil {

    public static PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
    public static PhoneNumberOfflineGeocoder geocoder = PhoneNumberOfflineGeocoder.getInstance();

    public static boolean isNumeric(String str){
        // Scans from the last character down to the first. An empty string never enters the loop,
        // so it counts as numeric.
        for (int i = str.length();--i>=0;){
            if (!Character.isDigit(str.charAt(i))){
                return false;
            }
        }
        return true;
    }

    public static String getGeo(String nationalNumber, String countryCode) {
        // Both strings must be plain integers, or parseInt/parseLong throw NumberFormatException;
        // nothing here catches it.
        int countryCode_=Integer.parseInt(countryCode);
        long nationalNumber_=Long.parseLong(nationalNumber);
        Phonenumber.PhoneNumber phoneNumber = new Phonenumber.PhoneNumber();
        phoneNumber.setCountryCode(countryCode_);
        phoneNumber.setNationalNumber(nationalNumber_);
        // The description is in the locale of the app context's current configuration and may be
        // empty when the geocoder has no entry.
        return geocoder.getDescriptionForNumber(phoneNumber, UIUtils.getContext().getResources().getConfiguration().locale);
    }

    public static boolean isPhoneNumberValid(String nationalNumber, String countryCode) {
        PhoneNumberUtil phoneUtil=PhoneNumberUtil.getInstance();
        try {
            // A parse failure yields false instead of an exception. The stripped country code is
            // passed as the default region for numbers without a leading "+".
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(nationalNumber, countryCode.replace("+", ""));
            return phoneUtil.isValidNumber(phoneNumber);
        } catch (NumberParseException e) {
            return false;
        }
    }

    /**
     * Returns true when an error text was set. Nothing is checked when countryCode is empty, and
     * isEmail true means email, false means phone.
     */
    public static boolean showDiffToast(TextView mTvError,boolean isEmail,String inputname,String countryCode){
        if(!StringUtils.isEmpty(countryCode)) {
            // For a phone, the country code is prefixed to the input, e.g. "+86" and "13800000000"
            // become "+8613800000000", so the number parses by its own "+" prefix.
            if (!isEmail && !isPhoneNumberValid(countryCode + inputname, countryCode.replace("+", ""))) { //手机
                mTvError.setText(R.string.input_valid_phone_name);
                return true;
            } else if (isEmail && !FormatFactory.isEmail(inputname)) {
                 mTvError.setText(R.string.input_valid_email_name);
                return  true;
            }
        }
        return false;
    }

    public static void showDiffToast(TextView mTvError,boolean isEmail) {
        if (isEmail) {
            mTvError.setText(R.string.input_email_name);
        } else {
            mTvError.setText(R.string.input_phone_name);
        }
    }
}
