// Stand-in for the SMS verification service's callback type (SMSSDK).
package cn.smssdk;

public class EventHandler {

	/** event 2: a code was sent; event 3: a code was checked. result -1 is success, 0 failure. */
	public void afterEvent(int event, int result, Object data) {
	}
}
