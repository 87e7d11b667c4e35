package com.dorrilor.easyImage;

import androidx.core.content.FileProvider;

/**
 * Custom FILE PROVIDER
 */
public class ExtendedFileProvider extends FileProvider {

}
