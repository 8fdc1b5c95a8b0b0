/*
 * Declares an empty model type with no fields or behavior.
 */
package com.brabevel.sdk.pay.model;

public class PayRecord {
}
