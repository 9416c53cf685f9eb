/*
 * Lists saved and recent routes in an expandable list. When the view is restored it binds the list
 * and starts LoadRouteFileTask with two header labels. The task hands a map of route lists to
 * onPostExecute, which builds the adapter from that map. If the map is not empty, it hides the
 * no-routes message, expands the first group and passes child clicks to the host activity.
 * onAttach requires the host to implement OnFragmentInteractionListener.
 */
package com.belsator.abertis.aae.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belsator.abertis.aae.Adapter.MisRutasListAdapter;
import com.belsator.abertis.aae.AsyncTask.LoadRouteFileTask;
import com.belsator.abertis.aae.Model.Route.Route;
import com.belsator.abertis.aae.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RutasGuardadasFragment extends Fragment {


    private static final String TAG = "RutasGuardadasFragment";

    private ExpandableListView listViewMisRutas;
    private MisRutasListAdapter adapterMisRutas;
    /**
     * The host activity cast in onAttach, cleared in onDetach; child clicks go to it.
     */
    private OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rutas_guardadas, container, false);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        try{
            Log.v(TAG, "onViewStateRestored");
            initObjects();
            final FragmentActivity activity = getActivity();
            // The same header list goes to both the task and the adapter, in this order: saved
            // first, then recent.
            List<String> headers = new ArrayList<String>();
            headers.add(getString(R.string.guardadas));
            headers.add(getString(R.string.recientes));
            new LoadRouteFileTask(activity, headers) {
                @Override
                protected void onPostExecute(HashMap<String, List<Route>> routeList) {
                    try{
                        // The adapter gets getActivity() at the time the result arrives, not the
                        // activity captured above; any exception in this block is printed and
                        // dropped.
                        adapterMisRutas = new MisRutasListAdapter(getActivity(), headers,routeList);
                        listViewMisRutas.setAdapter(adapterMisRutas);
                        Log.d(TAG, "headers list num = " + routeList.size());
                        // Looked up on the activity, not on this fragment's view.
                        LinearLayout propertyMsgLayout = (LinearLayout) getActivity().findViewById(R.id.no_rutas_id);

                        // With an empty map the message stays visible, no group is expanded and no
                        // click listener is set; a map with one entry hides the message and
                        // expands group 0.
                        if(routeList.size() > 0){
                            propertyMsgLayout.setVisibility(View.GONE);
                            listViewMisRutas.expandGroup(0);
                            listViewMisRutas.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                @Override
                                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                    // Passes the route at the clicked group and child; returning
                                    // false means the click is not marked as handled.
                                    mListener.onClickRouteList(adapterMisRutas.getChild(groupPosition,childPosition));
                                    return false;
                                }
                            });
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }.execute();
        }catch (Exception e){
            // Only exceptions in the setup above reach this toast; those thrown later in
            // onPostExecute are just printed.
            Toast.makeText(getActivity(),"Error",Toast.LENGTH_LONG).show();
        }
    }

    private void initObjects(){
        listViewMisRutas = (ExpandableListView)getView().findViewById(R.id.rutasRecientes_listView);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here at attach time, with the
            // activity named in the message, rather than at the first click.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onClickRouteList(Route route);
    }


}
