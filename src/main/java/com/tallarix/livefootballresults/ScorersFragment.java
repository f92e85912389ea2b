/*
 * Shows the top-scorers list held in Common.scorersJSONArray inside a StartActivity. onStart draws
 * the cached array, and a pull-to-refresh asks the parent activity to reload.
 * setupTableWithJSONData caches the new array, creates or refills the ScorersAdapter, and ends
 * both this fragment's swipe spinner and the parent's refreshing state.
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ScorersFragment extends JSONFragment{ 
	private Fragment mFragment;
    StartActivity parentActivity;
    ArrayAdapter<String> adapter = null;
    List<String> dataSourceArray = new ArrayList<String>();
    View retView = null;
    
    SwipeRefreshLayout swipeLayout;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        retView = inflater.inflate(R.layout.scorers_fragment_layout, container, false);
        // The cast assumes the host activity is a StartActivity.
        parentActivity = (StartActivity) this.getActivity();

        swipeLayout = (SwipeRefreshLayout) retView.findViewById(R.id.pull_to_refresh_scorers);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });
        return retView;
    }

    private void refreshContent(){
        // Posting with zero delay tells the parent to refresh and reload only after the swipe
        // callback has returned.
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
        setupTableWithJSONData(Common.scorersJSONArray);
    }
	
    @Override
    public void setupTableWithJSONData(JSONArray data) {
        // Null data leaves the list and the spinner untouched. The method needs onCreateView to
        // have run, because the list is looked up in retView.
        if (data == null)
            return;
        populateJSON(data);
        ListView scorersTable = (ListView) retView.findViewById(R.id.scorersTable);

        ScorersAdapter adapter = (ScorersAdapter) scorersTable.getAdapter();
        if (adapter == null) {
            scorersTable.setAdapter(new ScorersAdapter(this.getActivity(), Scorer.fromJSON(data)));
        } else {
            adapter.clear();
            adapter.addAll(Scorer.fromJSON(data));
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
        Common.scorersJSONArray = data;
    }
}
