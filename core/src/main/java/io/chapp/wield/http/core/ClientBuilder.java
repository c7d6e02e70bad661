/*
 * Assembles a client for one interface. forInterface supplies the shared registries, the with
 * methods collect client-level features in call order, and build wraps everything in a dynamic
 * proxy whose calls WieldHttpClient handles. Each builder keeps its own feature list, while the
 * two registries sit in static fields that are filled on first use and then shared by every later
 * builder.
 */
package io.chapp.wield.http.core;

import io.chapp.wield.http.core.authentication.AuthenticationMethod;
import io.chapp.wield.http.core.features.BaseUrlFeature;
import io.chapp.wield.http.core.features.ExternalAuthenticationFeature;
import io.chapp.wield.http.core.features.FeatureRegistry;
import io.chapp.wield.http.core.features.HttpFeature;
import io.chapp.wield.http.core.response.ResponseParserRegistry;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClientBuilder<T> {

    /**
     * Filled lazily by forInterface on the first call and reused for every builder after that.
     */
    private static FeatureRegistry classpathFeatureRegistry;
    private static ResponseParserRegistry classpathResponseParserRegistry;

    private final FeatureRegistry featureRegistry;
    private final ResponseParserRegistry responseParserRegistry;
    /**
     * Features added through this builder; the handler places them after the interface's own
     * features.
     */
    private final List<HttpFeature> clientLevelFeatures = new ArrayList<>();
    private final Class<T> type;

    private ClientBuilder(Class<T> type, FeatureRegistry featureRegistry,
            ResponseParserRegistry responseParserRegistry) {
        this.type = type;
        this.featureRegistry = featureRegistry;
        this.responseParserRegistry = responseParserRegistry;
    }

    /**
     * Creates new builder.
     * 
     * The classpath is scanned to find {@link io.chapp.wield.http.core.features.HttpFeature HttpFeatures}. The result is cached, so feel
     * free to call this method as often as you need.
     * 
     * @param type
     *            the interface
     * @param <T>
     *            the type
     * @return The client builder for the given interface
     * @see FeatureRegistry
     * @see io.chapp.wield.http.core.features.HttpFeature
     */
    public static <T> ClientBuilder<T> forInterface(Class<T> type) {
        if (classpathFeatureRegistry == null) {
            classpathFeatureRegistry = FeatureRegistry.scanClasspath();
        }
        if (classpathResponseParserRegistry == null) {
            classpathResponseParserRegistry = ResponseParserRegistry.scanClasspath();
        }
        return new ClientBuilder<>(type, classpathFeatureRegistry, classpathResponseParserRegistry);
    }

    public ClientBuilder<T> withBaseUrl(String baseUrl) {
        // Wraps the URL in a BaseUrlFeature under the key "value". Calling this twice adds two
        // such features, and both stay in the list in order.
        clientLevelFeatures.add(new BaseUrlFeature(Collections.<String, Object> singletonMap("value", baseUrl)));
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    public ClientBuilder<T> with(AuthenticationMethod authentication) {
        with(new ExternalAuthenticationFeature(authentication));
        return this;
    }

    public ClientBuilder<T> with(HttpFeature feature) {
        clientLevelFeatures.add(feature);
        return this;
    }

    @SuppressWarnings("unchecked")
    public T build() {
        // The handler copies this list into its own, so features added after build do not reach
        // the proxy that build returned.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                new WieldHttpClient(type, clientLevelFeatures,
                        featureRegistry, responseParserRegistry));
    }

}
