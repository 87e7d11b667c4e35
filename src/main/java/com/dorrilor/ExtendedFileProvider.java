/*
 * Registers a FileProvider subclass that adds no behaviour of its own.
 */
package com.dorrilor;

import androidx.core.content.FileProvider;

public class ExtendedFileProvider extends FileProvider {
}
