/*
 * Builds a panel with an icon, a title, an optional subtitle and a distance view. When a subtitle
 * is present, the panel swaps the title and subtitle on a timer while it is in a window. setUp
 * fills the views and calls initAnimation, which starts the cycle only if the view already has a
 * window token; otherwise onAttachedToWindow starts it. Every post to mChangeHandler goes through
 * changeText, which first clears that handler, so at most one swap is pending;
 * onDetachedFromWindow clears it to stop the loop.
 */
package com.belsator.abertis.aae.layout;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.utils.StringUtils;

public class PanellsVSLayout extends LinearLayout{

	/**
	 * Time between two swaps, in milliseconds.
	 */
	private static final long CHANGE_DELEY_MILIS = 5000; // 5 seg
	/**
	 * Extra wait before the newly chosen text becomes visible, so for 0.1 s after each swap
	 * neither text is shown.
	 */
	public static final int DELEY_VISIBLE = 100; // 100 ms => 0.1 seg
	/**
	 * True while the title is the visible one, so the next swap hides the title and shows the
	 * subtitle.
	 */
	boolean showTitle = true;
	private final Handler mChangeHandler = new Handler();
	
	private TextView mTitle;
	/**
	 * Stays null when no non-blank subtitle was given, and that null is what keeps initAnimation
	 * and onAttachedToWindow from starting the swap loop.
	 */
	private TextView mSubTitle;
	
	public PanellsVSLayout(Context context) {
        super(context);
        inflate(context, R.layout.layout_panells_vs, this);
	}
	
	/**
	 * distancia becomes a child of the distance container, and an Android view can have only one
	 * parent, so one TextViewDistancia cannot be passed to two panels.
	 */
	public void setUp(int codiIcon, String nomIcon, String title, String subtitle, TextViewDistancia distancia){
		((ImageView)findViewById(R.id.altres_icon)).setImageResource(codiIcon);
		mTitle = (TextView)findViewById(R.id.altres_title_vs);
		mTitle.setText(StringUtils.trimPhrase(title));
		((LinearLayout)findViewById(R.id.ll_altres_distacia_vs)).addView(distancia);
		// The subtitle view is looked up only for a subtitle that is not blank after trimming,
		// which leaves mSubTitle null otherwise.
		if (StringUtils.isNotEmptyTrim(subtitle)){
			mSubTitle = (TextView)findViewById(R.id.altres_subtitle_vs);
			mSubTitle.setText(StringUtils.trimPhrase(subtitle));
		}
		
		initAnimation();
	}
	
	private void initAnimation(){
		// Resetting the flag makes the first swap after setUp always hide the title first.
		showTitle = true;
		// A panel not yet in a window starts alternating when it is attached.
		if (mSubTitle != null && getWindowToken() != null){
			changeText();
		}
	}
	
	// Alternates title and subtitle every CHANGE_DELEY_MILIS
	private void changeText(){
		try{
			// Clearing first keeps repeated calls, such as setUp followed by an attach, from
			// running two overlapping swap loops.
			mChangeHandler.removeCallbacksAndMessages(null);
			mChangeHandler.postDelayed(new Runnable() { 
			     public void run() { 
			         try {
			        	 if (showTitle){
			        		 // The outgoing text is hidden at once, while the incoming one appears
			        		 // only after putVisible's delay.
			        		 mTitle.setVisibility(View.GONE);
			        		 putVisible(mSubTitle);
			        	 }
			        	 else{
			        		 mSubTitle.setVisibility(View.GONE);
			        		 putVisible(mTitle);
			        	 }
			        	 
			        	 showTitle = !showTitle;
			        	 // Each swap schedules the next one, and the loop ends only when
			        	 // onDetachedFromWindow removes the pending callback.
			        	 changeText();
			         } catch (Exception e) {
							e.printStackTrace();
			         }
			     } 
			}, CHANGE_DELEY_MILIS);
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mSubTitle != null){
			changeText();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		mChangeHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}
	
	// Shows the view after DELEY_VISIBLE ms
	private void putVisible(final TextView tv){
		// Posts go through a separate Handler, so clearing mChangeHandler does not cancel a show
		// that is already pending.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() { 
		     public void run() { 
		         try {
		        	 tv.setVisibility(View.VISIBLE);
		         } catch (Exception e) {
						e.printStackTrace();
		         }
		     } 
		}, DELEY_VISIBLE);
	}
}
