// Stand-in for discrete-scrollview's ScaleTransformer (not served by any registry): items shrink away from the centre.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class ScaleTransformer implements DiscreteScrollItemTransformer {

    private final Pivot pivotX = Pivot.X.CENTER.create();
    private final Pivot pivotY = Pivot.Y.CENTER.create();

    @Override
    public void transformItem(View item, float position) {
        pivotX.setOn(item);
        pivotY.setOn(item);
        float scale = 1f - 0.2f * Math.min(1f, Math.abs(position));
        item.setScaleX(scale);
        item.setScaleY(scale);
    }
}
