/*
 * Parses a successful response body into a JSONObject. A body that is not a JSON object throws,
 * and NetTask reports that through onFailure.
 */
package com.elrilor.io;

import org.json.JSONObject;

/**
 * A NetTask whose result is the response body parsed as a JSONObject.
 */
public class NetJSONTask extends NetTask {

	public NetJSONTask(OnProcessListener listener) {
		super(listener);
	}

	@Override
	protected Object process(String body) throws Exception {
		return new JSONObject(body);
	}
}
