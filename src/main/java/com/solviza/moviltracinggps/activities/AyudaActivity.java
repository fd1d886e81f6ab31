/*
 * Shows the help screen by loading HTML text from a string resource into a WebView.
 */
package com.solviza.moviltracinggps.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.solviza.moviltracinggps.R;

public class AyudaActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ayuda);

		String summary =  getString(R.string.texto_ayuda);
		    WebView webview = findViewById(R.id.texto_ayuda);
	    // Both the base URL and the history URL are null, and the text is treated as UTF-8 HTML.
	    webview.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);

	}
}
