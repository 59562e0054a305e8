/*
 * Part of the backend stand-in (see BackendServer): friends and messages.
 */
package server;

public class FriendActions {

	void register(BackendServer server) {
	}
}
