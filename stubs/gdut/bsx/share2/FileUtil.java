/*
 * Stand-in for the Share2 share helper (gdut.bsx:share2, not served): getFileUri gives a file's
 * content URI through the app's FileProvider.
 */
package gdut.bsx.share2;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUtil {

    public static Uri getFileUri(Context context, String shareContentType, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
