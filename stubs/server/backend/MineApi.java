/*
 * Backend replacement (see Backend): the mine tab: profile, phone, password, feedback, sub-accounts, reviews, staff, places, messages.
 */
package backend;

class MineApi {
    static void register(final Backend b) {
    }
}
