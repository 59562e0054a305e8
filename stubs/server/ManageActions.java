/*
 * Part of the backend stand-in (see BackendServer): managing a published activity: notices, entrants, invitations, edits.
 */
package server;

public class ManageActions {

	void register(BackendServer server) {
	}
}
