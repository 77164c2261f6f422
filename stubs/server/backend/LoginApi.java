/*
 * Backend replacement (see Backend): login, registration, SMS codes, password recovery, venue and manufacturer forms, uploads.
 */
package backend;

class LoginApi {
    static void register(final Backend b) {
    }
}
