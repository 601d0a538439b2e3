/*
 * Response whose result is a list of TMovie objects.
 */
package com.melvolor.sdk.api.modules.v1_1.tms;

import java.util.List;

public class TMoviesResponse extends TResponse<List<TMovie>> {
}
