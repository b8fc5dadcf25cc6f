/*
 * A game row of the plain games list. It adds no fields or behavior and only forwards all 46
 * constructor arguments to ModelRecyclerGames, so it keeps the same positional order and never
 * changes once built.
 */
package com.fennoro.clasico.josemarq.games;

import com.fennoro.clasico.josemarq.ModelRecyclerGames;

/** A game row of JsonNewGamesFragment. */
public class ModelRecyclerNewGames extends ModelRecyclerGames {
    public ModelRecyclerNewGames(String awayName, int awayScore, String homeName, int homeScore, String status,
            String gameDate, int gamePk, int gameId, String bottomLine, String logoAway,
            String logoHome, int bases, int outs, String balls, String strikes, String razon,
            String isPerfect, String isNoHit, int inning, Boolean arriba, String serie,
            String pitcher1, String pitcher2, String pitcher3, String lanza, String batea,
            String dueup, String awayRecord, String homeRecord, String abrAway, String abrHome,
            String abstractGameState, String imgAway, String imgHome, String internalIdAway,
            String internalIdHome, String oddsLine, String oddsUnderline, String tv, Boolean wImg,
            Boolean clickable, String doubleHeader, int gameNbr, String linescoreJson,
            int scheduledInnings, Boolean isPostponed) {
        // Arguments go up in the order received. Many neighbours share a type, so a reordering
        // here would still compile and silently move values into other fields; this list must
        // match the base constructor exactly.
        super(awayName, awayScore, homeName, homeScore, status, gameDate, gamePk, gameId,
                bottomLine, logoAway, logoHome, bases, outs, balls, strikes, razon, isPerfect,
                isNoHit, inning, arriba, serie, pitcher1, pitcher2, pitcher3, lanza, batea, dueup,
                awayRecord, homeRecord, abrAway, abrHome, abstractGameState, imgAway, imgHome,
                internalIdAway, internalIdHome, oddsLine, oddsUnderline, tv, wImg, clickable,
                doubleHeader, gameNbr, linescoreJson, scheduledInnings, isPostponed);
    }
}
