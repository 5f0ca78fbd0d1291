package com.taltato.utils.zxingdemo;

/**
 * The source of the intent that started this activity.
 * 
 */
enum IntentSource {
  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  /**
   * Used when the start matches none of the sources above.
   */
  NONE
}
