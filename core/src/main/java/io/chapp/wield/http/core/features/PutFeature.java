/*
 * A request method feature fixed to the PUT verb.
 */
package io.chapp.wield.http.core.features;

import java.util.Map;

public class PutFeature extends RequestMethodFeature {

    public PutFeature(Map<String, Object> values) {
        super("PUT", values);
    }
}
