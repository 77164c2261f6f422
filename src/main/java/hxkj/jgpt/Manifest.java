/*
 * Declares one string constant naming a push-message permission, nested in a static holder class.
 */
package hxkj.jgpt;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "hxkj.jgpt.permission.JPUSH_MESSAGE";
    }
}
