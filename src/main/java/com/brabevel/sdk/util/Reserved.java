/*
 * Declares an empty class with no members or behavior.
 */
package com.brabevel.sdk.util;

public class Reserved {
}
