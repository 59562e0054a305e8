/*
 * Part of the backend stand-in (see BackendServer): schedules (knock-out and round robin) and scores.
 */
package server;

public class ScheduleActions {

	void register(BackendServer server) {
	}
}
