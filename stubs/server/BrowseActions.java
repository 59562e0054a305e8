/*
 * Part of the backend stand-in (see BackendServer): the home list, ads, hot events, nearby, city choice and the circle page.
 */
package server;

public class BrowseActions {

	void register(BackendServer server) {
	}
}
