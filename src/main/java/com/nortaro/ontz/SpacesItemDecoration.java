/*
 * Adds the given spacing to the left, right and bottom of each RecyclerView item, and to the top
 * only for position 0. As a result, adjacent items are separated by a single spacing.
 */
package com.nortaro.ontz;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration{

    private int spacing;

    public SpacesItemDecoration(int space){
        this.spacing = space;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
        outRect.left=spacing;
        outRect.right=spacing;
        outRect.bottom=spacing;

        if(parent.getChildPosition(view)==0) outRect.top=spacing;
    }
}
