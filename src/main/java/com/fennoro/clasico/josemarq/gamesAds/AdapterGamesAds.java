/*
 * Shows a mixed list in which AdView objects become ad rows and every other item becomes a game
 * row. getItemViewType tells the two apart by type. onCreateViewHolder gives ad rows an empty
 * full-width frame and game rows the plain list's GameHolder, and onBindViewHolder moves each
 * banner into the frame being bound.
 */
package com.fennoro.clasico.josemarq.gamesAds;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennoro.clasico.josemarq.ModelRecyclerGames;
import com.fennoro.clasico.josemarq.games.AdapterNewGames;
import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * A list of games with banner AdViews placed between them: game rows and ad rows.
 */
public class AdapterGamesAds extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int GAME = 0;
    private static final int AD = 1;

    private final Context context;
    /**
     * Kept by reference, holding AdViews and game models side by side; an item of any other type
     * is bound as a game and fails the cast to ModelRecyclerGames.
     */
    private final List<Object> items;

    public AdapterGamesAds(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof AdView ? AD : GAME;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == AD) {
            FrameLayout frame = new FrameLayout(context);
            // The frame spans the full width and is only as tall as the banner put into it.
            frame.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        return AdapterNewGames.GameHolder.create(context, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof AdView) {
            // An AdView is one view: it leaves the row that showed it before.
            AdView adView = (AdView) item;
            ViewGroup frame = (ViewGroup) holder.itemView;
            // A recycled frame may still hold an earlier banner, so it is emptied before this one
            // goes in.
            frame.removeAllViews();
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            frame.addView(adView);
        } else {
            ((AdapterNewGames.GameHolder) holder).bind((ModelRecyclerGames) item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
