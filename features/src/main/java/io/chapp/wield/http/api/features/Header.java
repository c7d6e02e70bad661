/*
 * Repeatable feature annotation pairing a required name with a value that defaults to empty;
 * repeats are stored inside Headers.
 */
package io.chapp.wield.http.api.features;

import java.lang.annotation.Documented;
import java.lang.annotation.Inherited;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Feature
@Inherited
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(Headers.class)
public @interface Header {

  String value() default "";
  
  String name();
  
}
