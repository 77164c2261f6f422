/*
 * Stand-in for DSBridge (a JavaScript bridge for WebView that no registry here serves): the
 * callback that receives what a page's handler returned.
 */
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
