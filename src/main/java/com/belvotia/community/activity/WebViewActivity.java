/*
 * Shows a web page in a WebViewFragment for a URL passed through the intent. Companion.start is
 * the entry point: it checks that the string is a URL and launches the activity from the context
 * KeyValueStore supplies. onCreate then puts a fragment for that URL into the container.
 */
package com.belvotia.community.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belvotia.base.util.ErrorHandler;
import com.belvotia.base.util.KeyValueStore;
import com.belvotia.community.R;
import com.belvotia.community.fragment.WebViewFragment;

public final class WebViewActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion((byte) 0);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(byte b) {
            this();
        }

        public static void start(String url) {
            // Strings that fail the URL check are dropped silently; nothing is launched or
            // reported.
            if (ErrorHandler.isUrl(url)) {
                Intent intent = new Intent(KeyValueStore.getContext(), WebViewActivity.class);
                intent.putExtra("url", url);
                // The launching context is not guaranteed to be an Activity, and Android needs the
                // new-task flag to start an activity from a non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                KeyValueStore.getContext().startActivity(intent);
            }
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_layout);
        String stringExtra = getIntent().getStringExtra("url");
        // Without a url extra the screen closes at once instead of creating a fragment.
        if (stringExtra == null) {
            finish();
            return;
        }
        WebViewFragment webViewFragment = new WebViewFragment(stringExtra);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, webViewFragment, null).commit();
    }
}
