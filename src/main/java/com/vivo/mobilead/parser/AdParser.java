/*
 * Parses an ad answer into one AdItem per element of its "ads" array, in array order, each built
 * with the answer's requestId. Malformed JSON, or an element that is not an object, becomes
 * RequestException 102, the response error.
 */
package com.vivo.mobilead.parser;

import com.vivo.ad.model.AdItem;
import com.vivo.mobilead.request.RequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads {"requestId": "...", "ads": [...]}; no "ads" is an empty list.
 */
public class AdParser implements ResponseParser<List<AdItem>> {

    @Override
    public List<AdItem> parse(String body) throws RequestException {
        try {
            JSONObject json = new JSONObject(body);
            // Without a requestId, every item gets null.
            String requestId = json.optString("requestId", null);
            JSONArray ads = json.optJSONArray("ads");
            List<AdItem> list = new ArrayList<>();
            // Checking for null in the loop condition lets a missing or non-array "ads" end as an
            // empty list, not an error.
            for (int i = 0; ads != null && i < ads.length(); i++) {
                list.add(new AdItem(ads.getJSONObject(i), requestId));
            }
            return list;
        } catch (JSONException e) {
            throw new RequestException(102);
        }
    }
}
