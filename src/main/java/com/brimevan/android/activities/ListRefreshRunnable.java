/*
 * Runnable that applies the state held by a PlaylistStateRunnable to its owner's host, updating
 * the item for state.songId and then setting edit mode.
 */
package com.brimevan.android.activities;

class ListRefreshRunnable implements Runnable {
    final PlaylistStateRunnable holder;

    ListRefreshRunnable(PlaylistStateRunnable holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Both calls get the same playing flag.
        holder.owner.host.updateItem(holder.state.songId, holder.state.playing);
        holder.owner.host.setEditMode(holder.state.playing);
    }
}
