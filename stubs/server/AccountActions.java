/*
 * Part of the backend stand-in (see BackendServer): users, sign-up, login and passwords.
 */
package server;

public class AccountActions {

	void register(BackendServer server) {
	}
}
