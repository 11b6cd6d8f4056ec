/*
 * Holds a bitmap's pixels as one ARGB int array, optionally from a downscaled copy, and edits them
 * in place. samplePercentileColor picks a per-channel percentile colour in a region, and
 * applyLighting divides each pixel by the median colour of its half and multiplies by two target
 * colours blended across the width. toBitmap turns the edited array back into a Bitmap.
 */
package com.bravebex.mustache;

import android.graphics.Bitmap;

import com.bravebex.boothcore.utils.Rect2;

import java.util.ArrayList;
import java.util.Collections;

public class FacePixels {
	
	private boolean useMask;
	private int[] pixels, cache, mask;
	public int width, height;
	private float scale = 1.0f;
	ColorTriple leftAverage, rightAverage;
	boolean halvesReady = false;
	
	public FacePixels(Bitmap source) {
		loadBitmap(source);
	}
	
	public FacePixels(Bitmap source, float scale) {
		this.scale = scale;
		// Scale 0.5 turns 1000 by 800 into 500 by 400; scale is kept so sampling regions can be
		// mapped through toAbsolute.
		source = Bitmap.createScaledBitmap(source, (int)(source.getWidth()*scale), (int)(source.getHeight()*scale), true);
		loadBitmap(source);
	}
	
	public Bitmap toBitmap() {
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * Reds 100 and 200 at frac 0.25 give 125; frac 1.5 is clamped to 1 and gives 200.
	 */
	public ColorTriple blendColor(ColorTriple a, ColorTriple b, float frac) {
		if (frac < 0.0f) frac = 0.0f; else if (frac > 1.0f) frac = 1.0f;
		float inverse = 1.0f - frac;
		ColorTriple result = new ColorTriple();
		result.red = (int) (a.red*inverse + b.red*frac);
		result.green = (int) (a.green*inverse + b.green*frac);
		result.blue = (int) (a.blue*inverse + b.blue*frac);
		return result;
	}
	
	public ColorTriple sampleColor(Rect2 region) {
		return samplePercentileColor(region, 0.5f);
	}
	
	/**
	 * Channels are sorted separately, so the returned red, green and blue may come from different
	 * pixels. percentile must be below 1: with 5 kept pixels 0.5 picks index 2, but 1.0 would ask
	 * for index 5. Null comes back when no pixel is kept.
	 */
	public ColorTriple samplePercentileColor(Rect2 region, float percentile) {
		ColorTriple result;
		// transform relative region to absolute pixel positions if scaling is active
		region = region.toAbsolute(scale, width, height);
		if (region.size.x==0 || region.size.y==0) {
			return null;
		} else {
			int alpha;
			float r, g, b;
			ArrayList<Integer> greens, reds, blues;
			greens = new ArrayList<Integer>();
			reds = new ArrayList<Integer>();
			blues = new ArrayList<Integer>();
		    for (int y = Math.round(region.origin.y); y < Math.round(region.origin.y) + Math.round(region.size.y); y++) {
		        for (int x = Math.round(region.origin.x); x < Math.round(region.origin.x) + Math.round(region.size.x); x++) {
		        	int i = y * width + x;
		    		alpha = (pixels[i] >> 24) & 0xFF;
		    		
		    		// skip pixels if fully transparent (alpha equals zero) or out of mask (mask alpha equals zero)
		            if (alpha == 0 || (useMask && ((mask[i] >> 24) & 0xFF) == 0)) continue;
	    			
		            // unblend color so it's absolute again
		            r =    (pixels[i] >> 16) & 0xFF;		// red
		            g =    (pixels[i] >> 8) & 0xFF;		// green
					b =  pixels[i]         & 0xFF; 		// blue
					// A stored red of 64 at alpha 128 becomes 64*255/128, truncated to 127.
					b = (int) (b*(255.0f/alpha)); // blue
					g = (int) (g*(255.0f/alpha)); // green
					r = (int) (r*(255.0f/alpha)); // red
					
					blues.add((int)b);
					greens.add((int)g);
					reds.add((int)r);
		        }
		    }
		    Collections.sort(blues);
	        Collections.sort(greens);
	        Collections.sort(reds);
	        
	        if (blues.size() > 0) {
		        // compute index of the percentile that we look for
		        int i = (int)(blues.size() * percentile);
		        // get the percentile of each color
		        int bluev = blues.get(i);
		        int greenv = greens.get(i);
		        int redv = reds.get(i);
		        result = new ColorTriple(redv, greenv, bluev);
	        } else {
	        	result = null;
	        }
		}
		return result;
	}
	
	/**
	 * A half with no visible pixels samples as null, and blendColor then throws a
	 * NullPointerException.
	 */
	public void applyLighting(ColorTriple leftColor, ColorTriple rightColor) {
		if (!halvesReady) {
			leftAverage = sampleColor(new Rect2(0, 0, width/2, height));
			rightAverage = sampleColor(new Rect2(width/2, 0, width/2, height));
		}
		float mix;
		ColorTriple lightMix, sampleMix;
    	int b, g, r;
    	int a;
	    for (int y = 0; y < height; y++) {
	        for (int x = 0; x < width; x++) {
	    		int i = y * width + x;
	    		// horizontal position mapped to 0..1 to mix left and right colors
	    		mix = StacheRenderer.lerp(x, 0, width, 0.0f, 1.0f);
	    		lightMix = blendColor(leftColor, rightColor, mix);
        		sampleMix = blendColor(leftAverage, rightAverage, mix);
        		
	    		// At alpha 0 the float division gives NaN or Infinity, but multiplying back by
	    		// alpha 0 makes every channel 0.
	    		a = (pixels[i] >> 24) & 0xFF; // alpha
    			r = (int) (((pixels[i] >> 16) & 0xFF)*(255.0f/a)); // red
    			g = (int) (((pixels[i] >> 8) & 0xFF)*(255.0f/a)); // green
    			b = (int) ((pixels[i] & 0xFF)*(255.0f/a)); // blue
    			// for each channel, we interpolate a correction of the particular pixel, then we adjust
    			// the value to it
    			b = (int)((float)b * lightMix.blue / sampleMix.blue);
        		g = (int)((float)g * lightMix.green / sampleMix.green);
        		r = (int)((float)r * lightMix.red / sampleMix.red);
        		
        		if (b > 255) b = 255;
        		if (g > 255) g = 255;
        		if (r > 255) r = 255;
        		
        		// blend out by retransforming to reblend in
				b = (int) (b*(a/255.0f));
				g = (int) (g*(a/255.0f));
				r = (int) (r*(a/255.0f));
	            
	            pixels[i] =
	                a << 24
	                | r << 16
	                | g << 8
	                | b;
	        }
	    }
	}
	
	/**
	 * Pixel (x, y) sits at y*width + x, the index every loop here uses.
	 */
	public void loadBitmap(Bitmap source) {
		width = source.getWidth();
        height = source.getHeight();
        pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
	}
	
	public void release() {
		pixels = null;
		cache = null;
		mask = null;
		System.gc();
	}
}
