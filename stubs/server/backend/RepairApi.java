/*
 * Backend replacement (see Backend): the repairer's work orders, maintenance faults, history and push messages.
 */
package backend;

class RepairApi {
    static void register(final Backend b) {
    }
}
