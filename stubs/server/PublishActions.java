/*
 * Part of the backend stand-in (see BackendServer): publishing activities and teams-independent activity data.
 */
package server;

public class PublishActions {

	void register(BackendServer server) {
	}
}
