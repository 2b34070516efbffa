/*
 * Scales and fades the items of a discrete scroll carousel by their offset from the centre, where
 * position is 0 for the centred item and ±1 one slot away. Scale falls linearly from minScale +
 * maxMinDiff to minScale. For example, minScale 0.8, maxMinDiff 0.2 and position 0.5 give 0.9.
 * Only an exactly centred item gets maxAlpha.
 */
package cl.mellabex.janus.player.sonarfm.ui.player;

import android.view.View;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;
import com.yarolegovich.discretescrollview.transform.Pivot;

public class PlayerItemTransformer implements DiscreteScrollItemTransformer {

    private Pivot pivotX, pivotY;

    private float minScale, maxMinDiff, minAlpha, maxAlpha;

    public PlayerItemTransformer(float maxMinDiff, float minScale, float minAlpha, float maxAlpha) {
        pivotX = Pivot.X.CENTER.create();
        pivotY = Pivot.Y.CENTER.create();
        this.minScale = minScale;
        this.maxMinDiff = maxMinDiff;
        this.minAlpha = minAlpha;
        this.maxAlpha = maxAlpha;
    }

    @Override
    public void transformItem(View item, float position) {
        pivotY.setOn(item);
        pivotX.setOn(item);
        float scale = 1f - Math.abs(position);
        float newScale = minScale + (maxMinDiff * scale);
        item.setScaleX(newScale);
        item.setScaleY(newScale);
        float newAlpha = scale == 1f ? maxAlpha : minAlpha;
        item.setAlpha(newAlpha);
    }
}
