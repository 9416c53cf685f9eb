/*
 * A list row that shows an icon, a title, an optional description and an optional distance view. A
 * flag, set through the second constructor or setShowDistanceTextToEnd, decides whether the extra
 * distance-text block is visible. print attaches the row to a parent and then fills it through
 * setUp, which also installs a basic layout transition.
 */
package com.belsator.abertis.aae.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.utils.AndroidUtils.TransationUtils;

public class EventLayout extends LinearLayout {

    private final Context context;
    /**
     * Read by setUp and setShowDistanceTextToEnd to toggle the distance-text block; it is false
     * unless set.
     */
    private boolean showDistanceTextToEnd = false;

    public EventLayout(Context context) {
        super(context);
        this.context=context;
        inflate(context, R.layout.layout_event, this);
    }

    public EventLayout(Context context,boolean isInverseLayout) {
      super(context);
      this.context=context;
      this.showDistanceTextToEnd =isInverseLayout;
      inflate(context, R.layout.layout_event, this);
  }

    public void setUp(int icon, String title, String desc, TextViewDistancia textViewDistancia) {
        setTransition();
        ((ImageView) findViewById(R.id.event_icon)).setImageResource(icon);

        ((TextView) findViewById(R.id.event_title)).setText(title);

        // The description is made visible only for a non-null desc; a null desc keeps the layout's
        // default visibility.
        if (desc != null) {
            TextView textView = (TextView) findViewById(R.id.event_desc);
            textView.setText(desc);

            textView.setVisibility(View.VISIBLE);
        }

        // findViewById returns null when the inflated layout has no such block, and the null check
        // skips it then.
        View layoutTextoDistancia = findViewById(R.id.layout_distancia_text_to_end);
        if(layoutTextoDistancia !=null) layoutTextoDistancia.setVisibility(showDistanceTextToEnd ? View.VISIBLE :View.GONE);

        // Each call with a non-null textViewDistancia appends another child to the distance
        // container.
        if (textViewDistancia != null) {
            ((LinearLayout) findViewById(R.id.layout_distancia)).addView(textViewDistancia);
        }
    }

    /**
     * Attaches the row before filling it; calling print twice would add the same view to a parent
     * again.
     */
    public void print(ViewGroup parent,int icon, String title, String desc, TextViewDistancia textViewDistancia) {
        parent.addView(this);

        setUp(icon, title, desc, textViewDistancia);
    }

    private void setTransition() {
        // If building the transition throws, the stack trace is printed and the row works without
        // an animation.
        try {
            setLayoutTransition(TransationUtils.getLayoutTransitionBasic(context));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called before or after setUp; it updates both the flag and the visible block at once.
     */
    public void setShowDistanceTextToEnd(boolean showDistanceTextToEnd) {
        this.showDistanceTextToEnd = showDistanceTextToEnd;
        View layoutTextoDistancia = findViewById(R.id.layout_distancia_text_to_end);
        if(layoutTextoDistancia !=null) layoutTextoDistancia.setVisibility(showDistanceTextToEnd ? View.VISIBLE :View.GONE);
    }
}
