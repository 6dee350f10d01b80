/*
 * The three operating system kinds: MAC, LINUX and WIN.
 */
package com.miremex.components;

public enum OS {
  MAC, LINUX, WIN
}
