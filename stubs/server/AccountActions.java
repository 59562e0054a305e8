/*
 * Part of the backend stand-in (see BackendServer): users, sign-up, login and passwords. Table "users": user_guid, phonenumber, password (as posted), nickname, sex, city, logo.
 */
package server;

public class AccountActions {

	void register(BackendServer server) {
	}
}
