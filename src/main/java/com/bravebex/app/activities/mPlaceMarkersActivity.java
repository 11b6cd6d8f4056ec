/*
 * Saves the placed face markers to a new XML properties file and then moves to the compute screen,
 * passing along the same name. The shared time value ties the saved file to the photo name that
 * later screens receive.
 */
package com.bravebex.app.activities;

import android.content.Intent;

import com.bravebex.boothcore.activities.PlaceMarkersActivity;
import com.bravebex.boothcore.utils.BitmapIo;
import com.bravebex.mustache.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class mPlaceMarkersActivity extends PlaceMarkersActivity{
	
	@Override
	public void saveMarkers(){
		// Each marker coordinate is stored as text under its own key, together with a fixed
		// "mustache" value of "1".
		Properties setProperties = new Properties();

		setProperties.setProperty("eyeLPosX", "" + markersView.getLeftEye().getPosX());
		setProperties.setProperty("eyeLPosY", "" + markersView.getLeftEye().getPosY());
		setProperties.setProperty("eyeRPosX", "" + markersView.getRightEye().getPosX());
		setProperties.setProperty("eyeRPosY", "" + markersView.getRightEye().getPosY());
		setProperties.setProperty("mouthPosX", "" + markersView.getMouth().getPosX());
		setProperties.setProperty("mouthPosY", "" + markersView.getMouth().getPosY());
		setProperties.setProperty("chinPosX", "" + markersView.getChin().getPosX());
		setProperties.setProperty("chinPosY", "" + markersView.getChin().getPosY());
		setProperties.setProperty("mustache", "1");

		// One time value names both the XML file and the photo extra: 1000 gives "1000.xml" and
		// nomPhoto "1000".
		long currentTime = System.currentTimeMillis();

		try {
			// The input folder is created and prepared only when it does not already exist.
			if (!BitmapIo.directoryExists(AppPaths.filesInputDir)) {
				new File(AppPaths.filesInputDir).mkdirs();
				BitmapIo.prepareDirectory(AppPaths.filesInputDir);
			}
			FileOutputStream xmlFile = new FileOutputStream(AppPaths.filesInputDir + currentTime + ".xml");

			try {
				setProperties.storeToXML(xmlFile, "face info", "ISO-8859-15");
			} finally {
				xmlFile.close();
			}

			Intent activityIntent = new Intent(this, mComputeActivity.class);
			activityIntent.putExtra("nomPhoto", currentTime + "");
			activityIntent.putExtra("nomStache", "mustache1");

			startActivity(activityIntent);
			finish();

		} catch (IOException e) {
			e.printStackTrace();
			finish();
		}

	}

}
