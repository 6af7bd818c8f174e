/*
 * Shows a fixed about text by loading its layout and putting the about string resource into the
 * layout's content text view.
 */
package com.dorratra.mpay2park.enforcement.gui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dorratra.mpay2park.enforcement.R;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about_layout);
		TextView contentTxtv = (TextView) findViewById(R.id.content_txtv);
		contentTxtv.setText(R.string.about_txt);
	}
}
