/*
 * Date helpers built on SimpleDateFormat, creating a new formatter per call.
 */
package td.olap.computeengine.bitmap.generate.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * n is a day offset from the current time, so -1 with yyyyMMdd yields yesterday in that form.
	 */
	public static String getNDaysString(int n, String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, n);
		return sdf.format(calendar.getTime());
	}
	
	/**
	 * Reformats a date string and returns it as a number, for example input yyyy-MM-dd with output
	 * yyyyMM gives a six-digit integer. Null arguments or a parse failure return null; an output
	 * pattern producing non-digits makes parseInt throw.
	 */
	public static Integer dateFormat(String date, String inPattern,String outPattern){
		if(date == null || inPattern == null || outPattern == null){
			return null;
		}
		SimpleDateFormat inFormater = new SimpleDateFormat(inPattern);
		SimpleDateFormat outFormater = new SimpleDateFormat(outPattern);
		try {
			Date d = inFormater.parse(date);
			return Integer.parseInt(outFormater.format(d));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String format(Date date, String pattern){
		return new SimpleDateFormat(pattern).format(date);
	}
}
