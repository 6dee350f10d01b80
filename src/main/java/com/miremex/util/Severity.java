/*
 * Severity levels declared OK, INFO, WARNING, ERROR; ordinals follow that order.
 */
package com.miremex.util;

public enum Severity {
    OK, INFO, WARNING, ERROR
}
