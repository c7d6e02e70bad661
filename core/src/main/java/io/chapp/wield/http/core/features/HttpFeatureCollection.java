/*
 * Source of annotation-to-feature bindings; it passes each pair to the binder it is given.
 */
package io.chapp.wield.http.core.features;

import java.lang.annotation.Annotation;
import java.util.function.BiConsumer;

public interface HttpFeatureCollection {

    void loadFeatures(BiConsumer<Class<? extends Annotation>, Class<? extends HttpFeature>> binder);

}
