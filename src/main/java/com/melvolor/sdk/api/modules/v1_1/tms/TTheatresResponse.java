package com.melvolor.sdk.api.modules.v1_1.tms;

import java.util.List;

/**
 * A response whose result is a list of theatres; the error fields come from TResponse.
 */
public class TTheatresResponse extends TResponse<List<TTheatre>> {
}
