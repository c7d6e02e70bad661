/*
 * Returns the whole okhttp Response unchanged when the called method declares exactly Response as
 * its return type; the check uses class equality.
 */
package io.chapp.wield.http.core.response;

import io.chapp.wield.http.core.ResponseContext;

import okhttp3.Response;

public class ResponseResponseParser implements ResponseParser {

  @Override
  public boolean canConform(ResponseContext context) {
    return context.getRequestContext().getMethod().getReturnType().equals(Response.class);
  }

  @Override
  public Object parse(ResponseContext context) {
    return context.getResponse();
  }
}
