// STAND-IN for the ad service's banner view: a plain placeholder label.
package com.bravebex.boothcore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdsContainer extends TextView {

    public AdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
