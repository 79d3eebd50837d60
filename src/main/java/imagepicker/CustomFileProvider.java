package imagepicker;

import androidx.core.content.FileProvider;

// FileProvider under the app's own authority, used to hand camera output files to other apps.
public class CustomFileProvider extends FileProvider {
}
