/*
 * Shows promotion items as rows with a title, an optional icon and an optional description.
 * Clicking a row opens a DialogPublicitat for that item. A missing title falls back to the
 * promotions label plus a 1-based position. The icon name is resolved through three fixed aliases,
 * or else looked up as a drawable resource of this package.
 */
package com.belsator.abertis.aae.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsator.abertis.aae.Dialog.DialogPublicitat;
import com.belsator.abertis.aae.Model.Drupal.PublicitatProximity;
import com.belsator.abertis.aae.R;

import java.util.List;

public class PromocionsListAdapter extends ArrayAdapter<PublicitatProximity> {

	private LayoutInflater inflater;

	public PromocionsListAdapter(Context context, List<PublicitatProximity> lpublicitat) {
		super(context, R.layout.listitem_promo, lpublicitat);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
			if (inflater == null) inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			final PublicitatProximity item = getItem(position);
			// A fresh row is inflated each time and convertView is discarded, so hiding the
			// description below never needs undoing.
			convertView = inflater.inflate(R.layout.listitem_promo, null);
			
			// A missing item yields the blank inflated row.
			if(item==null || convertView==null) 
				return convertView;
			
			String title="";
			if (item.getTitle() != null && item.getTitle().length()>0) {
				title=item.getTitle();
			}
			else{
				// Position 0 gives the promotions label followed by " 1".
				title=getContext().getString(R.string.promociones)+" "+(position+1);
			}
			((TextView)convertView.findViewById(R.id.title)).setText(title);
			
			if (item.getIcon()!= null) {
				Drawable  drawable = getDrawableByName(item.getIcon());
				if(drawable!=null){
					((ImageView)convertView.findViewById(R.id.img_promos)).setImageDrawable(drawable);
				}
			}
			
			if (item.getDescription() != null && item.getDescription().length()>0) {
				((TextView)convertView.findViewById(R.id.description)).setText(item.getDescription());
			}
			else{
				convertView.findViewById(R.id.description).setVisibility(View.GONE);
			}
			
			
			
			// The final item is captured by the listener, so the dialog opens for this row's
			// promotion.
			convertView.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					new DialogPublicitat(getContext(), item, false).show();
				}
			});
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	//This method return a Drawable Object with the specified name that is in the ../res/drawable folder
	private Drawable getDrawableByName(String name) {
		try{
			Resources resources = getContext().getResources();
			if(name.equalsIgnoreCase("ic_promo")) 
				return resources.getDrawable(R.drawable.promo_icon);
			else if(name.equalsIgnoreCase("ic_publi")) 
				return resources.getDrawable(R.drawable.publi_icon);
			else if(name.equalsIgnoreCase("ic_cupon"))
				return resources.getDrawable(R.drawable.cupon_icon_v2);
			
			// getIdentifier returns 0 for an unknown name. getDrawable then throws, the catch logs
			// it and null comes back, so the layout's own image stays.
			int id = resources.getIdentifier(name, "drawable", getContext().getPackageName());
			return resources.getDrawable(id);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
