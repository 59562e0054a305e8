/*
 * Part of the backend stand-in (see BackendServer): forum posts, likes and comments.
 */
package server;

public class ForumActions {

	void register(BackendServer server) {
	}
}
