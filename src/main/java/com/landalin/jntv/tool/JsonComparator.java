/*
 * Orders JSONObjects by the string value of one field, ascending when orderType is true and
 * reversed when it is false.
 */
package com.landalin.jntv.tool;

import java.util.Comparator;

import org.json.JSONObject;

public class JsonComparator implements Comparator<JSONObject> {
	public JsonComparator(String order, boolean ordertype) {
        orderField = order;
        orderType = ordertype;
    }
	/**
	 * Both fields are overwritten by the constructor, so these initial values never take effect.
	 */
	boolean orderType = true; // true 升序 默认
    String orderField = "";
	@Override
	public int compare(JSONObject lhs, JSONObject rhs) {
        int result = 0;
        // optString returns an empty string for a missing field, so such objects come first in
        // ascending order.
        String lhsOrder = lhs.optString(orderField);
        String rhsOrder = rhs.optString(orderField);
            // The comparison is textual: "10" sorts before "9" in ascending order because '1' <
            // '9'.
            if(lhsOrder.compareTo(rhsOrder) < 0) {
                result = 1;
                if(orderType) {
                    result = -1;
                }					
            } else if(lhsOrder.compareTo(rhsOrder) > 0) {
                result = -1;
                if(orderType) {
                    result = 1;
                }
            } else {
                result = 0;
            }
		return  result;
	}
}
