/*
 * Shows a text asset in a TextView: the policy or the protocol, chosen by the "data" extra. It
 * picks the Chinese or English file by comparing a localized string with fixed Chinese text.
 */
package com.melranex.removemark.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.watermark.photoeraser.R;

import java.io.IOException;
import java.io.InputStream;

public class PolicyActivity extends Activity {

    private void loadLocalizedDoc(String fileName) {
        String doc;

        // Example: fileName policy gives policy_cn.txt when the string matches, and policy_en.txt
        // otherwise.
        if (getResources().getString(R.string.problem_feedback).equals("隐私政策")) {
            doc = fileName + "_cn.txt";
        } else {
            doc = fileName + "_en.txt";
        }
        readAssetFile(doc);
    }

    private void readAssetFile(String fileName) {
        try {
            InputStream is = getAssets().open(fileName);
            // The buffer is sized from available() and filled by one read, then decoded as UTF-8.
            // Any IOException is rethrown unchecked.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String text = new String(buffer, "utf-8");

            ((TextView) findViewById(R.id.tv)).setText(text);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        String data = getIntent().getStringExtra("data");

        // Any value other than policy selects the protocol document.
        if (data.equals("policy")) {
            loadLocalizedDoc("policy");
        } else {
            loadLocalizedDoc("protocol");
        }
    }
}
