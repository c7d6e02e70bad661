/*
 * Returns the okhttp response body unread when the called method's declared return type is exactly
 * ResponseBody, checked by class equality, so subtypes never match.
 */
package io.chapp.wield.http.core.response;

import io.chapp.wield.http.core.ResponseContext;

import okhttp3.ResponseBody;

public class ResponseBodyResponseParser implements ResponseParser {

  @Override
  public boolean canConform(ResponseContext context) {
    return context.getRequestContext().getMethod().getReturnType().equals(ResponseBody.class);
  }

  @Override
  public Object parse(ResponseContext context) {
    return context.getResponse().body();
  }
}
