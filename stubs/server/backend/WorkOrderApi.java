/*
 * Backend replacement (see Backend): current faults, dispatching and reviewing work orders.
 */
package backend;

class WorkOrderApi {
    static void register(final Backend b) {
    }
}
