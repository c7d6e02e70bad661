/*
 * Registers the three built-in parser classes with the supplied loader: raw Response,
 * ResponseBody, then JSON through Jackson.
 */
package io.chapp.wield.http.core.response;

import java.util.function.Consumer;

/**
 * The parsers that Wield provides by default
 */
public class CoreResponseParserCollection implements ResponseParserCollection {

  @Override
  public void loadParsers(Consumer<Class<? extends ResponseParser>> loader) {
    // Each accept call passes one class to the loader, so the order of these calls is the order
    // the classes are handed over.
    loader.accept(ResponseResponseParser.class);
    loader.accept(ResponseBodyResponseParser.class);
    loader.accept(JacksonResponseParser.class);
  }
}
