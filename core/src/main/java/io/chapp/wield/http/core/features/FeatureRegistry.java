/*
 * Maps feature annotations to HttpFeature classes and turns the annotations on an interface, a
 * method and its parameters into feature instances. Bindings come from the caller or from every
 * HttpFeatureCollection that ServiceLoader finds. For each annotation marked @Feature, wrapper
 * annotations are unwrapped into the annotations they contain, the attributes are read into a map
 * by reflection, and the bound class is built through its public Map constructor. Annotations
 * without @Feature are skipped. A feature annotation with no binding fails with
 * IllegalArgumentException.
 */
package io.chapp.wield.http.core.features;

import io.chapp.wield.http.api.features.Feature;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureRegistry {

    private static final Logger LOGGER = LoggerFactory.getLogger(FeatureRegistry.class);

    /**
     * Keyed by exact annotation type.
     */
    private final Map<Class<? extends Annotation>, Class<? extends HttpFeature>> bindings;

    public FeatureRegistry(Map<Class<? extends Annotation>, Class<? extends HttpFeature>> bindings) {
        this.bindings = bindings;
    }

    public static FeatureRegistry scanClasspath() {
        ServiceLoader<HttpFeatureCollection> loader = ServiceLoader.load(HttpFeatureCollection.class);
        Map<Class<? extends Annotation>, Class<? extends HttpFeature>> bindings = new HashMap<>();
        for (HttpFeatureCollection collection : loader) {
            LOGGER.debug("Loading collection {}", collection.getClass().getSimpleName());
            // All collections put into one map, so for a duplicate annotation the binding from the
            // collection iterated last wins.
            collection.loadFeatures(bindings::put);
        }
        LOGGER.debug("Loaded {} features", bindings.size());
        return new FeatureRegistry(bindings);
    }

    public List<HttpFeature> forInterface(Class<?> clazz) {
        return forAnnotations(clazz.getAnnotations(), this::getValueFromAnnotation);
    }

    public List<HttpFeature> forMethod(Method method, Object[] args) {
        // The list holds the method's features first, then parameter features in parameter order.
        List<HttpFeature> features = forAnnotations(method.getAnnotations(), this::getValueFromAnnotation);

        Parameter[] parameters = method.getParameters();
        for (int i = 0; i < parameters.length; i++) {
            // args must hold one entry per parameter. The argument overwrites the annotation's own
            // value attribute, so @Header(name = "X-Id") on a parameter given "42" yields
            // {name=X-Id, value=42}.
            Object value = args[i];
            features.addAll(forAnnotations(parameters[i].getAnnotations(), annotation -> {
                Map<String, Object> values = getValueFromAnnotation(annotation);
                values.put("value", value);
                return values;
            }));
        }

        return features;
    }

    private List<HttpFeature> forAnnotations(Annotation[] annotations, Function<Annotation, Map<String, Object>> valueProvider) {
        return Arrays.stream(annotations)
            .flatMap(this::resolveFeatureAnnotations)
            .map(annotation -> buildFeature(annotation, valueProvider))
            .collect(Collectors.toList());
    }

    private Stream<Annotation> resolveFeatureAnnotations(Annotation annotation) {
        Class<? extends Annotation> annotationType = annotation.annotationType();
        Feature feature = annotationType.getAnnotation(Feature.class);

        if (feature == null) {
            return Stream.empty();
        }

        if (feature.wrapper()) {
            try {
                return Arrays.stream((Annotation[]) annotationType.getMethod("value").invoke(annotation));
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                throw new IllegalArgumentException("Could not resolve repeatable annotation @" + annotationType.getSimpleName(), e);
            }
        }

        return Stream.of(annotation);
    }

    private HttpFeature buildFeature(Annotation annotation, Function<Annotation, Map<String, Object>> valueProvider) {
        return createFeature(annotation.annotationType(), valueProvider.apply(annotation));
    }

    private HttpFeature createFeature(Class<? extends Annotation> type, Object value) {
        // A missing binding usually means the module providing that feature's collection is not on
        // the classpath.
        Class<? extends HttpFeature> featureClass = bindings.get(type);
        if (featureClass == null) {
            throw new IllegalArgumentException("Unregistered feature type @" + type.getSimpleName() + ". Are you maybe missing a dependency?");
        }
        Constructor<? extends HttpFeature> constructor = getFeatureConstructor(featureClass);
        try {
            // A constructor that throws arrives wrapped in InvocationTargetException and is
            // rewrapped as IllegalArgumentException.
            return constructor.newInstance(value);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalArgumentException("Could not instantiate feature '" + featureClass.getSimpleName() + "'", e);
        }
    }

    private Constructor<? extends HttpFeature> getFeatureConstructor(Class<? extends HttpFeature> type) {
        try {
            // getConstructor finds only public constructors. A class such as RequestMethodFeature,
            // whose constructor takes (String, Map), cannot be bound directly; its subclasses
            // supply the verb.
            return type.getConstructor(Map.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Could not find constructor 'new " + type.getSimpleName() + "(Map<String, Object>)", e);
        }
    }

    private Map<String, Object> getValueFromAnnotation(Annotation annotation) {
        Map<String, Object> result = new HashMap<>();
        // An annotation type's declared methods are its attributes, so each attribute name maps to
        // its value, defaults included. An annotation without attributes gives an empty map.
        for (Method method : annotation.annotationType().getDeclaredMethods()) {
            try {
                result.put(method.getName(), method.invoke(annotation));
            } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
                throw new IllegalArgumentException("Invalid Feature @"
                    + annotation.annotationType().getSimpleName()
                    + ": " + method.getName() + "() method could not be invoked", e);
            }
        }
        return result;
    }
}
