/*
 * Feeds a RecyclerView one item_note row per array entry, in order, showing the entry in the row's
 * tv_note_row text. setData only swaps the held array, so the list redraws only after the caller's
 * notify call.
 */
package com.velsaria.awestuner.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsaria.awestuner.R;

/**
 * Lists the rows of a note table, one note and its frequency per row.
 */
public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.ViewHolder> {

    private String[] notes;

    public NoteAdapter(String[] notes) {
        this.notes = notes;
    }

    /**
     * Replaces the rows; the caller then notifies the change.
     */
    public void setData(String[] notes) {
        this.notes = notes;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is still
        // passed so the row's layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position is always below getItemCount, so it indexes the array that count was read from.
        holder.noteText.setText(notes[position]);
    }

    @Override
    public int getItemCount() {
        // An empty array shows no rows.
        return notes.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView noteText;

        ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding only sets text.
            noteText = (TextView) itemView.findViewById(R.id.tv_note_row);
        }
    }
}
