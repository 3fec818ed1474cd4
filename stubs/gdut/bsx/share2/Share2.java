/*
 * Stand-in for the Share2 share helper (gdut.bsx:share2, not served): a Builder takes the content
 * type, the file's content URI and the chooser title; shareBySystem() opens the system chooser.
 */
package gdut.bsx.share2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Share2 {

    private final Activity activity;
    private final Intent intent;
    private final String title;

    private Share2(Builder builder) {
        activity = builder.activity;
        title = builder.title;
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType(builder.contentType);
        // Here the URI always goes in as EXTRA_STREAM, whatever the content type, while Share2
        // itself sends text content as EXTRA_TEXT.
        intent.putExtra(Intent.EXTRA_STREAM, builder.shareFileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public void shareBySystem() {
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static class Builder {
        private final Activity activity;
        private String contentType = "*/*";
        private Uri shareFileUri;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
