package io.chapp.wield.http.core.response;

import io.chapp.wield.http.core.ResponseContext;

import java.io.IOException;

/**
 * Provides an opportunity to convert the service response of
 * type {@link okhttp3.Response} into an arbitrary Object. The parsers
 * should perform a type conversion based on the supplied
 * {@link io.chapp.wield.http.core.RequestContext}
 */
public interface ResponseParser {

  /**
   * Returns true when this parser can produce the declared return type of the request's method
   * from this response.
   */
  boolean canConform(ResponseContext responseContext);

  /**
   * Called only for a parser whose canConform returned true; may return null.
   */
  Object parse(ResponseContext responseContext) throws IOException;

}
