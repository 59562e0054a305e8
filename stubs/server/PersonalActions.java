/*
 * Part of the backend stand-in (see BackendServer): the user's own data, personal folder and power.
 */
package server;

public class PersonalActions {

	void register(BackendServer server) {
	}
}
