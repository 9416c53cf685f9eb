/*
 * A horizontal pair of text views, a large number and a unit label, showing the straight-line
 * distance from the current Location to a fixed point (x is longitude, y is latitude). setUp
 * creates the children, sizes the number at the base size plus incrementSizeNumber, stores the
 * point as dummyLocation and calls updateText. setLocation, setPosition and the three mode setters
 * each call updateText again. updateText measures with Location.distanceTo; makeText picks rounded
 * kilometres, decimal kilometres or metres and, as a side effect, rebuilds the TTString phrase;
 * the label then gets the matching unit.
 */
package com.belsator.abertis.aae.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.utils.AndroidUtils.TypefaceFactory;

import java.text.DecimalFormat;

public class TextViewDistancia extends LinearLayout{
    
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int COLOR_TEXT = Color.WHITE;
    
    private Location location;
    private TextView infoText;
    private TextView number;
    
    /**
     * Starts at -1 and keeps its last value while location is null.
     */
    private float distanceMeters = -1;
    
    private String staticText;
    /**
     * Full phrase of static text, preposition, value and unit, rebuilt by every makeText call.
     */
    private String TTString;
    
    private double x; // longitude
    private double y; // latitude
    
    /**
     * The target point wrapped as a Location so that distanceTo can measure against it;
     * setPosition replaces it.
     */
    Location dummyLocation;
    
    /**
     * Below 1000 m, shows metres or one-decimal kilometres instead of whole kilometres.
     */
    private boolean showInMeters = false;
    /**
     * Takes priority over showInMeters: the distance is shown in metres, rounded down to a
     * multiple of 50.
     */
    private boolean forceShowInMeters = false;
    /**
     * Selects the abbreviated metres unit string wherever a metres unit is shown.
     */
    private boolean forceShowInMetersShort = false;
    
    /**
     * Extra pixels the number is drawn above the base text size.
     */
    private float incrementSizeNumber = 60;
    private int typefaceNumber = Typeface.BOLD;
    
    private float sizeText = 14;
    
    public TextViewDistancia(Context context, String staticText, float size, double x, double y, Location location ) {
    	super(context);
        setUp(context, staticText, size, x, y, location, false);
    }
    
    public TextViewDistancia(Context context, String staticText, float size, double x, double y, Location location, boolean highlighted) {
    	super(context);
        setUp(context, staticText, size, x, y, location, highlighted);
    }
    
    /**
     * The int-size overloads behave like the float ones; the int is widened to float when it is
     * passed to setUp.
     */
    public TextViewDistancia(Context context, String staticText, int size, double x, double y, Location location ) {
    	super(context);
        setUp(context, staticText, size, x, y, location, false);
    }
    
    public TextViewDistancia(Context context, String staticText, int size, double x, double y, Location location, boolean highlighted) {
    	super(context);
        setUp(context, staticText, size, x, y, location, highlighted);
    }
    
    private void setUp(Context context, String staticText, float size, double x, double y, Location location, boolean highlighted){
    	
    	// Must come first, because the size, typeface and single-line calls below dereference
    	// number and infoText.
    	createClipViews(context);
    	
    	sizeText = size;

    	// Sizes are in pixels: with size 14 the number is 74 px and the label 14 px.
    	this.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeText + incrementSizeNumber);
    	this.setTextSizeInfoText(TypedValue.COMPLEX_UNIT_PX, sizeText);
    	
    	// In highlighted mode both texts turn white and get the condensed typeface, which replaces
    	// the bold style set in createClipViews.
    	if(highlighted){
    		this.setTextColor(COLOR_TEXT);
    		this.setTypeface(TypefaceFactory.condensedRegular(context));
    		this.setTypefaceInfoText(TypefaceFactory.condensedRegular(context));
    	}

        this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        number.setSingleLine(true);
        infoText.setSingleLine(true);

        this.staticText = staticText;

        this.x = x;
        this.y = y;
        this.location = location;

        // Built after x and y are stored, and before updateText, which measures from it.
        this.dummyLocation = new Location("dummyLocation");
        this.dummyLocation.setLongitude(this.x);
        this.dummyLocation.setLatitude(this.y);

