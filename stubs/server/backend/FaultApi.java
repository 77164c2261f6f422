/*
 * Backend replacement (see Backend): the distributed faults (/outerdistribute/...).
 */
package backend;

class FaultApi {
    static void register(final Backend b) {
    }
}
