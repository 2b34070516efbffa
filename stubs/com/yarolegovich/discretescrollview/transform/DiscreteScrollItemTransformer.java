// Stand-in for discrete-scrollview's DiscreteScrollItemTransformer (not served by any registry).
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {

    /**
     * position is 0 for the centred item and -1 / 1 one item to either side.
     */
    void transformItem(View item, float position);
}
