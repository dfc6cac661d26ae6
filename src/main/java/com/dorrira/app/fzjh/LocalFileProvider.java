package com.dorrira.app.fzjh;

import android.support.v4.content.FileProvider;

/**
 * Shares the downloaded update with the package installer.
 */
public class LocalFileProvider extends FileProvider {
}
