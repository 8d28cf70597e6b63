/*
 * A plain holder that Gson fills by reflection from the JSON field names, so the fields keep those
 * exact names and need no setters. OptionsPickerView shows getPickerViewText for each province.
 */
package com.evralix.views.wheelview;

import java.util.List;

/**
 * A province of assets/city/province.json (read with Gson): its name and code and its cities, each
 * with the names and codes of its districts.
 */
public class JsonBean {

    private String name;
    private String name_id;
    private List<CityBean> city;

    public String getName() {
        return name;
    }

    public String getName_id() {
        return name_id;
    }

    /**
     * Returns the list as Gson read it, which is null when the JSON has no city entry.
     */
    public List<CityBean> getCityList() {
        return city;
    }

    /** Text the picker shows for the province. */
    public String getPickerViewText() {
        return name;
    }

    /**
     * Returns the same value as getName_id.
     */
    public String getPickerViewText_Id() {
        return name_id;
    }

    public static class CityBean {
        private String name;
        private String name_id;
        private List<String> area;
        private List<String> area_id;

        public String getName() {
            return name;
        }

        public String getName_id() {
            return name_id;
        }

        public List<String> getArea() {
            return area;
        }

        public List<String> getArea_id() {
            return area_id;
        }
    }
}
