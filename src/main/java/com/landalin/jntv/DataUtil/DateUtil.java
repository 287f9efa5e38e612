package com.landalin.jntv.DataUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 今天加上dayOffset天的日期，-1 昨天，0 今天，1 明天
	 */
	public static Date getDate(int dayOffset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, dayOffset);
		return c.getTime();
	}

	/**
	 * 当前时间，格式同F_CRDATE：yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrent() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
