/*
 * Fixes RResponse's result type to a list of RProduct entries.
 */
package com.melvolor.sdk.api.modules.v1_1.retailigence;

import java.util.List;

public class RProductsResponse extends RResponse<List<RProduct>> {
}
