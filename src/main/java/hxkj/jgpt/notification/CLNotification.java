/*
 * Carries one posted notification: the name that picks which registered handlers receive it, plus
 * a map of payload values that is passed to each of them.
 */
package hxkj.jgpt.notification;

import java.util.HashMap;
import java.util.Map;

public class CLNotification {
	private Map<String, Object> userInfo = new HashMap<String, Object>();
	private String notificationName = "";

	public CLNotification() {
	}

	public CLNotification(String notifiName, Map<String, Object> map) {
		setUserInfo(map);
		setNotificationName(notifiName);
	}

	public Map<String, Object> getUserInfo() {
		return userInfo;
	}

	/**
	 * Stores the caller's map reference directly, so the poster and every receiving handler share
	 * the same map object.
	 */
	public void setUserInfo(Map<String, Object> userInfo) {
		this.userInfo = userInfo;
	}

	public void setNotificationName(String notificationName) {
		this.notificationName = notificationName;
	}

	public String getNotificationName() {
		return notificationName;
	}
}
