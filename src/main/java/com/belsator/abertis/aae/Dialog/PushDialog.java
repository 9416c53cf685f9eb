/*
 * Shows a push alert as a system alert window. The constructor starts an asynchronous REST request
 * for the alert details, fills in the alias if it has one, shows the dialog at once and clears the
 * alert's notification. When the request returns 200, the JSON is parsed into Custom, and
 * inflateDialog fills in the time, the delay and a count summary. printItems then lists each
 * non-empty category under a separator inside wrappItems and caps the height of the scroll area.
 */
package com.belsator.abertis.aae.Dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.REST.AbertisRESTService;
import com.belsator.abertis.aae.layout.ItemPushLayout;
import com.belsator.abertis.aae.layout.SeparatorPushLayout;
import com.belsator.abertis.aae.notification.NotificationBuilder;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.push.model.Custom;
import com.belsator.abertis.aae.push.model.ItemJson;
import com.belsator.abertis.aae.push.model.JsonPush;
import com.belsator.abertis.aae.utils.ListUtils;
import com.belsator.abertis.aae.utils.StringUtils;

import java.util.List;

public class PushDialog extends StylingDialog {

	/**
	 * Delays up to and including one minute count as no delay.
	 */
	public final static int MINUTE_IN_MILISECONDS = 60000;

	private LinearLayout wrappItems;

	public PushDialog(Context context, JsonPush json) {
		super(context, R.layout.dialog_push);

		// TYPE_SYSTEM_ALERT lets the window draw over other apps; Android only allows it with the
		// system alert window permission.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        // The request runs asynchronously, so the dialog is shown first with the layout defaults
        // and filled in later when the result arrives.
        getInfoNotification(json);
        
		if (json.getCustom().getAlerta() != null && StringUtils.isNotEmptyTrim(json.getCustom().getAlerta().getAlias())) {
			final TextView textView = (TextView) findViewById(R.id.subtitle_alias);
			textView.setVisibility(View.VISIBLE);
			textView.setText(json.getCustom().getAlerta().getAlias());
		}

		show();

        // Runs only when getAlerta() and its id are non-null. The notification is cleared using the id
        // plus 1000.
        if (json.getCustom().getAlerta() != null && json.getCustom().getAlerta().getId() != null) {
            NotificationBuilder.borrarNotificacio(context, json.getCustom().getAlerta().getId().intValue()+1000);
        }
	}

    private void inflateDialog(Custom custom) {

        wrappItems = (LinearLayout) findViewById(R.id.wrapp_Items_Push);
        // Clears earlier rows so that inflating again does not duplicate items.
        wrappItems.removeAllViews();

        final TextView textViewNumCategories = (TextView) findViewById(R.id.subtitle_num_incidencies);

        final TextView time = (TextView) findViewById(R.id.time);
        final TextView delay = (TextView) findViewById(R.id.delay);
        final ImageView delayIcon = (ImageView) findViewById(R.id.delay_icon);

        // For example, a delay of 180000 ms shows "+3 min" in red, 150000 ms shows "+2 min"
        // because of integer division, and exactly 60000 ms shows "0 min".
        final boolean isWithDelay = custom.getDelay()!=null && custom.getDelay() > MINUTE_IN_MILISECONDS;

        time.setText(custom.getTime());
        delay.setText(isWithDelay ? "+" + custom.getDelay().intValue()/(MINUTE_IN_MILISECONDS) + " min" : "0 min");
        if(isWithDelay){
            delayIcon.setColorFilter(getContext().getResources().getColor(R.color.Red_Love_red));
            delay.setTextColor(getContext().getResources().getColor(R.color.Red_Love_red));
        }
        // The time row is made visible only for a non-empty time; otherwise it keeps its
        // visibility from the layout.
        if(custom.getTime() != null && !"".equals(custom.getTime())){
            findViewById(R.id.layout_time).setVisibility(View.VISIBLE);
        }


		//itemsNotification
        final int numItems = (custom.getAccidentes() == null ? 0 : custom.getAccidentes().size()) + (custom.getRetenciones() == null ? 0 : custom.getRetenciones().size())
                + (custom.getIncidencias() == null ? 0 : custom.getIncidencias().size()) + (custom.getObras() == null ? 0 : custom.getObras().size());

        // Zero items with no delay shows the "none detected" text; one item shows "1 " plus the
        // singular text; more items show the count plus the plural text. Zero items with a delay
        // reaches the else branch and shows the plural text with no number.
        if (numItems == 0 && !isWithDelay) {
            textViewNumCategories.setText(getContext().getString(R.string.sin_incidencias_detectadas));
        } else if (numItems == 1) {
            textViewNumCategories.setText("1 " + getContext().getString(R.string.una_incidencia_detectada));
        } else if (numItems > 1) {
            textViewNumCategories.setText(numItems + " " + getContext().getString(R.string.incidencias_detectadas));
        } else {
            if(isWithDelay){
                textViewNumCategories.setText(getContext().getString(R.string.incidencias_detectadas));
            }else{
                textViewNumCategories.setText(getContext().getString(R.string.no_disponible));
            }
        }

        printItems(custom);
    }
	
