/*
 * A request method feature fixed to the DELETE verb.
 */
package io.chapp.wield.http.core.features;

import java.util.Map;

public class DeleteFeature extends RequestMethodFeature {
    public DeleteFeature(Map<String, Object> values) {
        super("DELETE", values);
    }
}
