/*
 * Runs a nearby points-of-interest search for a center and a category list passed as arguments,
 * then shows the results in a list. newInstance stores both values in the argument bundle, and
 * onCreate reads them back. onViewStateRestored starts the search through CercaDeMiRESTService
 * with the stored token and shows a progress bar until the reply arrives. The reply JSON is walked
 * into Poi objects and handed to CercaDeMiResultListAdapter; taps are reported to the host
 * together with the remaining items. While this screen is visible, the host is told to show the
 * pictogram of the first category, and onStop hides it.
 */
package com.belsator.abertis.aae.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsator.abertis.aae.Adapter.CercaDeMiResultListAdapter;
import com.belsator.abertis.aae.Model.Poi;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.REST.CercaDeMiRESTService;
import com.belsator.abertis.aae.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CercaDeMiResultFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private static String TAG = "CercaDeMiResultFra";

    private static final String PARAM_CENTER = "center";
    private static final String PARAM_CATEGORIES = "categories";


    /**
     * "latitude,longitude" text as built by the caller, sent unchanged to the service.
     */
    private String center;
    /**
     * Either one category code or several separated by commas; only the first one decides the
     * pictogram.
     */
    private String categories;

    CercaDeMiResultListAdapter adapter;


    /**
     * Use this instead of the constructor, so the values survive fragment recreation through the
     * arguments bundle.
     */
    public static CercaDeMiResultFragment newInstance(String center, String categories) {
        CercaDeMiResultFragment fragment = new CercaDeMiResultFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_CENTER, center);
        args.putString(PARAM_CATEGORIES, categories);
        fragment.setArguments(args);
        return fragment;
    }
    public CercaDeMiResultFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            center = getArguments().getString(PARAM_CENTER);
            categories = getArguments().getString(PARAM_CATEGORIES);
            // onAttach runs before onCreate, but its showCatPicto call saw categories as null and
            // hid the pictogram. This call is the first one with both listener and categories set.
            showCatPicto();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Repeated in onStart and onResume so the pictogram is set each time the screen becomes
        // visible; onStop hides it again.
        showCatPicto();
    }

    @Override
    public void onResume() {
        super.onResume();
        showCatPicto();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStop() {
        super.onStop();
        hideCatPicto();
    }

    private void hideCatPicto() {

        if(mListener != null) {
            mListener.hideCatPicto();
        }
    }

    /**
     * Takes the first category, asks Poi.calculateIcon for its drawable id and passes that
     * drawable to the host. A zero id, a null listener or null categories, or any exception ends
     * in hideCatPicto instead. Example: "C014,C013" uses "C014".
     */
    private void showCatPicto() {

        try {
            if (mListener != null && categories != null) {
                String cat = categories.contains(",")?categories.split(",")[0]:categories;
                int resource = Poi.calculateIcon(cat);

                if(resource != 0) {
                    mListener.showCatPicto(getActivity().getResources().getDrawable(resource));
                    return;
                }
            }
        } catch (Exception e) {/* Nothing */}

        hideCatPicto();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cerca_de_mi_result, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The search starts here, after the view exists, because initObjects looks views up
        // through getView(); every restore of the view state issues a new request.
        searchPois(center, categories);
    }

    /**
     * Busca los puntos de interes
     * @param center
     * @param categories
     */
    private void searchPois(String center, String categories) {

        initObjects();

        String token = AppPreferences.getToken(getActivity());
        // The Handler is created on the main thread here, so onReceiveResult runs there and can
        // update views directly.
        CercaDeMiRESTService.getPois(getActivity(), token, center, categories, new ResultReceiver(new Handler()) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

                try {
                    switch (resultCode) {
                        // Only code 200 is parsed. A body that is not valid JSON is logged, and
                        // the progress bar stays visible with no empty-list callback.
                        case 200:
                            String result = resultData.getString("com.belsator.abertis.aae.REST_RESULT");

                            Log.v(TAG, result);

                            try {

                                JSONObject json = new JSONObject(result);

                                initList(json);

                            } catch (JSONException e) {
                                Log.e(TAG, "PARSE ERROR " + e.getMessage());
                                e.printStackTrace();
                            }

                            break;
                        default:

                            // Any other result code is reported to the host as an empty list.
                            mListener.onListEmptyElements();
                            Log.e("Json receive result", "resultCode = " + resultCode + ", " + resultData.getString("com.belsator.abertis.aae.REST_RESULT"));

                            break;


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Json receive result", "resultCode = " + e.toString());
                }
            }
        });
    }

    View progressBar;
    ListView listView;

    /**
     * Inicializa los elementos graficos
     */
    private void initObjects () {

        progressBar = getView().findViewById(R.id.cercaDeMi_progressBar);
        listView = (ListView) getView().findViewById(R.id.cercaDeMi_listView);

        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

    }

    List<Poi> lPois;

    /**
     * Obtiene los puntos de interes y rellena la lista
     *
     * @param json
     */
    private void initList(JSONObject json) {
        // setListElements always replaces lPois, so the size check below sees only this reply's
        // items.
        setListElements(json);


        // Si la lista contiene elementos
        if (lPois.size() > 0) {
            // Besides the list and categories, the adapter receives the views with ids
            // layout_config, image_order_by and order_by_title from this fragment's layout.
            adapter = new CercaDeMiResultListAdapter(getActivity(), lPois, categories, getView().findViewById(R.id.layout_config), getView().findViewById(R.id.image_order_by), (TextView) getView().findViewById(R.id.order_by_title));

            progressBar.setVisibility(View.GONE);

            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);
            listView.setBackgroundColor(getResources().getColor(R.color.transparent));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener gets the tapped item plus a copy of the adapter's items without
                    // it. remove drops only the first equal element, and the adapter's own list is
                    // left unchanged.
                    Poi seletedPoi = adapter.getItem(position);
                    List<Poi> lPois = new ArrayList<>(adapter.getItems());
                    lPois.remove(seletedPoi);
                    mListener.onListItemClicked(seletedPoi, lPois);
                }
            });

            // Si la lista no tiene elementos
        } else {
            Log.w(TAG, "Empty list!");
            mListener.onListEmptyElements();
        }
    }


    /**
     * Setea en la lista los puntos a mostrar
     *
     * @param json
     */
    private void setListElements(JSONObject json) {

        lPois = new ArrayList<Poi>();


        try {
            JSONObject jsonResult = json.getJSONObject("cercalia");
            JSONObject jsonProximity = jsonResult.getJSONObject("proximity");

            // A reply whose poilist is absent or JSON null yields an empty list, which initList
            // reports through onListEmptyElements.
            if (!jsonProximity.isNull("poilist")) {

                // Expects cercalia.proximity.poilist.poi to be an array. If a level is absent, poi
                // is a single object rather than an array, or an item lacks a field, a
                // JSONException is thrown; it is logged, and the items read before the failure are
                // kept.
                JSONArray jPois = jsonProximity.getJSONObject("poilist").getJSONArray("poi");
                for (int i = 0; i < jPois.length(); i++) {

                    // coord y is passed before x, and name and info are read from their "$valor"
                    // fields.
                    Poi p = new Poi(
                            jPois.getJSONObject(i).getString("id"),
                            jPois.getJSONObject(i).getString("category_id"),
                            jPois.getJSONObject(i).getJSONObject("name").getString("$valor"),
                            jPois.getJSONObject(i).getJSONObject("info").getString("$valor"),
                            jPois.getJSONObject(i).getJSONObject("coord").getDouble("y"),
                            jPois.getJSONObject(i).getJSONObject("coord").getDouble("x"),
                            jPois.getJSONObject(i).getInt("routedist")

                    );

                    lPois.add(p);

                }

            }

        } catch (JSONException e) {
            Log.e(TAG, "DECODE ERROR " + e.getMessage());
            e.printStackTrace();
        }

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
            showCatPicto();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Contract the host activity must implement; onAttach throws ClassCastException otherwise.
     */
    public interface OnFragmentInteractionListener {
        void onListEmptyElements();
        void onListItemClicked(Poi selectedPoi, List<Poi> lPois);


        void showCatPicto(Drawable drawable);
        void hideCatPicto();

    }

}
