/*
 * Builds each list row in code from the strings a subclass returns for an item, laying them side
 * by side by weight, and routes a tap on the row to the subclass's open. cells must return no more
 * strings than there are weights.
 */
package com.tallarix.livefootballresults;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The lists' rows: a line of text cells with given weights. Each adapter says what its row shows
 * and what a tap on it opens.
 */
public abstract class RowAdapter<T> extends ArrayAdapter<T> {

    private final float[] weights;

    public RowAdapter(Context context, List<T> items, float[] weights) {
        super(context, 0, items);
        this.weights = weights;
    }

    abstract String[] cells(T item);

    /**
     * A tap on the item's row; rows open nothing unless an adapter says so.
     */
    void open(T item) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T item = getItem(position);
        // convertView is not reused: every call builds a new row.
        View row = row(getContext(), cells(item), weights);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(item);
            }
        });
        return row;
    }

    static LinearLayout row(Context context, String[] cells, float[] weights) {
        LinearLayout row = new LinearLayout(context);
        // The padding is 4 dp converted to pixels, so it keeps its size across screen densities;
        // the vertical padding is twice that.
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, 2 * padding, padding, 2 * padding);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = new TextView(context);
            cell.setText(cells[i]);
            // A width of 0 with a weight shares the row's width in proportion: with weights 3, 4,
            // 2, 4, 1 the first cell gets 3/14 of it.
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weights[i]));
        }
        return row;
    }
}
