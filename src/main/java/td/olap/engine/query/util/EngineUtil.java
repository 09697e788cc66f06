/*
 * Converts query engine result values to numbers, builds running totals and most-frequent-value
 * subsets of QueryEngineResult lists, and escapes special characters for sesmatch. Most of the
 * class turns yyyyMMdd integer date ranges into day lists, week or month bounds, or counts. Each
 * date method builds its own SimpleDateFormat and Calendar and walks the calendar one day or one
 * month at a time, so calls share no state. Most date methods print a parse failure and return
 * what they had built so far, or the starting count of 1. getTimeForLossFunnel calls
 * buildTimeIntervalMap several times into one ordered map of labelled [from, to] date pairs, and
 * each call moves the calendar it is given.
 */
package td.olap.engine.query.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.bratarel.bitmap.Bitmap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DateUtils;

import td.olap.engine.query.bean.QueryEngineResult;
import td.olap.engine.query.bean.ResultBean;

public class EngineUtil {
	
	/**
	 * Converts a bean's value to a Double by its runtime type: a String is parsed, a Bitmap gives
	 * its cardinary() count, a Long goes through its decimal text, and a null value counts as 0.0.
	 * Any other type is cast to Double, so an Integer throws ClassCastException; a non-numeric
	 * String throws NumberFormatException.
	 */
	public Double getVfromKV(ResultBean kv) {

		Object value = kv.getValue();
		Double result = null;

		if (value != null) {
			if (value instanceof String) {
				result = Double.parseDouble((String) value);
			} else if (value instanceof Bitmap) {
				result = (double) ((Bitmap) value).cardinary();
			} else if (value instanceof Long) {
				result = Double.parseDouble(String.valueOf(value));
			} else {
				result = (Double) value;
			}

		} else {
			result = 0.0;
		}

		return result;
	}


	/**
	 * Formats the current moment in the default time zone, with a new SimpleDateFormat built on
	 * each call.
	 */
	public static String getnow(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		String now = sdf.format(new Date());
		return now;
	}

	/**
	 * Scans the whole list and keeps the last bean whose key equals key, so with duplicate keys
	 * the later entry wins. A null list, a null or empty key, or no match gives null. A bean with
	 * a null key throws NullPointerException once a non-empty key is compared against it.
	 */
	public ResultBean getByKey(List<ResultBean> list, String key) {
		
		ResultBean resultbean = null;
		
		if (list != null) {
			for (ResultBean rb : list) {
				if (key != null && !"".equals(key) && rb.getKey().equals(key)) {
					resultbean = rb;
				}
			}
			return resultbean;
		}
		
		return resultbean;
	}

	// 处理script
	public static int exameScript(String script){
		// Returns -1 if the script contains any of the four substrings anywhere, even inside a
		// longer word such as "ThreadLocal", and 0 otherwise. A null script throws
		// NullPointerException.
		int flag=0;
		if(script.indexOf("System.exit") >=0 || script.indexOf("for(;;)")>=0 || script.indexOf("while(true)")>=0 || script.indexOf("Thread")>=0){
			flag=-1;
		}
		return flag;
	}
	
	//处理Exception
	public String parseException(String exceptioninfo){
		// When the parser phrase is present, the text after its first occurrence, which begins
		// with " at", is appended to the fixed syntax hint. Any other message is returned
		// unchanged.
		String info=exceptioninfo;
		if(exceptioninfo.indexOf("no viable alternative at") >= 0){
			String[] ex_arr=exceptioninfo.split("no viable alternative");
			info="You have an error in your TQL syntax;please check near "+ex_arr[1];
			return info;
		}else{
			return info;
		}
	}
	//sesmatch方法需要对特殊字符转换
	public String transpecial(String original){
		// Replaces eight characters with word tokens ending in "_&%#", and rollbackspecial
		// reverses this. None of the tokens contains any of the eight characters, so a later
		// replacement never alters a token made by an earlier one. replaceAll takes a regular
		// expression, which is why "(", ")" and "$" are escaped. Example: "a=(1)" becomes
		// "aEQ_&%#LBRACKET_&%#1RBRACKET_&%#".
		String tran_succ_str=null;

		tran_succ_str=original.replaceAll("=", "EQ_&%#")
				.replaceAll("<","LT_&%#")
				.replaceAll(">","GT_&%#")
				.replaceAll("!","EX_&%#")
				.replace(",", "COMMA_&%#")
				.replaceAll("\\(", "LBRACKET_&%#")
				.replaceAll("\\)", "RBRACKET_&%#")
				.replaceAll("\\$","DOLLAR_&%#");
		return tran_succ_str;
	}

