/*
 * Declares an empty utility class with no fields or methods.
 */
package com.prilavia.baiheyisheng.utils;

public class HttpUtil {
}
