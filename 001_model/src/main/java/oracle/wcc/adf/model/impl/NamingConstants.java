/*
 * Holds the product name, version and build timestamp as compile-time constants in a class that
 * cannot be instantiated.
 */
package oracle.wcc.adf.model.impl;

/**
 * Product naming constants.
 *
 */
public final class NamingConstants 
{


  /**
   * WebCenter Content product name.
   */
  public static final String PRODUCT_NAME = "Oracle WebCenter Content";
  
  /**
   * WebCenter Content product version.
   */  
  public static final String PRODUCT_VERSION = "12.2.1.4.0";
  
  
  /**
   * Timestamp of the build.
   */
  public static final long BUILD_TIMESTAMP = 1793066459258L;
      
  /**
   * Private so that no instance of this constants holder can exist.
   */
  private NamingConstants() {
    super();
  }

}
