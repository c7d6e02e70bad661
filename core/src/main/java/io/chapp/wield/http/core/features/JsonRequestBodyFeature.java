/*
 * Serialises the feature's value to JSON with Jackson and sets it as the request body with media
 * type application/json.
 */
package io.chapp.wield.http.core.features;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.chapp.wield.http.core.ApiException;
import io.chapp.wield.http.core.RequestContext;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class JsonRequestBodyFeature extends AbstractHttpFeature {

    /**
     * Each instance builds its own mapper; findAndRegisterModules adds any Jackson modules found
     * on the classpath.
     */
    private final ObjectMapper objectMapper = new ObjectMapper().findAndRegisterModules();

    public JsonRequestBodyFeature(Map<String, Object> values) {
        super(values);
    }

    @Override
    public void applySettings(RequestContext requestContext) {
        try {
            // The value comes from the annotation or from the parameter argument. A null value
            // serialises to the JSON text null.
            requestContext.setRequestBody(RequestBody.create(MediaType.parse("application/json"), objectMapper.writeValueAsBytes(getValue())));
        } catch (JsonProcessingException e) {
            throw new ApiException("Failed to parse json request body", e);
        }
    }
}
