package com.melvolor.sdk.interfaces;

/**
 * Lets a component consume the back key before it is passed on.
 */
public interface IBackPressable {
  /**
   * 当点击了返回按键的时候
   *
   * @return true 为自己消化了返回键，false为未消化，继续传递
   */
  boolean onBackPressed();
}
