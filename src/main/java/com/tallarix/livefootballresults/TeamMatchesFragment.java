/*
 * Shows a team's matches in one list with All, Home and Away sub-tabs. The rows come from three
 * static arrays on Common. populateJSON stores incoming data as the all-matches array, and
 * setupTableWithJSONData turns a given array into TeamMatch rows tagged with this fragment's team
 * ID. Selecting a sub-tab picks the matching array, counts a click toward the parent's
 * interstitial and rebinds the list; onStart rebinds from whichever sub-tab is selected. The
 * parent activity sets the team ID, and the saved instance state keeps it across recreation.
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

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TeamMatchesFragment extends JSONFragment{

	SwipeRefreshLayout swipeLayout;
	private Fragment mFragment;

    /**
     * Set on the first call to setupTableWithJSONData; until then clearTable does nothing.
     */
    private ListView teamMatchesTable;

    ArrayAdapter<String> adapter = null;
    List<String> dataSourceArray = new ArrayList<String>();
 	
    TeamActivity parentActivity;


    String teamID;

	public TeamMatchesFragment(){
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Restores the ID that onSaveInstanceState saved when the fragment is recreated.
        if (savedInstanceState != null) {
            // Restore saved variables

            teamID = savedInstanceState.getString("teamID");

        }
	}
	

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		
    	super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("teamID", teamID);

    }
    public void setTeamID(String teamID){

        this.teamID = teamID;

    }

	@Override
	public void onStart() {
		super.onStart();


        // Each start rebinds from the shared array of the sub-tab that is selected.
        clearTable();
        // Sub-tab position 1 maps to home, 2 to away, and anything else, including -1 when none is
        // selected, to all. retView is set in onCreateView, which runs before onStart.
        int selectedTab = ((TabLayout) retView.findViewById(R.id.home_away_all_Layout)).getSelectedTabPosition();
        setupTableWithJSONData(selectedTab == 1 ? Common.teamMatchesHomeJSONArray
                : selectedTab == 2 ? Common.teamMatchesAwayJSONArray : Common.teamMatchesAllJSONArray);



    }

    View retView = null;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	
        retView = inflater.inflate(R.layout.team_matches_fragment_layout, container, false);


        // The host must be a TeamActivity; the cast throws for any other activity.
        parentActivity = (TeamActivity) getActivity();

        TabLayout tabLayout = (TabLayout) retView.findViewById(R.id.home_away_all_Layout);

        PagerAdapter adapter = new HomeAwayAllPagerAdapter(parentActivity.getSupportFragmentManager());
        // Only the adapter's count and titles are read to create the three tabs; no pager is
        // attached to this TabLayout.
        tabLayout.setTabsFromPagerAdapter(adapter);

        // always select the first tab

        tabLayout.getTabAt(0).select();

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                JSONArray selectedTabJSONArray = null;

                switch (tab.getPosition()){
                    case 0:
                        selectedTabJSONArray = Common.teamMatchesAllJSONArray;
                        break;
                    case 1:

                        selectedTabJSONArray = Common.teamMatchesHomeJSONArray;

                        break;
                    case 2:
                        selectedTabJSONArray = Common.teamMatchesAwayJSONArray;
                        break;

                }

                // Each sub-tab change counts one click toward the interstitial before the list is
                // rebound.
                parentActivity.showFullScreenAdView();



                setupTableWithJSONData(selectedTabJSONArray);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override

            public void onTabReselected(TabLayout.Tab tab) {

            }

        });

        
        return retView;

    }
    private class HomeAwayAllPagerAdapter extends FragmentPagerAdapter {

        public HomeAwayAllPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public CharSequence getPageTitle(int position) {

            String title = "";

            switch (position) {

                case 0:

                    title = getString(R.string.All);

                    break;
                case 1:

                    title = getString(R.string.Home);

                    break;

                case 2:

                    title = getString(R.string.Away);

                    break;

            }

            return title;
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {

            return null;
        }



        @Override
        public int getCount() {
            return 3;
        }


    }
    private void refreshContent(){
		// Posting with zero delay runs the reload on the main thread after the current message
		// finishes.
		new Handler().postDelayed(new Runnable() {
		    public void run() {
		    	
		    	parentActivity.loadJSONData();
		    	
		    }
		}, 0);	
	}

	/**
	 * Table types are 1-based (1 all, 2 home, 3 away), unlike the 0-based tab positions; any other
	 * value changes nothing.
	 */
	private void setupTeamDetailTableWithJSONData(JSONArray jsonArray, int tableType){

        switch (tableType) {

            // all
            case 1:

                Common.teamMatchesAllJSONArray = jsonArray;

                break;

            // home
            case 2:

                Common.teamMatchesHomeJSONArray = jsonArray;

                break;

            // away
            case 3:

                Common.teamMatchesAwayJSONArray = jsonArray;

                break;
        }


    }
    @Override
    public void setupTableWithJSONData(JSONArray jsonArray) {

    	
    	// A null array leaves the list as it is.
    	if (jsonArray == null) {
    		return;
        }

        teamMatchesTable = (ListView) retView.findViewById(R.id.teamMatchesTable);

        TeamMatchesAdapter adapter = (TeamMatchesAdapter) teamMatchesTable.getAdapter();

        // The adapter is created once; later calls clear it and add the freshly parsed rows, so
        // the list shows only the latest array.
        if (adapter == null) {

            teamMatchesTable.setAdapter(new TeamMatchesAdapter(getActivity(), TeamMatch.fromJSON(jsonArray, this.teamID)));
        }
        else {

            adapter.clear();
            adapter.addAll(TeamMatch.fromJSON(jsonArray, this.teamID));

        }

        if(swipeLayout!= null && swipeLayout.isRefreshing()){

            swipeLayout.setRefreshing(false);
        }



	}
	
	public void clearTable(){

        if(teamMatchesTable == null){

            return;
        }

        TeamMatchesAdapter adapter = (TeamMatchesAdapter) teamMatchesTable.getAdapter();
		
		if (adapter != null){

			adapter.clear();
		}
	}

    @Override
    public void populateJSON(JSONArray data) {

        // Only the all-matches array is written here; the home and away arrays are left as they
        // are.
        Common.teamMatchesAllJSONArray = data;

    }

}
