package com.jalvedex.billing;

import com.jalvedex.base.AppConstants;

/**
 * Constants shared by the billing classes.
 */
public class BillingConstants {
  /**
   * Marks a request for which Market returned no ID.
   */
  public static long INVALID_REQUEST_ID = -1;
  public static final boolean DEBUG = AppConstants.debug;
}
