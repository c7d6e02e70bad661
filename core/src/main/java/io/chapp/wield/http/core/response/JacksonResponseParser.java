/*
 * Converts JSON response bodies into the generic return type declared by the called interface
 * method, using one Jackson mapper per parser instance. canConform accepts only responses that are
 * not 204, have a body, and declare a media type containing "json". parse then reads the body
 * stream, unwrapping Optional return types to their first type argument.
 */
package io.chapp.wield.http.core.response;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.chapp.wield.http.core.ResponseContext;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Optional;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class JacksonResponseParser implements ResponseParser {

  private final ObjectMapper objectMapper;

  public JacksonResponseParser() {
    // findAndRegisterModules adds any Jackson modules discovered on the classpath to this mapper.
    this.objectMapper = new ObjectMapper().findAndRegisterModules();
  }

  @Override
  public boolean canConform(ResponseContext context) {
    Response response = context.getResponse();
    // 204 No Content carries no body to parse
    if (response.code() == 204) {
      return false;
    }
    ResponseBody body = response.body();
    if (body == null) {
      return false;
    }
    MediaType mediaType = body.contentType();
    if (mediaType == null) {
      return false;
    }
    // Lower-cased substring match, so both "application/json" and "application/problem+json;
    // charset=UTF-8" are accepted.
    return mediaType.toString().toLowerCase().contains("json");
  }

  @Override
  public Object parse(ResponseContext context) throws IOException {
    ResponseBody body = context.getResponse().body();
    if (body == null) {
      return null;
    }
    Method method = context.getRequestContext().getMethod();
    // try-with-resources closes the body stream once reading finishes or fails.
    try (InputStream stream = body.byteStream()) {
      // For Optional<Foo>, Foo is parsed and wrapped, and a JSON null yields Optional.empty();
      // this needs a parameterized return type for the cast.
      if (Optional.class.isAssignableFrom(method.getReturnType())) {
        return Optional.ofNullable(
            parse(stream, ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0])
        );
      }
      return parse(stream, method.getGenericReturnType());
    }
  }

  private Object parse(InputStream stream, Type type) throws IOException {
    // constructType keeps generic arguments, so List<Foo> is read as a list of Foo.
    return objectMapper.readValue(
        stream,
        objectMapper.getTypeFactory().constructType(type)
    );
  }
}
