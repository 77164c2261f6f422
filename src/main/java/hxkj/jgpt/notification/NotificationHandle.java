/*
 * Callback that NotificationCenter invokes with each posted notification whose name this handler
 * was registered for.
 */
package hxkj.jgpt.notification;

public interface NotificationHandle  {
	/**
	 * NotificationHandle消息处理器
	 * 
	 * */
	public abstract void receiveNotification(CLNotification notify);

}
