/*
 * Holds no fields, so either constructor gives an object without state.
 */
package com.action.hzzq.model;

import java.util.Map;

public class MatchModel {

	public MatchModel(Map<String, TeamModel> matchMap) {
	}

	public MatchModel() {
	}
}
