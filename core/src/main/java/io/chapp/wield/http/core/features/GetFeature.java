/*
 * A request method feature fixed to the GET verb.
 */
package io.chapp.wield.http.core.features;

import java.util.Map;

public class GetFeature extends RequestMethodFeature {

    public GetFeature(Map<String, Object> values) {
        super("GET", values);
    }
}
