/*
 * A request method feature fixed to the HEAD verb.
 */
package io.chapp.wield.http.core.features;

import java.util.Map;

public class HeadFeature extends RequestMethodFeature {
    public HeadFeature(Map<String, Object> values) {
        super("HEAD", values);
    }
}
