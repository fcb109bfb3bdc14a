/*
 * Stand-in for bignerdranch's expandablerecyclerview 1.0 API (no registry serves that version): lists the
 * parents, each followed by its children while it is expanded; a tap on a parent row expands or
 * collapses it when expanding on click is on.
 */
package com.bignerdranch.expandablerecyclerview.Adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Model.ParentObject;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PARENT = 0, TYPE_CHILD = 1;

    protected final Context mContext;
    private final List<ParentObject> parents;
    private final Set<ParentObject> expanded = new HashSet<>();
    private boolean expandOnClick;

    public ExpandableRecyclerAdapter(Context context, List<ParentObject> parentObjectList) {
        mContext = context;
        parents = parentObjectList;
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, Object parentObject);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childObject);

    /**
     * Does nothing here, whereas the library sets the default duration of the parent row's expand
     * animation.
     */
    public void setParentClickableViewAnimationDefaultDuration() {
    }

    public void setParentAndIconExpandOnClick(boolean expandOnClick) {
        this.expandOnClick = expandOnClick;
    }

    private List<Object> rows() {
        List<Object> rows = new ArrayList<>();
        for (ParentObject parent : parents) {
            rows.add(parent);
            if (expanded.contains(parent) && parent.getChildObjectList() != null) {
                rows.addAll(parent.getChildObjectList());
            }
        }
        return rows;
    }

    @Override
    public int getItemCount() {
        return rows().size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows().get(position) instanceof ParentObject ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_PARENT ? onCreateParentViewHolder(parent) : onCreateChildViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows().get(position);
        if (row instanceof ParentObject) {
            onBindParentViewHolder((PVH) holder, position, row);
            holder.itemView.setOnClickListener(v -> {
                if (expandOnClick && !expanded.remove(row)) {
                    expanded.add((ParentObject) row);
                }
                notifyDataSetChanged();
            });
        } else {
            onBindChildViewHolder((CVH) holder, position, row);
        }
    }
}
