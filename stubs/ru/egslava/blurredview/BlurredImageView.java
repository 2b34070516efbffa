// Stand-in for blurredview's BlurredImageView (not served by any registry): a plain ImageView, no blur.
package ru.egslava.blurredview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BlurredImageView extends ImageView {

    public BlurredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
