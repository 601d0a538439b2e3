/*
 * Generic base for responses that carry a typed result plus an error code and message on top of
 * CResponse.
 */
package com.melvolor.sdk.api.modules.v1_1.tms;

import com.melvolor.sdk.api.CResponse;

public abstract class TResponse<T> extends CResponse {

  private T result;

  private int errorCode;
  private String errorMessage;

  public TResponse() {
    super();
  }

  public T getResult() {
    return result;
  }

  /**
   * Returns this so calls can chain, though the raw return type drops T.
   */
  public TResponse setResult(T result) {
    this.result = result;
    return this;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
