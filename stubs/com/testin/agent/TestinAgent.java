// Stand-in for the Testin crash-reporting SDK's TestinAgent (com.testin.agent), which no registry
// serves. Nothing is reported anywhere; init only accepts its arguments.
package com.testin.agent;

import android.content.Context;

public class TestinAgent {

	public static void init(Context context, String appKey, String channel) {
	}
}
