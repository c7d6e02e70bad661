/*
 * A request method feature fixed to the PATCH verb.
 */
package io.chapp.wield.http.core.features;

import java.util.Map;

public class PatchFeature extends RequestMethodFeature {
    public PatchFeature(Map<String, Object> values) {
        super("PATCH", values);
    }
}
