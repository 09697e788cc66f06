/*
 * Callback pair for record consumers: onData takes one record's fields, onFinish ends input.
 */
package td.olap.computeengine.bitmap.generate.intel;

public interface DataHandler {
	
	void onData(String[] dataVal);
	
	void onFinish();
}
