package io.chapp.wield.http.core.response;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the available {@link ResponseParser}'s which can be used to parse
 * a response object.
 *
 * Wield will automatically use {@link ServiceLoader} to find parser for
 * you. To have your parsers found by Wield, you should add
 * a {@code META-INF/services/io.chapp.wield.http.core.response.ResponseParserCollection}-file
 * to your jar, which points to your class implementing
 * {@link ResponseParserCollection}
 */
public class ResponseParserRegistry {

  private static final Logger LOGGER = LoggerFactory.getLogger(ResponseParserRegistry.class);

  private final List<ResponseParser> parsers;

  /**
   * The list is kept as given rather than copied, so its order is the order parsers are offered.
   */
  public ResponseParserRegistry(List<ResponseParser> parsers) {
    this.parsers = parsers;
  }

  /**
   * Scans the classpath for result parsers
   *
   * @return registry containing the found parsers
   */
  public static ResponseParserRegistry scanClasspath() {
    // Collections load in ServiceLoader discovery order, which follows the classpath order, and
    // parsers keep that order within each collection.
    ServiceLoader<ResponseParserCollection> loader = ServiceLoader.load(ResponseParserCollection.class);
    List<ResponseParser> parsers = new ArrayList<>();
    for (ResponseParserCollection responseParserLoader : loader) {
      LOGGER.debug("Loading collection {}", responseParserLoader.getClass().getSimpleName());
      // A class loaded by two collections is instantiated twice and appears twice in the list.
      responseParserLoader.loadParsers(parserClass -> parsers.add(createParser(parserClass)));
    }
    LOGGER.debug("Loaded {} parsers", parsers.size());
    return new ResponseParserRegistry(parsers);
  }

  private static ResponseParser createParser(Class<? extends ResponseParser> parserClass) {
    try {
      // Needs a public no-argument constructor; any failure stops the whole scan with an
      // IllegalArgumentException.
      return parserClass.newInstance();
    } catch (InstantiationException | IllegalAccessException e) {
      throw new IllegalArgumentException("Could not create response parser 'new " + parserClass.getSimpleName() + "()'", e);
    }
  }

  public List<ResponseParser> getParsers() {
    // Returns the live internal list, so changes made through it affect this registry.
    return parsers;
  }

}
