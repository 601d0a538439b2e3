/*
 * Groups SDK-wide constants: a feet flag, intent extra keys, waypoint leaf types and map modes,
 * and four float anchor values.
 */
package com.melvolor.sdk.internal;

public class Constants {

  public static final boolean IS_FEET = true;

  public static class Keys {
    /**
     * Private prefix, so each key reads like "com.melvolor.sdk.EXTRA_KEYS_QUERY" and only the full
     * keys are visible outside.
     */
    private static final String EXTRA = "com.melvolor.sdk.EXTRA_KEYS_";
    public static final String INTENT_EXTRA_KEY_BUILDING = EXTRA + "BUILDING";
    public static final String INTENT_EXTRA_KEY_CATEGORY = EXTRA + "CATEGORY";
    public static final String INTENT_EXTRA_KEY_CATEGORY1 = EXTRA + "CATEGORY1";
    public static final String INTENT_EXTRA_KEY_CATEGORY2 = EXTRA + "CATEGORY2";
    public static final String INTENT_EXTRA_KEY_QUERY = EXTRA + "QUERY";
  }

  public static class Waypoint {
    public static final String WAY_POINT_DIVIDER = ",";

    /**
     * Leaf Type 叶子类型
     */
    public static final int LEAF_TYPE_ADD = 0;
    public static final int LEAF_TYPE_MOVE = 1;
    public static final int LEAF_TYPE_DELETE = 2;
    public static final int LEAF_TYPE_DONE = 3;

    /**
     * Map Mode 地图模式
     */
    public static final int MODE_SHOW_WAY_POINTS = 1;
    /**
     * Modes start at 1, so 0 matches no mode constant.
     */
    public static final int MODE_HIDE_WAY_POINT = 2;
    public static final int MODE_PREVIOUS = 3;
  }

  /**
   * UV锚点
   */
  public static final float ANCHOR_U_START = 1.8f / 2.3f;
  /**
   * Together with ANCHOR_U_START (about 0.7826), these evaluate to 0.71875, 0.6875 and 0.8, all
   * between 0 and 1.
   */
  public static final float ANCHOR_U_END = 0.71875F;
  public static final float ANCHOR_V_START = 2.2f / 3.2f;
  public static final float ANCHOR_V_END = 2.56f / 3.2f;
}
