/*
 * Stand-in for the share helper library that the first commit calls under its shrunk names a.a.a
 * (not served): b_2.a_2 builds a share (type, content URI, chooser title) and b_2.a() opens the
 * system chooser.
 */
package a.a.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class b_2 {

    private final Activity activity;
    private final Intent intent;
    private final String title;

    private b_2(a_2 builder) {
        activity = builder.activity;
        title = builder.title;
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType(builder.type);
        intent.putExtra(Intent.EXTRA_STREAM, builder.uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public void a() {
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static class a_2 {
        private final Activity activity;
        private String type = "*/*";
        private Uri uri;
        private String title;

        public a_2(Activity activity) {
            this.activity = activity;
        }

        public a_2 a(String type) {
            this.type = type;
            return this;
        }

        public a_2 a(Uri uri) {
            this.uri = uri;
            return this;
        }

        public a_2 b(String title) {
            this.title = title;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }
}
