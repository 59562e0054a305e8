/*
 * Part of the backend stand-in (see BackendServer): teams and their members.
 */
package server;

public class TeamActions {

	void register(BackendServer server) {
	}
}
