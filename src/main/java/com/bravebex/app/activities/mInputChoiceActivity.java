package com.bravebex.app.activities;

import com.bravebex.boothcore.activities.InputChoiceActivity;

/**
 * Overrides the base input screen's layout arithmetic with fixed offsets and height multipliers.
 */
public class mInputChoiceActivity extends InputChoiceActivity{

	@Override
	protected int getCenteredSectionX(float width, int returnRatio, int centralSectionWidth) {
		// The halving is integer division, so width 540.0 with section 101 gives 540 - 50 = 490.
		return (int)(width - centralSectionWidth/2);
	}

	@Override
	protected int getCenteredX(float width, int returnRatio){
		return (int)(width - returnRatio/2);
	}

	@Override
	protected int getScaledHeightLarge(int height){
		return 6*height;
	}

	@Override
	protected int getScaledHeight(int height){
		// Example: height 10 gives 30 + 5 = 35.
		return 3*height + height/2;
	}
	
}
