/*
 * Contract for turning a content string into a formatted string.
 */
package org.lorrenia.zxing.encode;

public interface Formatter {
    String format(String content);
}
