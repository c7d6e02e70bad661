package io.chapp.wield.http.core.response;

import java.util.function.Consumer;

/**
 * Provides a collection of support for {@link ResponseParser}.
 * Implementors should call {@code loader.accept(myResponseParser.class)}
 * to provide their response parser.
 *
 * When Wield scans the classpath it looks for
 * implementations of {@link io.chapp.wield.http.core.response.ResponseParserCollection}
 * which provide a loadParsers method to have their response parsers loaded.
 *
 * To have your loadParser implementation found by Wield, you should add
 * a file on the classpath named
 * {@code META-INF/services/io.chapp.wield.http.core.response.ResponseParserCollection}
 * which contains the fully qualified name of your loadParser implementation
 */
public interface ResponseParserCollection {

  /**
   * Each class passed to loader must have an accessible no-argument constructor, since the
   * registry instantiates it reflectively.
   */
  void loadParsers(Consumer<Class<? extends ResponseParser>> loader);

}
