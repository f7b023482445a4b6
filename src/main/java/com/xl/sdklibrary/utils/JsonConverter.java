/*
 * Converts between lists and JSON array strings with org.json, returning an empty string or an
 * empty list when conversion fails instead of throwing.
 */
package com.xl.sdklibrary.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonConverter {
    public static String arrayListToJson(ArrayList<?> mList) {
        String listString = "";
        try {
            JSONArray mJSONArray = new JSONArray(mList);
            listString = mJSONArray.toString();
        } catch (Exception e) {
            LogUtils.e("list转成string失败 = " + e.getMessage());
        }
        return listString;
    }

    public static ArrayList<Long> jsonStringToArrayList(String listString) {
        ArrayList<Long> mList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(listString);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Elements that cannot be read as a long become -1, so ["3","x"] yields [3, -1].
                mList.add(jsonArray.optLong(i, -1));
            }
        } catch (JSONException e) {
            LogUtils.e("string转成list失败 = " + e.getMessage());
        }
        return mList;
    }
}
