/*
 * Renders one group per list item: a vertical layout with a name line, followed by rows that a
 * TableAdapter builds over the group's parsed teams.
 */
package com.tallarix.livefootballresults;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;

/**
 * Group tables of the WORLDCUP build: each item is one group's array of teams, shown as the
 * group's name over its teams' rows.
 */
public class TableAdapterWithHeader extends ArrayAdapter<JSONArray> {

    public TableAdapterWithHeader(Context context, List<JSONArray> groups) {
        super(context, 0, groups);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout groupView = new LinearLayout(getContext());
        groupView.setOrientation(LinearLayout.VERTICAL);
        TextView groupName = new TextView(getContext());
        groupView.addView(groupName);
        TableAdapter teams = new TableAdapter(getContext(), TableTeam.fromJSON(getItem(position)));
        for (int i = 0; i < teams.getCount(); i++) {
            // The name is set once per team, so it shows the last team's group; an empty group
            // leaves the name blank.
            groupName.setText(teams.getItem(i).group);
            // The rows come from TableAdapter.getView, so tapping one opens that team's screen.
            groupView.addView(teams.getView(i, null, groupView));
        }
        return groupView;
    }
}
