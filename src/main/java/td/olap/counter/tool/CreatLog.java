/*
 * Logs through commons-logging. setErrorLog and setInfoLog first retarget the log4j appender named
 * Error or Info, on the logger of the same name, before logging; setInfo and setDebug write to
 * this class's own logger and leave files alone.
 */
package td.olap.counter.tool;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Appender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Logger;

public class CreatLog {
	
	private static Log error;
	private static Log info;
	private static Log log = LogFactory.getLog(CreatLog.class);
	
	
	public static void setErrorLog(String name, String message){
		// A name of Pool writes to logs/PoolError.log; each call retargets the shared appender, so
		// the latest name wins.
		setLogFile("Error", "Error", name + "Error");
		error = LogFactory.getLog("Error");
		error.error(message);
	}
	
	public static void setInfoLog(String name, String message){
		setLogFile("Info", "Info", name + "Info");
		info = LogFactory.getLog("Info");
		info.info(message);
	}
	
	// One step of a query batch, e.g. its timing.
	public static void setInfo(String batch, String step, String message){
		log.info("batch " + batch + " : " + step + " " + message);
	}
	
	public static void setDebug(String clazz, String method, String message){
		log.debug(clazz + "." + method + message);
	}
	
	/**
	 * Acts only when the appender is a DailyRollingFileAppender; activateOptions reopens it on the
	 * new path.
	 */
	public static void setLogFile(String loggerName,String appenderName,String logName){
		Appender appender = Logger.getLogger(loggerName).getAppender(appenderName);
		if(appender instanceof DailyRollingFileAppender){
			DailyRollingFileAppender fappender = (DailyRollingFileAppender) appender;
			fappender.setFile("logs/" + logName + ".log");
			fappender.activateOptions();
		}
	}
	
}
