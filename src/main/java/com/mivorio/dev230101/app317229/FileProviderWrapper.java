/*
 * Empty subclass of the support library FileProvider that adds nothing to its behavior.
 */
package com.mivorio.dev230101.app317229;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
