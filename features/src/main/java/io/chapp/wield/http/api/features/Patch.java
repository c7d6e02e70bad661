/*
 * Runtime-readable feature annotation holding one string, empty by default; subclasses of an
 * annotated class inherit it.
 */
package io.chapp.wield.http.api.features;

import java.lang.annotation.Documented;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Feature
@Inherited
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Patch {

  String value() default "";
  
}
