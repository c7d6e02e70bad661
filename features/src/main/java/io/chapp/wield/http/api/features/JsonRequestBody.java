/*
 * Runtime-readable feature annotation allowed only on method parameters; it has no members, so its
 * presence alone is the marker.
 */
package io.chapp.wield.http.api.features;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Feature
@Inherited
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface JsonRequestBody {
  /* Marks the parameter as a JSON request body */
}
