/*
 * Parses a package's home set JSON into tab labels, colours, icon names and a list of sections,
 * each holding its course cells. Sections whose cellType is -100 act as tab headers, and
 * scrollviewmap links each header, by its order among headers, to its place in data.
 */
package com.pridero.index.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 套餐首页set数据源
 */
public class HomePagesBean {
    public ArrayList<String> packageID = new ArrayList<String>();
    public ArrayList<HomeBeantype> data = new ArrayList<HomeBeantype>();
    /** 栏目位置 -> data中对应"-100"板块的位置 */
    public HashMap<Integer, Integer> scrollviewmap = new HashMap<Integer, Integer>();
    public String topArrowIcon;
    public String topBackgroundColor;
    public String bottomBackgroundColor;
    public String midArrowIcon;

    public HomePagesBean(String strs) {
        try {
            // Any JSONException ends parsing and is only logged, keeping whatever was read: a
            // missing packageID leaves both lists empty and the four strings null.
            JSONObject json = new JSONObject(strs);
            JSONArray ids = json.getJSONArray("packageID");
            for (int i = 0; i < ids.length(); i++) {
                packageID.add(ids.getString(i));
            }
            // optString yields "" for an absent key, so these four are never null once this point
            // is reached.
            topArrowIcon = json.optString("topArrowIcon");
            topBackgroundColor = json.optString("topBackgroundColor");
            bottomBackgroundColor = json.optString("bottomBackgroundColor");
            midArrowIcon = json.optString("midArrowIcon");
            // data is required; when it is missing the colours above are kept but no sections are
            // read.
            JSONArray cells = json.getJSONArray("data");
            for (int i = 0; i < cells.length(); i++) {
                JSONObject cell = cells.getJSONObject(i);
                HomeBeantype type = new HomeBeantype();
                type.cellType = cell.optString("cellType");
                type.topIcon = cell.optString("topIcon");
                // cellList is optional; without it the section keeps an empty list.
                JSONArray list = cell.optJSONArray("cellList");
                for (int j = 0; list != null && j < list.length(); j++) {
                    JSONObject c = list.getJSONObject(j);
                    HomeBeanDetailsCourse course = new HomeBeanDetailsCourse();
                    course.courseID = c.optString("courseID");
                    course.title2 = c.optString("title2");
                    course.title3 = c.optString("title3");
                    course.courseIcon = c.optString("courseIcon");
                    course.imagetype = c.optString("imagetype");
                    type.cellList.add(course);
                }
                // The key is the count of headers seen so far and the value is i, which equals
                // this section's index in data since every earlier section was added. For
                // cellTypes -100, 0, -100 the map becomes 0 to 0 and 1 to 2.
                if (type.cellType.equals("-100")) {
                    scrollviewmap.put(scrollviewmap.size(), i);
                }
                data.add(type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static class HomeBeantype {
        public String cellType;
        public String topIcon;
        public ArrayList<HomeBeanDetailsCourse> cellList = new ArrayList<HomeBeanDetailsCourse>();
    }

    public static class HomeBeanDetailsCourse {
        public String courseID;
        public String title2;
        public String title3;
        public String courseIcon;
        public String imagetype;
    }
}
