/*
 * Measures elapsed wall-clock time: take a start value from getStart, then useTime prints the
 * milliseconds since then after the given message.
 */
package td.olap.computer.util;

public class Util {

	public static long l1 = 0;
	public static long l2 = 0;
	
	public static long getStart(){
		return System.currentTimeMillis();
	}
	
	public static long getStartByNano(){
		return System.currentTimeMillis();
	}
	
	public static void useTime(long start, String message){
		long end = System.currentTimeMillis();
		System.out.println(message + " use time : " + (end - start) + " ms.");
	}
	
}
