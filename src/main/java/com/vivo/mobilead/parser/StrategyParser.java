/*
 * Parses the whole body as one JSON object into a Strategy, whose refresh interval is 0 when the
 * key is absent; a body that is not a JSON object becomes RequestException 102.
 */
package com.vivo.mobilead.parser;

import com.vivo.mobilead.model.Strategy;
import com.vivo.mobilead.request.RequestException;

import org.json.JSONException;
import org.json.JSONObject;

public class StrategyParser implements ResponseParser<Strategy> {

    @Override
    public Strategy parse(String body) throws RequestException {
        try {
            return new Strategy(new JSONObject(body));
        } catch (JSONException e) {
            throw new RequestException(102);
        }
    }
}
