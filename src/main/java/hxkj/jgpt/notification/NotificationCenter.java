/*
 * Routes named notifications from posters to registered handlers through one shared instance. Each
 * registration is stored as its own single-entry map from name to handler in a list. The same
 * handler can therefore be registered several times, and it is then called once per registration.
 * Posting wraps the payload in a CLNotification and calls the matching handlers synchronously, in
 * registration order, on the poster's thread.
 */
package hxkj.jgpt.notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotificationCenter {
	private static NotificationCenter instance = null;
	private ArrayList<Map<String, NotificationHandle>> listenersArr = new ArrayList<Map<String, NotificationHandle>>();

	/**
	 * Creates the instance lazily on the first call; later calls return the same object, so every
	 * caller shares one listener list.
	 */
	public static NotificationCenter getInstance() {
		if (instance == null) {
			instance = new NotificationCenter();
		}
		return instance;
	}

	/* 增加观察者 */
	public void addListener(NotificationHandle listener, String notifiName) {
		Map<String, NotificationHandle> map = new HashMap<String, NotificationHandle>();
		map.put(notifiName, listener);
		listenersArr.add(map);
	}

	/**
	 * Removes every registration whose name matches and whose handler is the same object; this
	 * compares identity, not equals. The index steps back after each removal so that the entry
	 * shifted into slot i is still checked.
	 */
	public void removeListener(NotificationHandle listener, String notifiName) {
		for (int i = 0; i < listenersArr.size(); i++) {
			Map<String, NotificationHandle> map = listenersArr.get(i);
			NotificationHandle ob = map.get(notifiName);
			if ((ob != null) && (ob == listener)) {
				listenersArr.remove(i);
				i--;
			}
		}
	}

	/* 消息转发 重载1 字典 */
	public void postNotification(String notifiName, Map<String, Object> userInfo) {
		CLNotification notification = new CLNotification(notifiName, userInfo);
		for (int i = 0; i < listenersArr.size(); i++) {
			Map<String, NotificationHandle> map = listenersArr.get(i);
			NotificationHandle ob = map.get(notifiName);
			if (ob != null) {
				ob.receiveNotification(notification);
			}
		}
	}

	/* 消息转发 重载2 字符串 */
	public void postNotification(String notifiName, String content) {
		// Puts the string under the key "content", which is where handlers must read it from the
		// user info map.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content", content);
		CLNotification notification = new CLNotification(notifiName, map);
		for (int i = 0; i < listenersArr.size(); i++) {
			Map<String, NotificationHandle> listenerMap = listenersArr.get(i);
			NotificationHandle ob = listenerMap.get(notifiName);
			if (ob != null) {
				ob.receiveNotification(notification);
			}
		}
	}

}
