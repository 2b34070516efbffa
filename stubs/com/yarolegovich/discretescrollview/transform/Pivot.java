// Stand-in for discrete-scrollview's Pivot (not served by any registry): a transform origin set on a view.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class Pivot {

    public enum X {
        LEFT, CENTER, RIGHT;

        public Pivot create() {
            return new Pivot(true, ordinal());
        }
    }

    public enum Y {
        TOP, CENTER, BOTTOM;

        public Pivot create() {
            return new Pivot(false, ordinal());
        }
    }

    private final boolean horizontal;
    private final int place;

    private Pivot(boolean horizontal, int place) {
        this.horizontal = horizontal;
        this.place = place;
    }

    public void setOn(View view) {
        if (horizontal) view.setPivotX(view.getWidth() * place / 2f);
        else view.setPivotY(view.getHeight() * place / 2f);
    }
}