	//sesmatch方法需要对特殊字符转换回去
	public String rollbackspecial(String transed){
		// Turns each token back into its character. Input that already held token text before
		// encoding also comes back as the character, so the round trip is exact only when the
		// input contains no token text. In the replacement string, "\\$" escapes the dollar so
		// that a literal "$" is written.
		String original=null;
		original=transed.replaceAll("EQ_&%#", "=")
				.replaceAll("LT_&%#","<")
				.replaceAll("GT_&%#",">")
				.replaceAll("EX_&%#","!")
				.replace("COMMA_&%#",",")
				.replaceAll("LBRACKET_&%#","(")
				.replaceAll("RBRACKET_&%#",")")
				.replaceAll("DOLLAR_&%#","\\$");
		return original;		
	}


	// 为了cumulative
	public static QueryEngineResult accumulate(QueryEngineResult qer, QueryEngineResult qer2) {

		// Builds a running total over qer's values. The total starts from qer2's first value, or
		// from 0 if qer2 has no results, and each sum is stored as Double text under the original
		// key. Example from main: qer values "1" and "1" with qer2 value "5" give "6.0" and then
		// "7.0". A null qer returns a new result whose list was never set, and a non-null qer with
		// a null qer2 throws.
		QueryEngineResult result = new QueryEngineResult();
		List<ResultBean> resultSet = new ArrayList<ResultBean>();
		EngineUtil eUtil = new EngineUtil();

		if (qer != null) {
			result.setKey_list(qer.getKey_list());
			List<ResultBean> para = qer.getResults();
			double num = 0;
			if (qer2.getResults() != null && qer2.getResults().size() > 0) {
				num = eUtil.getVfromKV(qer2.getResults().get(0));
			}
			if (para != null && para.size() > 0) {
				double base = num;
				for (int i = 0; i < para.size(); i++) {
					ResultBean rb = para.get(i);
					Double value = eUtil.getVfromKV(rb);
					Double _res = value + base;
					ResultBean resultbean = new ResultBean();
					resultbean.setKey(rb.getKey());
					resultbean.setValue(_res.toString());
					resultSet.add(resultbean);
					base = _res;
				}
			}
			result.setResults(resultSet);
		}
		return result;
	}

	// 某个时间段增加多少小时
	public static int getTimeIterval(int starttime, int offset) {
		// Adds an hour offset and wraps only the two edge values: 0 - 1 gives 23 and 23 + 1 gives
		// 0. Any other sum is returned as it is, so 22 + 3 gives 25.
		int time = (starttime + offset);
		if (time == -1) {
			time = 23;
		}
		if (time == 24) {
			time = 0;
		}
		return time;
	}


	/**
	 * @param qer
	 * @param offset
	 * @return
	 */
	public static int getTimeIterval(QueryEngineResult qer, int offset) {
		// The first result's key is parsed as the start hour, so an empty result list or a
		// non-numeric key throws.
		return getTimeIterval(Integer.valueOf(qer.getResults().get(0).getKey()), offset);
	}


