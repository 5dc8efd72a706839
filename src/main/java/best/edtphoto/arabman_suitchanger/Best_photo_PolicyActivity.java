/*
 * Shows an HTML page bundled in the app assets inside a WebView with JavaScript enabled. The
 * on-screen back button and the system back key both just finish the activity.
 */
package best.edtphoto.arabman_suitchanger;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

public class Best_photo_PolicyActivity extends Activity {

    WebView webView;

    ImageView backButton;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_activity_policy);

        backButton = findViewById(R.id.imageViewBack);
        webView = findViewById(R.id.policyWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/privacyfile.html");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
}