	private void printItems(Custom custom) {
		
		// wrappItems is set only by inflateDialog, so this returns early if that has not run.
		if (custom == null || wrappItems == null) {
			return;
		}
		// When all four lists are null or empty, the whole scroll area is hidden instead of
		// showing separators.
		if (!ListUtils.isNotEmpty(custom.getAccidentes()) && !ListUtils.isNotEmpty(custom.getObras()) && !ListUtils.isNotEmpty(custom.getIncidencias())
				&& !ListUtils.isNotEmpty(custom.getRetenciones())) {
			putNoHayIncidencias();
		} else {
			// Categories are added in this order: accidents, holdups, incidents and works.
			printCategory(custom.getAccidentes(), getContext().getString(R.string.accidentes), R.drawable.ic_accidentes);
			printCategory(custom.getRetenciones(), getContext().getString(R.string.retenciones), R.drawable.ic_retencions);
			printCategory(custom.getIncidencias(), getContext().getString(R.string.incidencias), R.drawable.ic_incidentes);
			printCategory(custom.getObras(), getContext().getString(R.string.obras), R.drawable.ic_obras);

			// After each layout pass, the wrapper's height becomes the smaller of the content
			// height and the dimension cap. For example, with a 300 px cap, 180 px of content
			// gives 180 and 450 px gives 300. The listener is never removed.
			findViewById(R.id.scroll).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					final int heightScroll = getContext().getResources().getDimensionPixelOffset(R.dimen.height_scroll_dialog);
					final int heightItem = findViewById(R.id.scroll).getHeight();

					final ViewGroup.LayoutParams layoutParams = findViewById(R.id.wrapp_scroll).getLayoutParams();
					layoutParams.height = heightItem < heightScroll ? heightItem : heightScroll;
					findViewById(R.id.wrapp_scroll).setLayoutParams(layoutParams);
				}
			});
		}
	}

    private void putNoHayIncidencias() {
		findViewById(R.id.wrapp_scroll).setVisibility(View.GONE);
	}

	/**
	 * A separator is added only for a non-empty list, and only the final item is passed isLast
	 * true.
	 */
	private void printCategory(List<ItemJson> list, String title, int iconResourceId) {
		
		if (ListUtils.isNotEmpty(list)) {
			printSeparator(title, iconResourceId);
			
			for (int i = 0; i < list.size(); i++) {
				ItemJson item = list.get(i);
				boolean isLast = false;
				if( i==list.size()-1){
					isLast = true;
				}
				printItem(item,isLast);
			}
		}
	}

	private void printSeparator(String title, int iconResourceId) {
		
		SeparatorPushLayout separator = new SeparatorPushLayout(getContext());
		separator.setUp(title, iconResourceId);
		wrappItems.addView(separator);
	}

	/**
	 * The first non-blank info string becomes linia, and later non-blank ones are joined into info
	 * with ", ". For example, ["AP-7", "km 12", "norte"] gives "AP-7" and "km 12, norte".
	 */
	private void printItem(ItemJson item,boolean isLast) {
		
		ItemPushLayout itemPush = new ItemPushLayout(getContext());
		// If every info string is blank, both linia and info stay "".
		String linia = "";
		String info = "";
		List<String> infos = item.getInfo();
		if (ListUtils.isNotEmpty(infos)) {
			boolean first = true;
			for (int i = 0; i < infos.size(); i++) {
				if (StringUtils.isNotEmptyTrim(infos.get(i))) {
					if (first) {
						linia = infos.get(i);
						first = false;
					} else {
						info += (info.isEmpty() ? "" : ", ") + infos.get(i);
					}
				}
			}
		}
		itemPush.print(wrappItems, linia, info,isLast);
		itemPush.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
		
	}

    /**
     * Asks for the alert by the id in the push and the stored token. A null getCustom() or
     * getAlerta() throws here; the exception is only printed and the dialog keeps its layout
     * defaults.
     */
    public void getInfoNotification(JsonPush json) {
        try {
            String token = AppPreferences.getToken(getContext());
            AbertisRESTService.getAlerta(getContext(), token, json.getCustom().getAlerta().getId(), new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // Any other result code is ignored and leaves the dialog unfilled; a parse
                    // failure is only printed.
                    if (resultCode == 200) {
                        try {
                            String stringfied = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
                            Gson gson = new Gson();
                            Custom custom = gson.fromJson(stringfied, Custom.class);
                            inflateDialog(custom);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }
            });
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

}
