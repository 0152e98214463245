/*
 * Shows a static about screen; the back label and the hardware back key both close it through
 * activityFinish with the shared finish animation.
 */
package com.selnerio.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.selnerio.R;

public class AboutActivity extends BaseFragmentActivity implements OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
		
        // CommonInit stores the context, creates the request loader, then calls InitView below.
        CommonInit();
    }
	
    @Override
	public void InitView() {

		findViewById(R.id.txtBack).setOnClickListener(this);
	}

    @Override
    public void onBackPressed() {
    	
    	activityFinish();
    }

	@Override
	public void activityFinish() {
		
		finish();
		overridePendingTransition(R.anim.finish1, R.anim.finish2);
	}

	public void onClick(View v) {

		switch(v.getId()) {
		  case R.id.txtBack:
			  activityFinish();
			  break;
		}
	}
}
