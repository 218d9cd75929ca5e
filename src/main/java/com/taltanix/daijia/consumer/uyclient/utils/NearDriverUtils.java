/*
 * Declares NearDriverUtils, a class with no fields, methods or constructors of its own.
 */
package com.taltanix.daijia.consumer.uyclient.utils;

public class NearDriverUtils {
}
