/*
 * Caches the image, name and header views of one RecyclerView row. It gives every row a click
 * animation that scales the row from half size back to full size around its centre over 250 ms.
 * The same holder class serves both header and channel rows.
 */
package com.nortaro.ontz;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortaro.tvhd.R;

class MainActivity$NewAdapter$Holder extends RecyclerView.ViewHolder {
    TextView headerText;
    TextView nameText;
    ImageView imageView;

    MainActivity$NewAdapter$Holder(MainActivity$NewAdapter adapter, View view) {
        super(view);
        imageView = (ImageView) view.findViewById(R.id.image);
        nameText = (TextView) view.findViewById(R.id.text);
        // The lookups use fixed IDs for every layout, so a view missing from a given layout is
        // left null.
        headerText = (TextView) view.findViewById(R.id.header);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0.5 to 1.0 on both axes, pivoting at 0.5 of the view's own width and height.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(250);
                view.startAnimation(scaleAnimation);
            }
        });
    }
}
