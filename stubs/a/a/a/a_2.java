/*
 * Stand-in for the share helper library that the first commit calls under its shrunk names a.a.a
 * (not served): a_2.a gives a file's content URI through the app's FileProvider.
 */
package a.a.a;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class a_2 {

    public static Uri a(Context context, String type, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
