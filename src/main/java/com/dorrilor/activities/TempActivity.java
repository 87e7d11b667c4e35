/*
 * Shows the activity_temp layout; its helper moves a view to the screen centre, doubling its size
 * with a bounce over one second and keeping the end state.
 */
package com.dorrilor.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrilor.R;

public class TempActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp);

	}

	/**
	 * Needs measured view sizes, so call it only after layout. Example: width 1080, view width 200
	 * at x = 100 gives xDest = (1080 - 200) / 2 - 100 = 340.
	 */
	private void moveViewToScreenCenter( View view ) {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics( dm );
		// Half of display height minus view height is the screen y at which the view's top sits
		// when centred; with 1920 and 200 that is 860.
		int statusBarOffset = dm.heightPixels - view.getMeasuredHeight();
		int originalPos[] = new int[2];
		view.getLocationOnScreen( originalPos );
		int xDest = (dm.widthPixels - view.getMeasuredWidth()) / 2 - originalPos[0];
		int yDest = statusBarOffset / 2 - originalPos[1];
		// The child animations share duration and interpolator; fillAfter keeps the drawn result,
		// but the layout position is unchanged, so touches still hit the original spot.
		AnimationSet animSet = new AnimationSet( true );
		animSet.setFillAfter( true );
		animSet.setDuration( 1000 );
		animSet.setInterpolator(new BounceInterpolator());
		TranslateAnimation translate = new TranslateAnimation( 0, xDest, 0, yDest );
		animSet.addAnimation( translate );
		// The pivot is half the parent's width and height in the view's own coordinates, not the
		// view's centre.
		ScaleAnimation scale = new ScaleAnimation( 1f, 2f, 1f, 2f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f );
		animSet.addAnimation( scale );
		view.startAnimation( animSet );
	}
}
