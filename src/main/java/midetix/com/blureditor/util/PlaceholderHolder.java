/*
 * Declares an empty public class with no fields or methods.
 */
package midetix.com.blureditor.util;

public class PlaceholderHolder {
}
