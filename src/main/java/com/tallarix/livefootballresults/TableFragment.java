/*
 * Shows the league table held in Common.tableJSONArray inside a StartActivity, with
 * pull-to-refresh delegated to the parent's loadJSONData. The compile-time constant Target.target
 * picks the layout. In World Cup mode, data is an array of group arrays shown through
 * TableAdapterWithHeader and the fixed header is hidden. In every other mode, data is a flat list
 * parsed by TableTeam.fromJSON. Every non-null update reuses the existing adapter if there is one
 * and ends the swipe spinner and the parent's refreshing state.
 */
package com.tallarix.livefootballresults;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TableFragment extends JSONFragment{ 
    private Fragment mFragment;
    StartActivity parentActivity;
    ArrayAdapter<String> adapter = null;
    List<String> dataSourceArray = new ArrayList<String>();
    View retView = null;
    
    SwipeRefreshLayout swipeLayout;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        retView = inflater.inflate(R.layout.table_fragment_layout, container, false);
        // The cast assumes the host activity is a StartActivity.
        parentActivity = (StartActivity) this.getActivity();
        
        swipeLayout = (SwipeRefreshLayout) retView.findViewById(R.id.pull_to_refresh_table);


        RelativeLayout headerLayout = (RelativeLayout) retView.findViewById(R.id.tableTableHeader);
        // World Cup tables carry a header per group from TableAdapterWithHeader, so the single
        // fixed header is hidden.
        if(Target.target == Targets.WORLDCUP){
            /**
             * Hide the default header for worldcup
             */
            headerLayout.setVisibility(View.GONE);
        }

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });
        return retView;
    }

    private void refreshContent(){
        // Zero delay defers the parent calls until the swipe callback has returned.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                parentActivity.isRefreshing(true);
                parentActivity.loadJSONData();
            }
        }, 0);


    }

	@Override
    public void onStart() {
        super.onStart();
        setupTableWithJSONData(Common.tableJSONArray);
    }

    @Override
    public void setupTableWithJSONData(JSONArray data) {
        // Null data changes nothing. The method needs onCreateView to have run, because the list
        // is looked up in retView.
        if (data == null)
            return;
        populateJSON(data);
        ListView tableTable = (ListView) retView.findViewById(R.id.tableTable);

        if(Target.target == Targets.WORLDCUP){
            /**
             * Setup worldcup table
             */
            TableAdapterWithHeader adapter = (TableAdapterWithHeader) tableTable.getAdapter();

            // Each element of data must itself be an array, one per group. A non-array element
            // throws, and the catch skips the whole adapter update, but the spinner is still
            // stopped below.
            ArrayList<JSONArray> groups = new ArrayList<JSONArray>();
            try{
                for(int i = 0; i<data.length(); i++){
                    groups.add(data.getJSONArray(i));
                }
                if (adapter == null) {
                    tableTable.setAdapter(new TableAdapterWithHeader(this.getActivity(), groups));
                } else {
                    adapter.clear();
                    adapter.addAll(groups);
                }
            } catch(JSONException e){}
        } else{

            // Flat mode: one row per TableTeam parsed from the whole array.
            TableAdapter adapter = (TableAdapter) tableTable.getAdapter();
            if (adapter == null) {
                tableTable.setAdapter(new TableAdapter(this.getActivity(), TableTeam.fromJSON(data)));
            } else {
                adapter.clear();
                adapter.addAll(TableTeam.fromJSON(data));
            }
        }

        /**
         * End refreshing
         */
        if(swipeLayout != null && swipeLayout.isRefreshing()){
            swipeLayout.setRefreshing(false);
            parentActivity.isRefreshing(false);
        }
    }

    @Override
    public void populateJSON(JSONArray data) {
        // Caching lets onStart redraw the list without a new fetch.
        Common.tableJSONArray = data;
    }
}
