/*
 * Full-screen splash that plays three scale animations on the logo one after another, then closes
 * and opens MainActivity. nIdx picks the step; each animation's end callback starts the next until
 * MAX_SPLASH_ANIMATION_CNT steps have run.
 */
package com.selnerio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.selnerio.R;

public class SplashActivity extends Activity implements Animation.AnimationListener
{
    private int MAX_SPLASH_ANIMATION_CNT = 3;
    private int nIdx = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        
        startAnimation();
    }
    
    private void startAnimation()
    {
        float fScale = 0.0f;
        float tScale = 1.0f;
        long time = 500;
        
        // Step 0 holds full size for 1000 ms, step 1 grows to 1.2 in 200 ms, step 2 shrinks from
        // 1.2 to nothing in 200 ms.
        switch(nIdx)
        {
        case 0:
            fScale = 1.0f;
            tScale = 1.0f;
            time = 1000;
            break;
        case 1:
            fScale = 1.0f;
            tScale = 1.2f;
            time = 200;
            break;
        case 2:
            fScale = 1.2f;
            tScale = 0.0f;
            time = 200;
            break;
        }
        
        ScaleAnimation anim = new ScaleAnimation(fScale, tScale, fScale, tScale,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(time);
        anim.setFillAfter(true);
        anim.setAnimationListener(this);

        findViewById(R.id.txtLogo).startAnimation(anim);
        
        // Counted after starting, so after the third step onAnimationEnd sees 3 and leaves.
        nIdx++;
    }
    
    private void finishAndStartView()
    {
        // Finishing first keeps the splash out of the back stack.
        finish();
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        if(nIdx < MAX_SPLASH_ANIMATION_CNT)  startAnimation();
        else finishAndStartView();
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }

    @Override
    public void onAnimationStart(Animation animation) { }
}
