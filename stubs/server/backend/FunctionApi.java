/*
 * Backend replacement (see Backend): the function tab: functions, venues, areas, devices, companies.
 */
package backend;

class FunctionApi {
    static void register(final Backend b) {
    }
}
