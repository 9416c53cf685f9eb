/*
 * Shows one item of a list at a time inside a content box, with back and next arrows and
 * horizontal swipes stepping through the list and skipping items whose view is GONE. The list
 * arrives through novaLlista, which sets the position to 0, or to NO_SELECTED when the list is
 * empty. currentPosition and pressNext are the shared state that showNext, showBack,
 * showItemSelected, showOther and setUpButtons read and write. Each step moves the index, then
 * showItemSelected moves the item's own view into the content box, then setUpButtons recolours and
 * enables the arrows. onViewStateRestored must run before any of these, because it looks up the
 * boxes and arrows they use without null checks.
 */
package com.belsator.abertis.aae.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belsator.abertis.aae.Model.EnRutaItems.Item;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.utils.ListUtils;

import java.util.LinkedList;
import java.util.List;

public class EnRutaVistaSimplificadaIncidenciesFragment extends Fragment
		implements EnRutaVistaSimplificadaFragment.AdapterIncidenciesSlider {

	/**
	 * Minimum milliseconds between two swipe-triggered steps, so one long drag advances at most
	 * one item every 250 ms.
	 */
	private static final long MIN_DELAY = 250;
	/**
	 * A drag of more than 150 px to the left (delta below MIN_SWIP_LEFT) steps forward, and a drag
	 * of more than 150 px to the right (delta above MIN_SWIP_RIGHT) steps back.
	 */
	public static final int MIN_SWIP_LEFT = -150;
	public static final int MIN_SWIP_RIGHT = 150;
	public static final int COLOR_NOT_ENABLE = Color.parseColor("#A0A0A0");
	public static final int COLOR_ENABLE = Color.parseColor("#ffffff");
	/**
	 * Position used when there is no list; setUpButtons then shows the empty box and greys out
	 * both arrows.
	 */
	public static int NO_SELECTED = -1;
	/**
	 * Coordinates of the last DOWN or UP event, or of the last swipe step; drag distance is
	 * measured from lastMotionX.
	 */
	public int lastMotionX = 0;
	public int lastMotionY = 0;
	/**
	 * Items
	 */
	private List<Item> incidencies;
	/**
	 * View
	 */
	private View view;
	private ImageView back_;
	private ImageView next_;
	LinearLayout mBoxIncidencies;
	LinearLayout mBoxNoIncidencies;
	private LinearLayout mContent;
	/**
	 * Time of the last swipe step; it is first set in onViewStateRestored and compared against
	 * MIN_DELAY.
	 */
	private Long lastMove;
	private int currentPosition = NO_SELECTED;
	/**
	 * Direction of the last move; showOther uses it to keep skipping hidden items in that same
	 * direction.
	 */
	boolean pressNext = true;



	View.OnClickListener mOnClickBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showBack();
		}
	};

	/**
	 * At position 0 the index stays put but the item and arrows are still redrawn; pressNext=false
	 * makes showOther keep going backward if the new item is hidden.
	 */
	private void showBack() {
		if (currentPosition > 0) {
			currentPosition--;
			pressNext=false;
		}
		showItemSelected();
		setUpButtons();
	}

	View.OnClickListener mOnClickNext = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showNext();
		}
	};

	/**
	 * With a null list, or at the last index, the position stays the same but the item and arrows
	 * are still redrawn.
	 */
	private void showNext() {
		if(incidencies!=null ){
			if(currentPosition < incidencies.size()-1) {
				currentPosition++;
				pressNext =true;
			}
		}
		showItemSelected();
		setUpButtons();
	}


	/**
	 * Both parameters are ignored; a plain new instance is returned.
	 */
	public static EnRutaVistaSimplificadaIncidenciesFragment newInstance(
            String param1, String param2) {
		return new EnRutaVistaSimplificadaIncidenciesFragment();
	}

	public EnRutaVistaSimplificadaIncidenciesFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (this.view != null) {
			// A view kept from an earlier onCreateView is detached from its old parent before the
			// reference is replaced by a new inflation.
			ViewGroup parent = (ViewGroup) this.view.getParent();
			if (parent != null) {
				parent.removeView(this.view);
			}
		}
		try {
			this.view = inflater.inflate(R.layout.fragment_en_ruta_vista_simplificada_incidencies,
					container,false);
		} catch (InflateException e) {
			// If inflation fails, the previous view, possibly null, is returned.
			e.printStackTrace();
		}
		return this.view;
	}
		
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Starting the delay clock here means no swipe step can fire in the first 250 ms after the
		// state is restored.
		lastMove = System.currentTimeMillis();
		// The boxes are fetched before setUp because setUpButtons, which setUp calls, changes
		// their visibility.
		mBoxIncidencies = (LinearLayout) getView().findViewById(R.id.layout_incidencies_de_incidencies_generals_vs);
		mBoxNoIncidencies = (LinearLayout) getView().findViewById(R.id.layout_no_incidencies_de_incidencies_generals_vs);
		setMotionEvent();
		setUp();
	}

	private void setMotionEvent() {
		mBoxIncidencies.setOnTouchListener(new LinearLayout.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// DOWN and UP reset the origin, and MOVE measures from it. Example: down at x=400,
				// then a move to x=230 gives delta -170, which is below -150, so showNext runs and
				// the origin becomes 230; the next step needs another 150 px and 250 ms.
				final int action = ev.getAction();
				switch (action) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_DOWN:
						lastMotionX = (int) ev.getX();
						lastMotionY = (int) ev.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						float delta = ev.getX() - lastMotionX;
						boolean left = delta > MIN_SWIP_RIGHT;
						boolean right = delta < MIN_SWIP_LEFT;
						if (right && canShowNext() && ((System.currentTimeMillis() - lastMove) > MIN_DELAY)) {
							showNext();
							lastMove = System.currentTimeMillis();
							lastMotionX = (int) ev.getX();
							lastMotionY = (int) ev.getY();
						} else if (left && canShowPre() && ((System.currentTimeMillis() - lastMove) > MIN_DELAY)) {
							showBack();
							lastMove = System.currentTimeMillis();
							lastMotionX = (int) ev.getX();
							lastMotionY = (int) ev.getY();
						}
						break;
				}
				// Every event is consumed, so the box keeps receiving the whole MOVE stream.
				return true;
			}
		});
	}

	/**
	 * Inicialitza les vistes i els botons de navegació
	 */
	@Override
	public void setUp() {
		// If any lookup fails, the exception is printed and the arrows may be left without
		// listeners.
		try {
			mContent = (LinearLayout) getView().findViewById(R.id.wrap_incidencia);
			back_ = (ImageView) getView().findViewById(R.id.back);
			back_.setOnClickListener(mOnClickBack);
			next_ = (ImageView) getView().findViewById(R.id.next);
			next_.setOnClickListener(mOnClickNext);
			setUpButtons();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when a list exists, the position is in range, and the item there equals
	 * the given one according to equals.
	 */
	@Override
	public boolean isPrint(Item item) {
		//Mostrem si l'item que estem validant es el mateix
		// que mostrem i la posicio es major a -1
		if ((currentPosition != NO_SELECTED) &&
				incidencies != null &&
				currentPosition >NO_SELECTED &&
				currentPosition < incidencies.size()) {
			if (this.incidencies.get(currentPosition).equals(item)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * The index of the item is taken before removal. If the list becomes empty, the empty box is
	 * shown and currentPosition is not changed. If the item shown is removed, display restarts at
	 * 0 going forward. If an earlier item is removed, the indexes shift down, so the position is
	 * decremented. Example: with [A,B,C] showing C at 2, removing A gives index 0, which is below
	 * 2, so the position becomes 1 and C stays shown.
	 */
	@Override
	public void removeItem(Item item) {
		if (ListUtils.isNotEmpty(this.incidencies)) {
			//Posicio actual del que hem d'eliminar
			int atPositionToRemove = incidencies.indexOf(item);

			//Obtenim l'actiu segons la posicio en que es troba i que serà el seguent a mostrar si new index es != -1
			Item currentActive = this.incidencies.get(currentPosition);
			//Amaguem l'element que volem ocultar
			item.getLinearLayoutVS().setVisibility(View.GONE);
			//Eliminem el element que volem ocultar
			this.incidencies.remove(item);
			//Aqui d'alguna manera tenim que ficar que si es el ultim element xq la llista
			// ja no tindrá mes elements i tindrem que amagar tota la lista.
			if (!ListUtils.isNotEmpty(this.incidencies)) {
				showItemSelected();
			}
			//si el que s'ha ocult es el mateix a mostrar
			else if (currentActive != null && currentActive.equals(item)) {
				if (!this.incidencies.isEmpty()) {
					this.pressNext = true;
					this.currentPosition = 0;
					setUpButtons();
					showItemSelected();
				}
			}
			//si no tenim actiu o la posicio ha canviat perque eliminem un element previ al mostrat
			else if (currentActive != null
					&& atPositionToRemove != -1
					&& atPositionToRemove < currentPosition) {
				currentPosition--;
			}
		}
	}



	/**
	 * The item stays in the list and only its view becomes GONE, so indexes do not shift. Hiding
	 * the item shown restarts at 0 going forward, letting showOther skip further hidden items.
	 * Hiding an earlier item only refreshes the arrows, since canShowPre may now be false.
	 */
	@Override
	public void onItemHide(Item item) {
		if (ListUtils.isNotEmpty(this.incidencies)) {
			//Posicio actual del que hem d'eliminar
			int atPositionToRemove = incidencies.indexOf(item);
			//Obtenim l'actiu segons la posicio en que es troba i que serà el seguent a mostrar si new index es != -1
			Item currentActive = this.incidencies.get(currentPosition);
			//Amaguem l'element que volem ocultar
			item.getLinearLayoutVS().setVisibility(View.GONE);
			//si el que s'ha ocult es el mateix a mostrar
			if (currentActive != null && currentActive.equals(item)) {
				if (!this.incidencies.isEmpty()) {
					this.pressNext = true;
					this.currentPosition = 0;
					setUpButtons();
					showItemSelected();
				}
			}
			//si s'ha ocult un element previ al mostrat, la posicio no canvia pero els botons si
			else if (currentActive != null
					&& atPositionToRemove != -1
					&& atPositionToRemove < currentPosition) {
				setUpButtons();
			}
		}
	}

	/**
	 * A view shown again can make a neighbour reachable, so only the arrows need refreshing.
	 */
	@Override
	public void onItemShow(Item item) {
		setUpButtons();
	}

	/**
	 * Each arrow is greyed out and made unclickable when canShowNext or canShowPre finds no
	 * visible neighbour; otherwise it is enabled and the content box is shown.
	 */
	private void setUpButtons() {
		if (currentPosition == NO_SELECTED) {
			mBoxIncidencies.setVisibility(View.GONE);
			mBoxNoIncidencies.setVisibility(View.VISIBLE);
			back_.setColorFilter(COLOR_NOT_ENABLE);
			back_.setClickable(false);
			next_.setColorFilter(COLOR_NOT_ENABLE);
			next_.setClickable(false);
		} else {
			if (!canShowNext()) {
				next_.setColorFilter(COLOR_NOT_ENABLE);
				next_.setClickable(false);
			} else if(this.incidencies!=null) {
				if (currentPosition < this.incidencies.size() - 1) {
					mBoxNoIncidencies.setVisibility(View.GONE);
					mBoxIncidencies.setVisibility(View.VISIBLE);
					next_.setColorFilter(COLOR_ENABLE);
					next_.setClickable(true);
				}
			}

			if (!canShowPre()) {
				back_.setColorFilter(COLOR_NOT_ENABLE);
				back_.setClickable(false);
			} else if (this.incidencies != null && (currentPosition > 0)) {
				mBoxNoIncidencies.setVisibility(View.GONE);
				mBoxIncidencies.setVisibility(View.VISIBLE);
				back_.setColorFilter(COLOR_ENABLE);
				back_.setClickable(true);
			}
		}
	}

	/**
	 * Scans down from currentPosition-1 for the first item whose view is VISIBLE, passing over
	 * null views. Example: [A visible, B gone, C current] checks B, then A, and returns true.
	 * INVISIBLE counts as not reachable, and a null list gives false.
	 */
	private boolean canShowPre() {
		if (incidencies!= null && currentPosition == 0) {
			return false;
		}else if(ListUtils.isNotEmpty(this.incidencies)){
			int pos = currentPosition -1; //Posicio anterior a l'actual
			boolean posData = false; //Aquest que demostra que el valor que mostravem era visible
			while (!posData && pos >= 0){
				if(this.incidencies.get(pos ).getLinearLayoutVS() != null) {
					if (this.incidencies.get(pos).getLinearLayoutVS().getVisibility() == View.VISIBLE) {
						posData = true;
					} else {
						posData = false;
					}
				}
				pos--;
			}
			return posData;
		}
		return false;
	}

	/**
	 * Mirror of canShowPre, scanning upward from currentPosition+1; at the last index, or with a
	 * null list, it returns false.
	 */
	private boolean canShowNext() {
		if(incidencies!=null && currentPosition == incidencies.size() -1){
			return false;
		}else	if(this.incidencies!=null){
			int pos = currentPosition +1; //Posicio seguent a l'actual
			boolean posData = false; //Aquest que demostra que el valor que mostravem era visible
			while (!posData && pos < this.incidencies.size()){
				if(this.incidencies.get(pos ).getLinearLayoutVS() != null) {
					if (this.incidencies.get(pos).getLinearLayoutVS().getVisibility() == View.VISIBLE) {
						posData = true;
					} else {
						posData = false;
					}
				}
				pos++;
			}
			return posData;
		}
		return false;
	}

	/**
	 * The item's own view is moved into mContent, so it is first detached from any parent, because
	 * a View can have only one parent. A GONE view hands over to showOther, and a null view shows
	 * the empty box.
	 */
	private void showItemSelected() {
		if (incidencies != null && incidencies.size() > 0 && currentPosition != NO_SELECTED && currentPosition <= incidencies.size() -1) {
			Item item = incidencies.get(currentPosition);
			if (item.getLinearLayoutVS() != null && item.getLinearLayoutVS().getVisibility() != View.GONE) {
				mBoxNoIncidencies.setVisibility(View.GONE);
				mBoxIncidencies.setVisibility(View.VISIBLE);
				mContent.removeAllViews();
				removeParent(item);
				mContent.addView(item.getLinearLayoutVS());
			} else {
				if (item.getLinearLayoutVS() != null && item.getLinearLayoutVS().getVisibility() == View.GONE) {
					showOther();
				} else {
					mBoxIncidencies.setVisibility(View.GONE);
					mBoxNoIncidencies.setVisibility(View.VISIBLE);
				}
			}
		} else {
			mBoxIncidencies.setVisibility(View.GONE);
			mBoxNoIncidencies.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Steps one index in the pressNext direction and calls showItemSelected again, so runs of GONE
	 * items are skipped. Example: [A, B gone, C gone] going forward from 1 moves to 2, finds C
	 * gone, cannot move further, and shows the empty box with the position left at 2.
	 */
	private void showOther() {
		boolean moved = false;
		if (incidencies != null && incidencies.size() > 0) {
			if ( pressNext && currentPosition + 1 < incidencies.size()) {
				currentPosition++;
				moved = true;
			} else if (!pressNext && currentPosition > 0) {
				currentPosition--;
				moved = true;
			}
		}
		setUpButtons();
		if (!moved) {
			mBoxIncidencies.setVisibility(View.GONE);
			mBoxNoIncidencies.setVisibility(View.VISIBLE);
			return;
		}
		showItemSelected();
	}

	/**
	 * Returns null when nothing is selected or the position is past the end of the list.
	 */
	@Override
	public Item getItemSelected() {
		try {
			if (currentPosition != NO_SELECTED && incidencies != null && incidencies.size() > currentPosition) {
				return incidencies.get(currentPosition);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Clears only the displayed view; the visibility of the boxes is left to setUpButtons.
	 */
	private void removeItemSelected() {
		mContent.removeAllViews();
	}

	private void removeParent(Item item) {
		if (item.getLinearLayoutVS() != null) {
			LinearLayout linearLayout = (LinearLayout) item.getLinearLayoutVS().getParent();
			if (linearLayout != null) {
				linearLayout.removeView(item.getLinearLayoutVS());
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Keeps the given list object itself, so later removeItem calls change the caller's list. A
	 * null or empty list sets NO_SELECTED and clears the display.
	 */
	@Override
	public void novaLlista(LinkedList<Item> incidencies) {
		if(ListUtils.isNotEmpty(incidencies)){
			this.incidencies = incidencies;
			currentPosition = 0;
			setUpButtons();
			showItemSelected();
		} else {
			this.incidencies = null;
			currentPosition = NO_SELECTED;
			setUpButtons();
			removeItemSelected();
		}
	}
}
