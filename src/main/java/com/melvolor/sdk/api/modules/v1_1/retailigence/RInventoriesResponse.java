/*
 * Fixes RResponse's result type to a list of RInventory entries.
 */
package com.melvolor.sdk.api.modules.v1_1.retailigence;

import java.util.List;

public class RInventoriesResponse extends RResponse<List<RInventory>> {
}
