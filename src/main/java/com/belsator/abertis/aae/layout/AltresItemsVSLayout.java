/*
 * A list row that shows an icon, a type label and a title, and holds a distance view that the
 * caller supplies; it is inflated by the constructor and filled by setUp.
 */
package com.belsator.abertis.aae.layout;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsator.abertis.aae.R;

public class AltresItemsVSLayout extends LinearLayout {
    public AltresItemsVSLayout(Context context) {
        super(context);
        inflate(context, R.layout.layout_altres_items_vs, this);
    }

    /**
     * textViewDistancia is added as a child, so it must not already have a parent, and each call
     * appends another distance view.
     */
    public void setUp(int icon, String tipus, String title, TextViewDistancia textViewDistancia) {
        ((ImageView) findViewById(R.id.altres_icon)).setImageResource(icon);

        ((TextView) findViewById(R.id.altres_tipus)).setText(tipus);
        ((TextView) findViewById(R.id.altres_title_vs)).setText(title);

        ((LinearLayout)findViewById(R.id.ll_altres_distacia_vs)).addView(textViewDistancia);
    }
}
