/*
 * Holds build identification as public compile-time constants; Java inlines them into callers, so
 * changing a value needs those callers recompiled.
 */
package com.uc4;

/**
 * The Automation Engine Version.
 */

public class UCVersion {

  final static public String COMPANY_NAME    = "Automic Software GmbH";
  final static public String PRODUCT_NAME    = "Automation Engine";
  final static public int    MAJOR           = 12;
  final static public int    MINOR           = 1;
  final static public int    PATCH           = 0;
  final static public long   BUILD_NR        = 8578;
  final static public long   CHANGE          = 1486371387L;
  /**
   * RELEASE_ID is BUILD_NR prefixed with "+build."; keep the two in step.
   */
  final static public String RELEASE_ID      = "+build.8578";
  /**
   * Nothing derives VERSION: it is MAJOR.MINOR.PATCH plus RELEASE_ID, so 12, 1, 0 and
   * "+build.8578" give "12.1.0+build.8578", and it must be edited by hand.
   */
  final static public String VERSION         = "12.1.0+build.8578";
  final static public String BUILD_DATE      = "2017-02-06";
  final static public String BUILD_TIME      = "09:57:50";

}
