/*
 * Declares a class with no fields or methods.
 */
package com.bravaRa.view.com;

public class RyAntiAddictionSystemDialog {
}
