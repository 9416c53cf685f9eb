/*
 * Shows a panel message whose title and description alternate in the same spot, swapping every
 * five seconds while the view is attached to a window. setUp fills the texts and an optional
 * distance view, and starts the swapping only when a description exists. Window attach and detach
 * start and stop the timer chain through a single Handler. Each swap hides the outgoing part, then
 * after a short pause removes it and shows the other.
 */
package com.belsator.abertis.aae.layout;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.utils.StringUtils;

public class PanellLayout extends LinearLayout {

    /**
     * Time between swaps, in milliseconds.
     */
    private static final long CHANGE_DELEY_MILIS = 5000;
    /**
     * Pause in milliseconds between hiding the outgoing part and showing the incoming one.
     */
    public static final int DELEY_VISIBLE = 100;

    private static int IC_PANELL = R.drawable.ic_paneles;

    private LinearLayout mTitle;
    private LinearLayout mDesc;
    /**
     * true means the next swap shows the description and hides the title; it flips after every
     * swap.
     */
    boolean showTitle = true;
    private final Handler mHandler = new Handler();

    public PanellLayout(Context context) {
        super(context);

        inflate(context, R.layout.layout_panell, this);
    }

    public void print(LinearLayout content, String title, String desc, TextViewDistancia distanciaLayout) {

        content.addView(this);
        setUp(title,desc,distanciaLayout);
    }
    public void setUp(String title, String desc, TextViewDistancia distanciaLayout){

        if (distanciaLayout != null) {
            LinearLayout mAddLayoutDistancia = (LinearLayout) findViewById(R.id.layout_distancia);
            mAddLayoutDistancia.addView(distanciaLayout);
        }

        mTitle = (LinearLayout) findViewById(R.id.panell_title_layout);
        ((TextView) findViewById(R.id.panell_title)).setText(StringUtils.trimPhrase(title));
        // With a null description, mDesc stays null, so neither initAnimation nor
        // onAttachedToWindow starts the alternation and only the title shows.
        if (desc != null) {
            mDesc = (LinearLayout) findViewById(R.id.panell_desc_layout);
            ((TextView) findViewById(R.id.panell_desc)).setText(StringUtils.trimPhrase(desc));
        }

        // Resets the order so the first swap after setUp always moves from title to description.
        initAnimation();

    }

    private void initAnimation() {
        showTitle = true;
        // A panel not yet in a window starts alternating when it is attached.
        if (mDesc != null && getWindowToken() != null) {
            changeText();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mDesc != null) {
            // Clears any pending swaps first, so attaching leaves exactly one running chain.
            mHandler.removeCallbacksAndMessages(null);
            changeText();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops every pending swap and reschedule, so a detached panel no longer runs timers.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * Reschedules itself each round while the view is attached. Each setUp starts another chain;
     * detaching the view stops them all.
     */
    private void changeText(){
        try {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(showTitle){
                            changeText_(mDesc, mTitle);
                        }else{
                            changeText_(mTitle,mDesc);
                        }
                        // Trace: at 5000 ms the title hides and at 5100 ms the description shows;
                        // at 10000 ms the description hides and at 10100 ms the title shows again.
                        showTitle = !showTitle;
                        changeText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, CHANGE_DELEY_MILIS);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The two steps use INVISIBLE and then GONE, so the outgoing part disappears while keeping its
     * space for DELEY_VISIBLE ms, and only then collapses as the other part appears.
     */
    private void changeText_(final LinearLayout mShow, final LinearLayout mHide){
        mHide.setVisibility(INVISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mHide.setVisibility(GONE);
                    mShow.setVisibility(VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, DELEY_VISIBLE);
    }

}
