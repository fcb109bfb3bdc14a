/* Stand-in for bignerdranch's expandablerecyclerview 1.0 API (no registry serves that version). */
package com.bignerdranch.expandablerecyclerview.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ParentViewHolder extends RecyclerView.ViewHolder {
    public ParentViewHolder(View itemView) {
        super(itemView);
    }
}
