/*
 * onCreate inflates the home layout and makes the activity the start button's click listener.
 * onClick then opens mInputChoiceActivity; because only that button is wired, the clicked view is
 * not checked.
 */
package com.bravebex.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravebex.boothstache.R;

/**
 * Home - the launcher screen; its one button opens the photo choice.
 */
public class mHomeActivity extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        findViewById(R.id.startButton).setOnClickListener(this);
    }

    public void onClick(View view) {
        startActivity(new Intent(this, mInputChoiceActivity.class));
    }
}
