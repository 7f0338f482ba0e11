/*
 * Declares a public class with no fields or methods, so it supplies no URLs.
 */
package com.telmevik.android.utilities;

public class URLs {
}
