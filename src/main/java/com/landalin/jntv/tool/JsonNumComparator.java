/*
 * Orders JSONObjects ascending by one field parsed as an int, so "9" sorts before "10".
 */
package com.landalin.jntv.tool;

import java.util.Comparator;

import org.json.JSONObject;

public class JsonNumComparator implements Comparator<JSONObject> {

    String orderName = "";

    /**
     * 构造函数
     *
     * @param orderName 排序字段
     */
    JsonNumComparator(String orderName) {
        this.orderName = orderName;
    }

    @Override
    public int compare(JSONObject o1, JSONObject o2) {
        String value1 = o1.optString(orderName);
        String value2 = o2.optString(orderName);

        // Every value must be an integer string; a missing field yields "" and Integer.valueOf
        // then throws NumberFormatException.
        int int1 = Integer.valueOf(value1);
        int int2 = Integer.valueOf(value2);
        if (int1 < int2) {
            return -1;
        } else if (int1 > int2) {
            return 1;
        } else {
            return 0;
        }
    }
}
