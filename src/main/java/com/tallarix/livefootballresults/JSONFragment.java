package com.tallarix.livefootballresults;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;

/**
 * A page that draws a JSON array from the server; JSONThread hands the array to it.
 */
public abstract class JSONFragment extends Fragment {

    /**
     * Draws the array; null means no data yet.
     */
    public abstract void setupTableWithJSONData(JSONArray data);

    /**
     * Keeps the array where the page reads it again on its next start.
     */
    public abstract void populateJSON(JSONArray data);
}
