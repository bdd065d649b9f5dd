package com.jalvedex.billing;

/**
* ResponseCode is a 1:1 mapping from the Android Market Billing service
* responseCodeIndex.
*/
public enum ResponseCode {
 /**
  * fromValue indexes by ordinal, so these constants must stay in Market's code order.
  */
 RESULT_OK, // 0
 RESULT_USER_CANCELED, // 1
 RESULT_SERVICE_UNAVAILABLE, // 2
 RESULT_BILLING_UNAVAILABLE, // 3
 RESULT_ITEM_UNAVAILABLE, // 4
 RESULT_DEVELOPER_ERROR, // 5
 RESULT_ERROR; // 6

 // Converts from an ordinal value to the ResponseCode
 public static ResponseCode fromValue(int responseCodeIndex) {
     ResponseCode[] values = ResponseCode.values();
     // Out-of-range codes, including -1, map to RESULT_ERROR.
     if (responseCodeIndex < 0 || responseCodeIndex >= values.length) {
         return RESULT_ERROR;
     }
     return values[responseCodeIndex];
 }
}
