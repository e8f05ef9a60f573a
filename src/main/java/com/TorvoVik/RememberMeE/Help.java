/*
 * Shows a help screen with the window title bar hidden and the help layout as its content.
 */
package com.TorvoVik.RememberMeE;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class Help extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
	}
}
