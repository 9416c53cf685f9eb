/*
 * Builds one row of a push list: a title, an optional description line, and a separator that is
 * hidden when a map icon is in use. print attaches the row to a parent and then fills it.
 */
package com.belsator.abertis.aae.layout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.utils.StringUtils;

public class ItemPushLayout extends LinearLayout {

    private final Context context;

    public ItemPushLayout(Context context) {
        super(context);

        this.context = context;

        inflate(context, R.layout.layout_item_push, this);

    }

    public void setUp(String desc, String icon, boolean showIconMapa){

        ((TextView) findViewById(R.id.event_title)).setText(desc);
        // The icon string is used as the description text and is shown only when
        // StringUtils.isNotEmptyTrim accepts it. Otherwise the description view keeps its layout
        // default.
        if(StringUtils.isNotEmptyTrim(icon)){
            ((TextView) findViewById(R.id.event_desc)).setText(icon);
            ((TextView) findViewById(R.id.event_desc)).setVisibility(VISIBLE);
        }
        // INVISIBLE hides the separator but keeps its space, so row heights stay the same.
        if(showIconMapa){
            findViewById(R.id.separador_item).setVisibility(INVISIBLE);
        }
    }

    /**
     * The row is added to v before setUp, so views are filled once they already have a parent.
     */
    public void print(ViewGroup v, String desc, String icon, boolean showIconMapa) {

        v.addView(this);

        setUp(desc,icon,showIconMapa);
    }
}