	// 计算时间段内周数
	public static int getTimeRangeForWeekCount(int starttime, int endtime) {
		// The start is moved back to the Monday of its week, and the end becomes exclusive by
		// adding one day. Example: 20140611, a Wednesday, to 20140617 walks from 20140609 to
		// 20140617 and passes one Saturday, 20140614, so the result is 2.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		int count =1;
		try {
			Calendar c_begin = new GregorianCalendar();
			Calendar c_end = new GregorianCalendar();
			c_begin.setFirstDayOfWeek(Calendar.MONDAY);
			c_end.setFirstDayOfWeek(Calendar.MONDAY);
			c_begin.setTime(sdf.parse(String.valueOf(starttime)));

			c_end.setTime(sdf.parse(String.valueOf(endtime)));
			// 让用户输入的结束时间加一天
			c_end.add(Calendar.DATE, 1);
			// 设置c_begin的日期为当周周一
			c_begin.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			while (c_begin.before(c_end)) {
				// The count starts at 1 and rises once per Saturday before c_end. On a parse
				// failure it returns 1.
				if(c_begin.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
					count++;
				}
				c_begin.add(Calendar.DATE, 1);

			}
			return count;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return count;

	}

	// 计算时间段内周数
	public static int getTimeRangeForWeekCountMonday(int starttime, int endtime) {
		// Counts the same way as getTimeRangeForWeekCount, but the first day of the week is not
		// set. The Sunday that the start moves to therefore depends on the default locale's first
		// day of the week.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		int count =1;
		try {
			Calendar c_begin = new GregorianCalendar();
			Calendar c_end = new GregorianCalendar();
			c_begin.setTime(sdf.parse(String.valueOf(starttime)));

			c_end.setTime(sdf.parse(String.valueOf(endtime)));
			// 让用户输入的结束时间加一天
			c_end.add(Calendar.DATE, 1);
			// 设置c_begin的日期为当周周日
			c_begin.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			while (c_begin.before(c_end)) {
				if(c_begin.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
					count++;
				}
				c_begin.add(Calendar.DATE, 1);

			}
			return count;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return count;

	}



	// 计算时间段内同指定"周"相同的周
	public static List<String> getTimeRangeForWeek(int starttime, int endtime, int order, int weekIndex) {

		// Returns the Monday and Sunday of the weekIndex-th Monday-started week that the range
		// touches, counting from 1. The count rises after each Sunday, so it matches one week
		// only. A weekIndex below 1 or past the last week gives an empty list. Example from main:
		// 20140611 to 20140711 with weekIndex 5 gives 20140707 and 20140713, and that Sunday lies
		// past endtime.
		List<String> result = new ArrayList<String>(2);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			Calendar c_begin = new GregorianCalendar();
			Calendar c_end = new GregorianCalendar();
			c_begin.setFirstDayOfWeek(Calendar.MONDAY);
			c_end.setFirstDayOfWeek(Calendar.MONDAY);
			c_begin.setTime(sdf.parse(String.valueOf(starttime)));

			c_end.setTime(sdf.parse(String.valueOf(endtime)));
			// 让用户输入的结束时间加一天
			c_end.add(Calendar.DATE, 1);
			// 设置c_begin的日期为当周周一
			c_begin.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			int count =1;
			while (c_begin.before(c_end)) {

				if(count == weekIndex){
					c_begin.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
					result.add(sdf.format(c_begin.getTime()));
					c_begin.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
					result.add(sdf.format(c_begin.getTime()));
				}
				if(c_begin.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
					count++;
				}
				c_begin.add(Calendar.DATE, 1);

			}
			return result;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	// 计算时间段内同指定"周"相同的周
	public static List<String> getTimeRangeForWeekMONDAY(int starttime, int endtime, int order, int weekIndex) {

		// Same steps and same result as getTimeRangeForWeek.
		List<String> result = new ArrayList<String>(2);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			Calendar c_begin = new GregorianCalendar();
			Calendar c_end = new GregorianCalendar();
			c_begin.setFirstDayOfWeek(Calendar.MONDAY);
			c_end.setFirstDayOfWeek(Calendar.MONDAY);
			c_begin.setTime(sdf.parse(String.valueOf(starttime)));

			c_end.setTime(sdf.parse(String.valueOf(endtime)));
			// 让用户输入的结束时间加一天
			c_end.add(Calendar.DATE, 1);
			// 设置c_begin的日期为当周周一
			c_begin.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			int count =1;
			while (c_begin.before(c_end)) {

				if(count == weekIndex){
					c_begin.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
					result.add(sdf.format(c_begin.getTime()));
					c_begin.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
					result.add(sdf.format(c_begin.getTime()));
				}
				if(c_begin.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
					count++;
				}
				c_begin.add(Calendar.DATE, 1);

			}
			return result;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	// 计算时间段内月数
	public static int getTimeRangeForMonthCount(int starttime, int endtime) {
		// Counts the calendar months the range touches. The start moves to the first of its month
		// and the end to the last day of its month, and each month end passed strictly before that
		// last day adds one. Example: 20140611 to 20140711 passes only 20140630, so the result is
		// 2.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		int count =1;
		try {

			Calendar c_begin = new GregorianCalendar();
			Calendar c_end = new GregorianCalendar();

			c_begin.setTime(sdf.parse(String.valueOf(starttime)));

			c_end.setTime(sdf.parse(String.valueOf(endtime)));
			// 结束时间设为当月最后一天
			c_end.set(Calendar.DATE,c_end.getActualMaximum(Calendar.DAY_OF_MONTH));

			c_begin.set(Calendar.DATE, 1);
			while (c_begin.before(c_end)) {
				if(c_begin.get(Calendar.DATE) == c_begin.getActualMaximum(Calendar.DAY_OF_MONTH) ){
					count++;
				}
				c_begin.add(Calendar.DATE, 1);

			}
			return count;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return count;

	}

	// 计算时间段内同指定"月"相同的月
	public static List<String> getTimeRangeForMonth(int starttime, int endtime, int order, int monthIndex) {
		// Returns the first and last day of the monthIndex-th month the range touches, counting
		// from 1, or an empty list if there is no such month. Example from main: 20140611 to
		// 20140711 with index 2 reaches count 2 on 20140630, matches on 20140701, and gives
		// 20140701 and 20140731.
		List<String> result = new ArrayList<String>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {

			Calendar c_begin = new GregorianCalendar();
			Calendar c_end = new GregorianCalendar();

			c_begin.setTime(sdf.parse(String.valueOf(starttime)));

			c_end.setTime(sdf.parse(String.valueOf(endtime)));
			// 结束时间设为当月最后一天
			c_end.set(Calendar.DATE,c_end.getActualMaximum(Calendar.DAY_OF_MONTH));

			c_begin.set(Calendar.DATE, 1);
			int count =1;
			while (c_begin.before(c_end)) {

				if(count == monthIndex){
					c_begin.set(Calendar.DATE, 1);
					result.add(sdf.format(c_begin.getTime()));
					c_begin.set(Calendar.DATE, c_begin.getActualMaximum(Calendar.DAY_OF_MONTH));
					result.add(sdf.format(c_begin.getTime()));
				}
				if(c_begin.get(Calendar.DATE) == c_begin.getActualMaximum(Calendar.DAY_OF_MONTH) ){
					count++;
				}
				c_begin.add(Calendar.DATE, 1);

			}
			return result;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;

	}
	// 计算时间段内月的第一天
	public static List<String> getTimeRangeForMonthStart(int starttime, int endtime, int order) {
		// Lists the first day of every month the range touches: each pass jumps from the month's
		// first day to its last day and then one day on. Example: 20140611 to 20140711 gives
		// 20140601 and 20140701.
		List<String> result = new ArrayList<String>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {

			Calendar c_begin = new GregorianCalendar();
			Calendar c_end = new GregorianCalendar();

			c_begin.setTime(sdf.parse(String.valueOf(starttime)));

			c_end.setTime(sdf.parse(String.valueOf(endtime)));
			// 结束时间设为当月最后一天
			c_end.set(Calendar.DATE,c_end.getActualMaximum(Calendar.DAY_OF_MONTH));

			c_begin.set(Calendar.DATE, 1);
			while (c_begin.before(c_end)) {
				c_begin.set(Calendar.DATE, 1);
				result.add(sdf.format(c_begin.getTime()));
				c_begin.set(Calendar.DATE, c_begin.getActualMaximum(Calendar.DAY_OF_MONTH));
				c_begin.add(Calendar.DATE, 1);
			}
			return result;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;

	}


	// 取得时间段的格式方法，如果order是负数，就是从后往前
	public static List<String> getTimeRange(int starttime, int endtime, int order, int days) {

		// Lists each day from starttime to endtime, after first moving endtime by days (-1 drops
		// the last day). The start is added exactly as given, and the loop adds only the days
		// strictly between start and end. When order is below 0, each day is inserted at the
		// front, so the list runs from newest to oldest.
		List<String> result = new ArrayList<String>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		try {
			Date begin = sdf.parse(String.valueOf(starttime));
			result.add(String.valueOf(starttime));
			Date end = sdf.parse(String.valueOf(endtime));
			Calendar cal = Calendar.getInstance();
			if(days != 0){
				cal.setTime(end);
				cal.add(Calendar.DATE, days);
				end = cal.getTime();
			}
			cal.setTime(begin);
			boolean bContinue = true;
			while (bContinue) {
				// 根据日历的规则，为给定的日历字段添加或减去指定的时间量
				cal.add(Calendar.DAY_OF_MONTH, 1);

				if (!end.after(cal.getTime())) {
					break;
				}
				if(order < 0){
					result.add(0,sdf.format(cal.getTime()));
				}else{
					result.add(sdf.format(cal.getTime()));
				}
			}
			// After the loop, cal is on or after end, so end is added only when cal landed exactly
			// on it. When start is on or after end, the list holds only starttime. Example from
			// main: 20140528 to 20140627 gives 31 dates.
			if (cal.getTime().before(end) || cal.getTime().equals(end)) {
				if(order < 0){
					result.add(0,sdf.format(end));
					return result;
				}else{
					result.add(sdf.format(end));
					return result;
				}
			}

		} catch (ParseException e) {

		}
		// Reached when the walk passed end without landing on it, or after a parse failure, which
		// is ignored. An unreadable start gives an empty list, and an unreadable end gives only
		// starttime.
		return result;

	}

	//workbench流失
	//构造时间段map方法
	private static void buildTimeIntervalMap(Calendar cal,long num,int amount,String postfix,SimpleDateFormat sdf,Map<String,String[]> results,int... excludeDays){
		// Writes into the caller's map and moves cal forward, so a caller must reset the calendar
		// before reusing it, and a later key with the same text replaces an earlier one. When
		// called without exclusions, excludeDays is an empty array. flag is set back to true after
		// every index.
		boolean flag=true;
		// Each index i covers cal+1 through cal+amount days and leaves cal at that last day; an
		// excluded index is moved past but not added. Keys are i plus the postfix, for example "3月".
		for(int i=1;i<=num;i++){
			//第几天，第几周，第几月生成的map的key的序号,如果在数组中则不添加
			if(excludeDays != null){
				for(int e=0;e<excludeDays.length;e++){
					if(i==excludeDays[e]){
						flag=false;
					}
				}
			}

			if(flag){
				String[] r=new String[2];
				cal.add(Calendar.DAY_OF_MONTH,1);
				r[0]=sdf.format(cal.getTime());
				cal.add(Calendar.DAY_OF_MONTH,amount-1);
				r[1]=sdf.format(cal.getTime());
				results.put(i+postfix,r);
			}else{
				cal.add(Calendar.DAY_OF_MONTH,amount);
			}
			flag=true;
		}
	}

	/**
	 *
	 * @param starttime  起始时间
	 * @param flag       按日：0，按周：1
	 */
	public static Map<String,String[]> getTimeForLossFunnel(int starttime,int flag){
		// num is the whole number of days from starttime's midnight to this moment minus one day,
		// truncated, and for flag 1 it becomes whole weeks. Any flag other than 0 takes the weekly
		// branch. The range of num decides which labelled intervals go into the insertion-ordered
		// map, with days before weeks, months and a year. Example with flag 0 and num 10: "1日" to
		// "3日" are the three days after the start, "1周" covers days 1 to 7 and "2周" covers days 8
		// to 14.
		Map<String,String[]> results=Maps.newLinkedHashMap();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Calendar startCal=Calendar.getInstance();
			Calendar endCal=Calendar.getInstance();
			startCal.setTime(sdf.parse(String.valueOf(starttime)));
			Calendar tempCal = Calendar.getInstance();
			tempCal.setTime(sdf.parse(String.valueOf(starttime)));
			endCal.add(Calendar.DAY_OF_MONTH, -1);
			// 起始时间到昨天的天数
			long num=(endCal.getTimeInMillis()-startCal.getTimeInMillis())/DateUtils.MILLIS_PER_DAY;
			if(flag==1){
				num=num/7;
			}
			if(flag==0){
				// A start of yesterday or later makes num zero or negative, so no interval is
				// built and the map stays empty.
				if(num<=7){		//一周以内，按天
					buildTimeIntervalMap(startCal,num,1,"日",sdf,results);
				}else if(num>=366){		//超过一年,按照每30天，间隔2，4，5，7月
					// Keeps indexes 1 and 3. "3月" covers days 61 to 90 after the start.
					buildTimeIntervalMap(startCal,5,30,"月",sdf,results,2,4,5,7);
					startCal.setTime(sdf.parse(String.valueOf(starttime)));
					buildTimeIntervalMap(startCal,2,365,"年",sdf,results);
				}else if(num>=8 && num<14){		//前三天按天，再按周
					buildTimeIntervalMap(tempCal,3,1,"日",sdf,results);
					startCal.setTime(sdf.parse(String.valueOf(starttime)));
					buildTimeIntervalMap(startCal,2,7,"周",sdf,results);
				}else if(num>=14 && num<31){
					buildTimeIntervalMap(tempCal,3,1,"日",sdf,results);
					startCal.setTime(sdf.parse(String.valueOf(starttime)));
					buildTimeIntervalMap(startCal,2,7,"周",sdf,results);
					startCal.setTime(sdf.parse(String.valueOf(starttime)));
					buildTimeIntervalMap(startCal,1,30,"月",sdf,results);
				}else if(num>=31 && num<91){
					buildTimeIntervalMap(tempCal,3,1,"日",sdf,results);
					startCal.setTime(sdf.parse(String.valueOf(starttime)));
					buildTimeIntervalMap(startCal,2,7,"周",sdf,results);
					startCal.setTime(sdf.parse(String.valueOf(starttime)));
					buildTimeIntervalMap(startCal,3,30,"月",sdf,results);
				}else if(num>=91 && num<180){		//大于三个月的状况,按照每30天
					buildTimeIntervalMap(startCal,6,30,"月",sdf,results);
				}else if(num>=180 && num<=365){		//大于半年的状况,按照月、年，按照每30天，跳过第2，4月
					// Keeps indexes 1, 3 and 5: "1月" covers days 1 to 30, "3月" days 61 to 90 and
					// "5月" days 121 to 150, and then "1年" covers days 1 to 365.
					buildTimeIntervalMap(startCal,5,30,"月",sdf,results,2,4,6,8);
					startCal.setTime(sdf.parse(String.valueOf(starttime)));
					buildTimeIntervalMap(startCal,1,365,"年",sdf,results);
				}
			}else{								//如果按周流失的情况
				if(num<=9){
					buildTimeIntervalMap(startCal,num,7,"周",sdf,results);
				}else if(num>=10 && num<26){
					buildTimeIntervalMap(startCal,3,7,"周",sdf,results);
					startCal.setTime(sdf.parse(String.valueOf(starttime)));
					buildTimeIntervalMap(startCal,3,30,"月",sdf,results);
				} else if(num>=26){
					buildTimeIntervalMap(startCal,3,7,"周",sdf,results);
					startCal.setTime(sdf.parse(String.valueOf(starttime)));
					// Keeps indexes 1, 2, 3 and 6; "6月" covers days 151 to 180 after the start.
					buildTimeIntervalMap(startCal,6,30,"月",sdf,results,4,5);
					if(num>=52){
						startCal.setTime(sdf.parse(String.valueOf(starttime)));
						buildTimeIntervalMap(startCal,1,365,"年",sdf,results);
					}
				}

			}
		}catch (ParseException e){
			e.printStackTrace();
		}
		return results;
	}


	/**
	 * Returns the beans whose value occurs most often, each mapped to that count. A higher count
	 * clears the map, and an equal count joins it. Example: for values "1", "1" and "5", the beans
	 * with "1" score 2 and are kept, and "5" scores 1 and is dropped.
	 */
	private static Map<ResultBean,Integer> mostResultBeanValue(QueryEngineResult qer){
		Map<ResultBean,Integer> map=  new HashMap<ResultBean,Integer>();
		List<ResultBean> rbs = qer.getResults();
		String str = rbs.toString();
		String rbv ="";
		int count =0;
		int result=0;
		for(ResultBean rb : rbs){
			// Counts how often "=value]" appears in the list's string form. This needs each bean's
			// toString to end its value with "]". A null value throws.
			rbv = "="+rb.getValue().toString()+"]";
			String temp = str.replace(rbv, "");
			// Removing every token shortens the text by the token's length once per occurrence.
			// For example, "=1]" found twice cuts 6 characters, and 6 / 3 = 2.
			count = (str.length()-temp.length())/(rbv.length());
			if(count>result){
				map.clear();
				map.put(rb, count);
				result = count;
			}else if(count == result ){
				map.put(rb, count);
			}
		}
		return map;
	}


	/**
	 * Replaces qer's result list in place and returns the same object. A null qer, a null list or
	 * an empty list is returned unchanged. The new list follows HashMap key order, so the original
	 * order is lost.
	 */
	public static QueryEngineResult mostQer(QueryEngineResult qer){
		if(qer!=null && qer.getResults()!=null && qer.getResults().size()!=0){
			Map<ResultBean,Integer> map = mostResultBeanValue(qer);
			qer.setResults(Lists.newArrayList(map.keySet()));
		}
		return qer;
	}




	/**
	 * Runs several helpers on fixed sample dates and values, prints each result to standard
	 * output, and ignores args.
	 */
	public static void main(String[] args) {
		QueryEngineResult qer = new QueryEngineResult();
		QueryEngineResult qer2 = new QueryEngineResult();

		ResultBean rb = new ResultBean();
		rb.setKey("ccc");
		rb.setValue("1");

		ResultBean rb3 = new ResultBean();
		rb3.setKey("ccc");
		rb3.setValue("1");
		
		ResultBean rb2 = new ResultBean();
		rb2.setKey("bbb");
		rb2.setValue("5");
		
		qer.setResults(Lists.newArrayList(rb,rb3));
		qer2.setResults(Lists.newArrayList(rb2));

		System.out.println(EngineUtil.accumulate(qer,qer2));
		System.out.println(getTimeRangeForWeek(20140611,20140711,1,5));
		System.out.println(getTimeRangeForMonth(20140611, 20140711, 1, 2));
		System.out.println(getTimeRange(20140528,20140627,1,0));
		System.out.println(getTimeForLossFunnel(20140503, 1));


		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			Date end = sdf.parse("20140323");
			Calendar cal = Calendar.getInstance();
			cal.setTime(end);
			cal.add(Calendar.DATE, 280);
			System.out.println(sdf.format(cal.getTime()));

		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	// 计算时间段内每周的周一
	public static List<String> getTimeRangeForWeekStart(int starttime, int endtime, int order) {

		// Lists the Monday of every Monday-started week the range touches. Each pass records the
		// Monday, jumps to that week's Sunday and steps one day to the next Monday. Example:
		// 20140611 to 20140711 gives 20140609, 20140616, 20140623, 20140630 and 20140707.
		List<String> result = new ArrayList<String>(2);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			Calendar c_begin = new GregorianCalendar();
			Calendar c_end = new GregorianCalendar();
			c_begin.setFirstDayOfWeek(Calendar.MONDAY);
			c_end.setFirstDayOfWeek(Calendar.MONDAY);
			c_begin.setTime(sdf.parse(String.valueOf(starttime)));

			c_end.setTime(sdf.parse(String.valueOf(endtime)));
			// 让用户输入的结束时间加一天
			c_end.add(Calendar.DATE, 1);
			// 设置c_begin的日期为当周周一
			c_begin.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			while (c_begin.before(c_end)) {
				c_begin.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				result.add(sdf.format(c_begin.getTime()));
				c_begin.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				c_begin.add(Calendar.DATE, 1);
			}
			return result;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;

	}
}
