// Stand-in for the multi-choice RecyclerView library com.davidecirillo.multichoicerecyclerview:
// an adapter base that keeps the selected positions. A long press toggles an item, a tap toggles
// it while anything is selected and otherwise runs the item's own click listener. Not the
// library's code.
package com.davidecirillo.multichoicerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Set;
import java.util.TreeSet;

public abstract class MultiChoiceAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Set<Integer> selectedPositions = new TreeSet<>();
    private RecyclerView recyclerView;

    /**
     * Shows the item view as selected or not; called on every change of that item's state.
     */
    public abstract void setActive(View view, boolean state);

    /**
     * The action of a tap while nothing is selected; null for none.
     */
    protected View.OnClickListener defaultItemViewClickListener(VH holder, int position) {
        return null;
    }

    // getAdapterPosition gives the item's position at click time, not the one it was bound at.
    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(final VH holder, int position) {
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return false;
                }
                toggle(holder, current);
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                if (!selectedPositions.isEmpty()) {
                    toggle(holder, current);
                } else {
                    View.OnClickListener listener = defaultItemViewClickListener(holder, current);
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            }
        });
        setActive(holder.itemView, selectedPositions.contains(position));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
    }

    public Set<Integer> getSelectedPositions() {
        return new TreeSet<>(selectedPositions);
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public void selectAll() {
        for (int i = 0; i < getItemCount(); i++) {
            selectedPositions.add(i);
        }
        updateVisibleViews();
    }

    public void deselectAll() {
        selectedPositions.clear();
        updateVisibleViews();
    }

    private void toggle(VH holder, int position) {
        if (!selectedPositions.remove(position)) {
            selectedPositions.add(position);
        }
        setActive(holder.itemView, selectedPositions.contains(position));
    }

    /**
     * Applies the current state to the item views on screen; the others get it when bound.
     */
    private void updateVisibleViews() {
        if (recyclerView == null) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                setActive(child, selectedPositions.contains(position));
            }
        }
    }
}
