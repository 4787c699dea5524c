// Stand-in for CityPicker (me.leefeng.citypicker, not served by any registry): only what this app calls.
package me.leefeng.citypicker;

/** Receives the confirmed region as "province-city-district", e.g. "广东省-深圳市-南山区". */
public interface CityPickerListener {
    void getCity(String name);
}
