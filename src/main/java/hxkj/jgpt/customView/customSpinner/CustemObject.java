/*
 * Wraps one string so a spinner item displays it through toString.
 */
package hxkj.jgpt.customView.customSpinner;

public class CustemObject {
	
	public String data = "";
	
	@Override
	public String toString() {
		return data;
	}

}
