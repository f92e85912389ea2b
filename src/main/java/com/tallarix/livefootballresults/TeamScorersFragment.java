/*
 * Lists a team's scorers from the static Common.teamScorersJSONArray. On each start the list is
 * cleared and rebuilt from that array. setupTableWithJSONData stores the array it is given back
 * into Common before turning it into TeamScorer rows, and refreshContent asks the parent
 * TeamActivity to reload all team data.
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

public class TeamScorersFragment extends JSONFragment{

	SwipeRefreshLayout swipeLayout;
	private Fragment mFragment;


    ArrayAdapter<String> adapter = null;
    List<String> dataSourceArray = new ArrayList<String>();
 	
    TeamActivity parentActivity;
	
	public TeamScorersFragment(){
	}


	@Override
	public void onStart() {
		super.onStart();


        // clearTable and setupTableWithJSONData find their views through retView, so onCreateView
        // must run first; onStart comes after it.
        clearTable();
        setupTableWithJSONData(Common.teamScorersJSONArray);

    }

    View retView = null;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	
        retView = inflater.inflate(R.layout.team_scorers_fragment_layout, container, false);

        parentActivity = (TeamActivity) getActivity();
    

        
        return retView;

    }
	private void refreshContent(){
		new Handler().postDelayed(new Runnable() {
		    public void run() {
		    	
		    	parentActivity.loadJSONData();
		    	
		    }
		}, 0);	
	}

	@Override
	public void setupTableWithJSONData(JSONArray jsonArray) {
		
		if (jsonArray == null) {
			return;
        }

        // Storing the array first means a later onStart rebinds the same rows.
        populateJSON(jsonArray);

		ListView teamScorersTable = (ListView) retView.findViewById(R.id.scorersTableTeam);
        TeamScorersAdapter adapter = (TeamScorersAdapter) teamScorersTable.getAdapter();
		
		// The adapter is created once and then cleared and refilled, so rows never pile up across
		// loads.
		if (adapter == null) {

            teamScorersTable.setAdapter(new TeamScorersAdapter(getActivity(), TeamScorer.fromJSON(jsonArray)));
		}
		else {


            adapter.clear();
            adapter.addAll(TeamScorer.fromJSON(jsonArray));

        }

        if(swipeLayout!= null && swipeLayout.isRefreshing()){

            swipeLayout.setRefreshing(false);
        }


	}
	
	public void clearTable(){

        ListView teamScorersTable = (ListView) retView.findViewById(R.id.scorersTableTeam);

        if(teamScorersTable == null){

            return;
        }

        TeamScorersAdapter adapter = (TeamScorersAdapter) teamScorersTable.getAdapter();
		
		if (adapter != null){

			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		
		
	}

    @Override
    public void populateJSON(JSONArray data) {

        Common.teamScorersJSONArray = data;

    }

}
