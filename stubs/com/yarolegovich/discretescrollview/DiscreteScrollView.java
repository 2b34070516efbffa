// Stand-in for discrete-scrollview's DiscreteScrollView (not served by any registry): a horizontal
// RecyclerView that snaps one item to the centre and reports when it settles on another item.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface ScrollListener {
        /**
         * scrollPosition is -1 or 1 once the view settles one item before or after currentPosition.
         */
        void onScroll(float scrollPosition, int currentPosition, int newPosition,
                      RecyclerView.ViewHolder currentHolder, RecyclerView.ViewHolder newHolder);
    }

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private final List<ScrollListener> scrollListeners = new ArrayList<>();
    private DiscreteScrollItemTransformer itemTransformer;
    private int currentPosition;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Any layout manager can replace this one through setLayoutManager here; the library's
        // view throws IllegalArgumentException there and uses its own layout manager.
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        // Room before the first and after the last item lets both reach the centre.
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                int position = parent.getChildAdapterPosition(view);
                int side = sideSpace(view.getLayoutParams().width);
                if (position == 0) outRect.left = side;
                if (position == state.getItemCount() - 1) outRect.right = side;
            }
        });
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                transformItems();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) settle();
            }
        });
    }

    public void setOffscreenItems(int items) {
        // Only sizes the recycled view cache here; the library lays out that many extra items past
        // the visible ones.
        setItemViewCacheSize(items);
    }

    public void setOverScrollEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        transformItems();
    }

    public void addScrollListener(ScrollListener listener) {
        scrollListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentPosition;
    }

    @Override
    public void scrollToPosition(int position) {
        currentPosition = position;
        View first = getChildCount() > 0 ? getChildAt(0) : null;
        int offset = position == 0 || first == null ? 0 : sideSpace(first.getWidth());
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, offset);
    }

    private int sideSpace(int itemWidth) {
        return itemWidth > 0 ? Math.max(0, (getWidth() - itemWidth) / 2) : 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        transformItems();
    }

    private void settle() {
        View centred = snapHelper.findSnapView(getLayoutManager());
        if (centred == null) return;
        int newPosition = getChildAdapterPosition(centred);
        if (newPosition == NO_POSITION || newPosition == currentPosition) return;
        ViewHolder currentHolder = findViewHolderForAdapterPosition(currentPosition);
        ViewHolder newHolder = getChildViewHolder(centred);
        float direction = newPosition > currentPosition ? 1f : -1f;
        int oldPosition = currentPosition;
        currentPosition = newPosition;
        for (ScrollListener listener : scrollListeners) {
            // Runs once per settled item change; the library also calls onScroll while the list
            // moves, with fractional scrollPosition.
            listener.onScroll(direction, oldPosition, newPosition, currentHolder, newHolder);
        }
    }

    private void transformItems() {
        if (itemTransformer == null) return;
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCentre = (child.getLeft() + child.getRight()) / 2f;
            float width = Math.max(1, child.getWidth());
            float position = Math.max(-1f, Math.min(1f, (childCentre - centre) / width));
            itemTransformer.transformItem(child, position);
        }
    }
}
