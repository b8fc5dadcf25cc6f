/*
 * Binds a list of ModelRecyclerNewGames to RecyclerView rows inflated from row_game. The adapter
 * keeps the caller's list itself, so whoever changes that list must also call the adapter's notify
 * methods. GameHolder does the inflating and binding, and it is public so the ads adapter shows
 * its games the same way.
 */
package com.fennoro.clasico.josemarq.games;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennoro.clasico.R;
import com.fennoro.clasico.josemarq.ModelRecyclerGames;

import java.util.List;

/**
 * One row per game: both teams with their scores, and the game's status.
 */
public class AdapterNewGames extends RecyclerView.Adapter<AdapterNewGames.GameHolder> {
    private final List<ModelRecyclerNewGames> games;
    private final Context context;

    /**
     * The list is kept by reference, not copied, so getItemCount and binding always read its
     * current contents.
     */
    public AdapterNewGames(List<ModelRecyclerNewGames> games, Context context) {
        this.games = games;
        this.context = context;
    }

    @NonNull
    @Override
    public GameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return GameHolder.create(context, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull GameHolder holder, int position) {
        holder.bind(games.get(position));
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    /** The views of a game row; the lists with inline ads show their games with it too. */
    public static class GameHolder extends RecyclerView.ViewHolder {
        private final TextView awayName, awayScore, homeName, homeScore, status;

        private GameHolder(View row) {
            super(row);
            awayName = row.findViewById(R.id.away_name);
            awayScore = row.findViewById(R.id.away_score);
            homeName = row.findViewById(R.id.home_name);
            homeScore = row.findViewById(R.id.home_score);
            status = row.findViewById(R.id.status);
        }

        public static GameHolder create(Context context, ViewGroup parent) {
            // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
            // only so the row's layout params resolve against it.
            return new GameHolder(LayoutInflater.from(context).inflate(R.layout.row_game, parent, false));
        }

        /**
         * Takes the base model, so games of either list bind here.
         */
        public void bind(ModelRecyclerGames game) {
            awayName.setText(game.awayName);
            // Converted to text because TextView.setText(int) would treat the number as a string
            // resource id.
            awayScore.setText(String.valueOf(game.awayScore));
            homeName.setText(game.homeName);
            homeScore.setText(String.valueOf(game.homeScore));
            status.setText(game.status);
        }
    }
}
