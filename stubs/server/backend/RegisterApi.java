/*
 * Backend replacement (see Backend): registration of venue operators and manufacturers, password
 * recovery, and a logged-in merchant's venues.
 */
package backend;

class RegisterApi {
    static void register(final Backend b) {
    }
}
