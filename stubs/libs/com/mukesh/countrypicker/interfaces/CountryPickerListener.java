package com.mukesh.countrypicker.interfaces;

/**
 * Stand-in for the country-picker-android library (not served here): told which country the user
 * picked in CountryPicker. code is the ISO 3166 region code, dialCode has a leading "+", and
 * flagDrawableResID is 0 as this stand-in has no flag images.
 */
public interface CountryPickerListener {

    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
