/*
 * Subclasses the AndroidX FileProvider, adding and overriding nothing.
 */
package util;

import androidx.core.content.FileProvider;

public class CustomFileProvider extends FileProvider {
}
