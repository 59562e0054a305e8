/*
 * Part of the backend stand-in (see BackendServer): activity details, joining and members.
 */
package server;

public class JoinActions {

	void register(BackendServer server) {
	}
}
