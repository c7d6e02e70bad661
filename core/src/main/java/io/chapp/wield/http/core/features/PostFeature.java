/*
 * A request method feature fixed to the POST verb.
 */
package io.chapp.wield.http.core.features;

import java.util.Map;

public class PostFeature extends RequestMethodFeature {

    public PostFeature(Map<String, Object> values) {
        super("POST", values);
    }
}
