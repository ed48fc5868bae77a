/*
 * Holds the log tag and preference key shared within this package.
 */
package org.talbero.colorful;

/**
 * Various utilities.
 */
class Util
{
    static final String LOG_TAG = "Colorful";
    static final String PREFERENCE_KEY = "COLORFUL_PREF_KEY_NOTES";
}