        updateText();
    }

    private void createClipViews(Context context) {
        this.infoText = new TextView(context);
        this.number = new TextView(context);
        
        this.setOrientation(LinearLayout.HORIZONTAL);
        // The number is added first, so it sits to the left of the unit.
        this.addView(number);
        this.addView(infoText);
        
        setTypefaceNumber(typefaceNumber);
    }
    
    private void setTypeface(Typeface tf){
    	number.setTypeface(tf);
    }
    
    private void setTypefaceInfoText(Typeface tf){
    	infoText.setTypeface(tf);
    }
    
    public void setTextColor(int color){
    	number.setTextColor(color);
    	infoText.setTextColor(color);
    }
    
    private void setTextSize(int what, float size){
    	number.setTextSize(what, size);
    }
    
    private void setTextSizeInfoText(int what, float size){
    	infoText.setTextSize(what, size);
    }

    public void setLocation(Location location){
        this.location = location;
        updateText();
    }
    
    /**
     * Only the number is resized; sizeText, which the label uses, stays unchanged.
     */
    public void setIncrementSizeNumber(float incrementSizeNumber){
    	this.incrementSizeNumber = incrementSizeNumber;
    	setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeText + incrementSizeNumber);
    }
    
    public float getIncrementSizeNumber(){
    	return incrementSizeNumber;
    }

	public void setTypefaceNumber(int typefaceNumber) {
		this.typefaceNumber = typefaceNumber;
		// A null family with a style applies that style to the default typeface.
		number.setTypeface(null, typefaceNumber);
	}
	
	public int getTypefaceNumber() {
		return typefaceNumber;
	}

    private void updateText(){
    	// Without a location, the previous distance is shown again.
    	if (location != null)
    		distanceMeters = dummyLocation.distanceTo(location);
        
        if (showInMeters)
    		Log.i("showInMeters", "showInMeters dist: " + distanceMeters);
     
    	setText(makeText(distanceMeters));
        
        // Unit choice: forced metres always gets a metres string (short or long). Otherwise
        // showInMeters below 100 m gets metres, and everything else gets km. From 100 to 999 m the
        // number is decimal kilometres.
        setTextInfoText(" " + (!forceShowInMeters ? 
        		(showInMeters && distanceMeters < 100 ?
        		(forceShowInMetersShort ? getContext().getResources().getString(R.string.metros_abreviado) : getContext().getResources().getString(R.string.metros)) 
        		: 
        		getContext().getResources().getString(R.string.km)) 
        		:
        		(forceShowInMetersShort ? getContext().getResources().getString(R.string.metros_abreviado) : getContext().getResources().getString(R.string.metros)))
        		);
    }

    private void setText(String t){
        number.setText(t);
    }
    
    private void setTextInfoText(String t){
        infoText.setText(t);
    }

    /**
     * Returns only the number to display, and stores the full phrase in TTString.
     */
    private String makeText(float m){
        
    	if(!forceShowInMeters){
    	
	        if(showInMeters && m < 1000){ // numero de metros
	        	
	        	// Under 100 m the metres are truncated, for example 57.8 gives "57".
	        	if (m < 100){
	        		
	        		TTString = staticText + " " + getContext().getResources().getString(R.string.preposicion_distancia) + " " + (int) m + " ";
		        	
	        		if (m == 1)
		        		TTString += getContext().getResources().getString(R.string.metros);
		        	else
		        		TTString += getContext().getResources().getString(R.string.metros);
		        	
		        	
		        	return "" + (int) m;
		        	
	        	}else{
		        		
					// From 100 to 999 m the value becomes kilometres with at most one decimal
					// through DecimalFormat "#.#", whose decimal separator follows the default
					// locale.
					float km    = m / 1000;
					
			        DecimalFormat df = new DecimalFormat("#.#");
					String numbreString = df.format(km);
					
					if (numbreString.equals("1.0")){
						numbreString = "1";
					}
					
					TTString = staticText + " " + getContext().getResources().getString(R.string.preposicion_distancia) + " " + numbreString + " ";
		        	
		        	if (km == 1){
		        		TTString += getContext().getResources().getString(R.string.kilometro);
		        	}	
		        	else{
		        		TTString += getContext().getResources().getString(R.string.kilometros);
		        	}
		        	
					return "" + numbreString;
					
	        	}
	        }else{ // numero de kilometros	        	
	        	// Whole kilometres are rounded half up at 500 m: 2499 m gives 2 and 2500 m gives
	        	// 3.
	        	int km    = (int) (m / 1000);

	        	// A result of 0 is bumped to 1, so any distance under 500 m shows 1.
	        	if (m % 1000 >= 500 || km == 0){
	        		km++;
	        	}
	        	
	        	TTString = staticText + " " + getContext().getResources().getString(R.string.preposicion_distancia) + " " + km + " ";

	        	if (km == 1){
	        		TTString += getContext().getResources().getString(R.string.kilometro);
	        	}	
	        	else{
	        		TTString += getContext().getResources().getString(R.string.kilometros);
	        	}
	
	        	return "" + km;    
	        }
        	
    	}else{
    		
    		int intMeters = formatMetersToShow();
    		
    		TTString = staticText + " " + getContext().getResources().getString(R.string.preposicion_distancia) + " " + intMeters + " " +  getContext().getResources().getString(R.string.metros);
    		
    		if (forceShowInMetersShort)
    			return "" + intMeters;
    		else
    			return "" + intMeters;
    	}

    }
    
    // Rounds the distance down to a multiple of 50 meters
    private int formatMetersToShow(){
    	
    	// The cast truncates the fraction, so 1234.7 becomes 1234.
    	int distToShow = (int)(distanceMeters);
    	
    	// Integer division rounds down to a multiple of 50: 1234 / 50 = 24, and 24 × 50 = 1200.
    	distToShow = (distToShow/50) * 50;
    	
    	return distToShow;
    }
    
    /**
     * Returns the phrase built by the most recent updateText.
     */
    public String getTTString (){
    	return TTString;
    }

	public float getDistanceMeters() {
		return distanceMeters;
	}

	public boolean isForceShowInMeters() {
		return forceShowInMeters;
	}

	public void setShowInMeters(boolean showInMeters) {
		this.showInMeters = showInMeters;
		updateText();
	}

	public void setForceShowInMeters(boolean forceShowInMeters) {
		this.forceShowInMeters = forceShowInMeters;
		updateText();
	}

	public boolean isForceShowInMetersShort() {
		return forceShowInMetersShort;
	}

	public void setForceShowInMetersShort(boolean forceShowInMetersShort) {
		this.forceShowInMetersShort = forceShowInMetersShort;
		updateText();
	}

	/**
	 * The arguments are unboxed, so neither may be null. The target is rebuilt and the text
	 * recomputed right away.
	 */
	public void setPosition(Double x, Double y) {
		this.x = x;
        this.y = y;

        this.dummyLocation = new Location("dummyLocation");
        this.dummyLocation.setLongitude(this.x);
        this.dummyLocation.setLatitude(this.y);
        
        updateText();
	}
	
}
