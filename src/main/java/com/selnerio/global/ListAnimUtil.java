package com.selnerio.global;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class ListAnimUtil {
	
	/*
	 * this is the main function that creates the actual animation:
	 * a fade-in combined with a slide up from below, or down from above
	 */
	public static AnimationSet listViewAnimation(Context context, boolean fromBelow) {
		// Passing true makes both animations share the set's interpolator.
		AnimationSet set = new AnimationSet(true);
		
		// The fade lasts 100 ms and the slide 300 ms, so the row is fully opaque for the last two
		// thirds of the slide.
		AlphaAnimation anim = new AlphaAnimation(.25f, 1);
	    anim.setDuration(100);
	    set.addAnimation(anim);
	    
	    // The row starts 35% of its own height below (fromBelow) or above its final place and ends
	    // at rest. The horizontal position never changes.
	    TranslateAnimation animate = new TranslateAnimation(
	            Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, fromBelow ? 0.35f : -0.35f,
	            Animation.RELATIVE_TO_SELF, 0.0f
	        );
	    animate.setDuration(300);
	    set.addAnimation(animate);
		      
		return set;
	}

	/*
	 * transform pixels to dp
	 */
	public static float convertPixelsToDp(float px, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // One dp is one pixel at 160 dpi. For example, 1080 px at 480 dpi is 1080 / 3 = 360 dp.
	    float dp = px / (metrics.densityDpi / 160f);
	    return dp;
	}
	
	/*
	 * these functions check to see if A) device is a tablet/smartphone
	 * and B) set the columns properly
	 */
    public static int getListColumns(Context ctx, boolean isPortrait) {

    	//how wide is our display
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // Columns are dpWidth divided by a fixed tile width, floored. A 360 dp portrait phone gets
        // 2, and a screen narrower than the divisor gets 0.
        float dpWidth = convertPixelsToDp(metrics.widthPixels, ctx);
        
        //return grid column based off information above
        if (!isTablet(ctx)) {
        	//phone (not tablet)
        	if (isPortrait) {
        		//narrow
        		return (int) Math.floor(dpWidth / 150.0f);
        	}
    		//wide
    		return (int) Math.floor(dpWidth / 245.0f);
        }
       	//bigscreen tablet or larger
       	return (int) Math.floor(dpWidth / 245.0f);
    }

    //helper functions for the screen checks
    public final static boolean isTablet(Context ctx) {
        // Both the large and xlarge size classes count as tablets.
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public final static boolean isLandscape(Context ctx) {
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
    
    /*
     * this function computes the height of the item as it appears in grid mode:
     * 9/16 of the screen width in portrait, 9/24 of the width in landscape
     * so the tiles don't get too tall
     */
    public static int heightAs169(Context ctx) {
    	
    	DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
    	
    	if (isLandscape(ctx)) {
    		// Integer math truncates. A width of 1080 px gives 1080 * 9 / 24 = 405 in landscape
    		// and 607 in portrait.
    		return metrics.widthPixels * 9 / 24;
    	}
    	return metrics.widthPixels * 9 / 16;
    	
    }
    
    public static int heightAsPercentage(Context ctx, int percent) {
    	
    	DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
    	
    	if (isLandscape(ctx)) {
    		// widthPixels / 100 is integer division done first. For example, 1920 px at 50% gives
    		// 19 * 37.5 = 712, not 720.
    		return (int) (metrics.widthPixels / 100 * (1.0*0.75*percent));
    	}
    	// Portrait scales the screen height, while landscape scales 75% of the width.
    	return metrics.heightPixels / 100 * percent;
    }
    
}
