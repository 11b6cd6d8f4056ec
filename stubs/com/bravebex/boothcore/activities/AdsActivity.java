// STAND-IN for the ad service's full-screen banner: a plain placeholder screen.
package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.bravebex.boothstache.R;

public class AdsActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView banner = new TextView(this);
        banner.setText(R.string.ad_placeholder);
        setContentView(banner);
    }
}
