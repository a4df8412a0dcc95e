/*
 * Shows the one_start welcome layout, and onClickBack finishes the activity, returning to
 * whichever screen opened it.
 */
package com.welleria;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class OneStart extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Приветствие при первом запуске
		setContentView(R.layout.one_start);
	}

	public void onClickBack(View view) {
		finish();
	}
}
