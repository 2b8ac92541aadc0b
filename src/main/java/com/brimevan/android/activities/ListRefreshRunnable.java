package com.brimevan.android.activities;

class ListRefreshRunnable implements Runnable {
    final PlaylistStateRunnable holder;

    ListRefreshRunnable(PlaylistStateRunnable holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // The return value is ignored. onPlayingChanged is always called with the same playing
        // flag.
        holder.owner.adapter.updatePlayingState(holder.state.songId, holder.state.playing);
        holder.owner.adapter.onPlayingChanged(holder.state.playing);
    }
}
