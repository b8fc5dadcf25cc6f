/*
 * Holds every value the feed gives for one game as public final fields, filled once by a single
 * positional constructor, so a game never changes after it is built. Both game-list subclasses
 * only forward their arguments here. The shared row holder reads just the team names, the two
 * scores and the status.
 */
package com.fennoro.clasico.josemarq;

/**
 * One game of the feed, as the game lists parse it.
 */
public class ModelRecyclerGames {
    public final String awayName, homeName, status, gameDate, bottomLine, logoAway, logoHome;
    /**
     * The scores are the only ints GameHolder shows, as text; the rest are carried along.
     */
    public final int awayScore, homeScore, gamePk, gameId, bases, outs, inning;
    /**
     * balls and strikes are kept as text, unlike outs and inning.
     */
    public final String balls, strikes, razon, isPerfect, isNoHit, serie;
    /**
     * These are boxed, so each may be null, and reading one as a plain boolean unboxes it and
     * throws on null.
     */
    public final Boolean arriba, wImg, clickable, isPostponed;
    public final String pitcher1, pitcher2, pitcher3, lanza, batea, dueup;
    public final String awayRecord, homeRecord, abrAway, abrHome, abstractGameState;
    public final String imgAway, imgHome, internalIdAway, internalIdHome;
    /**
     * linescoreJson is kept as the text received; nothing in this class parses it.
     */
    public final String oddsLine, oddsUnderline, tv, doubleHeader, linescoreJson;
    public final int gameNbr, scheduledInnings;

    /**
     * Parameters come in feed order, not field order: awayScore follows awayName and gameDate
     * follows status. With 46 positional arguments, many of them adjacent Strings, swapped values
     * still compile, so both subclasses must pass them in exactly this order.
     */
    public ModelRecyclerGames(String awayName, int awayScore, String homeName, int homeScore,
                              String status, String gameDate, int gamePk, int gameId,
                              String bottomLine, String logoAway, String logoHome, int bases,
                              int outs, String balls, String strikes, String razon,
                              String isPerfect, String isNoHit, int inning, Boolean arriba,
                              String serie, String pitcher1, String pitcher2, String pitcher3,
                              String lanza, String batea, String dueup, String awayRecord,
                              String homeRecord, String abrAway, String abrHome,
                              String abstractGameState, String imgAway, String imgHome,
                              String internalIdAway, String internalIdHome, String oddsLine,
                              String oddsUnderline, String tv, Boolean wImg, Boolean clickable,
                              String doubleHeader, int gameNbr, String linescoreJson,
                              int scheduledInnings, Boolean isPostponed) {
        this.awayName = awayName;
        this.awayScore = awayScore;
        this.homeName = homeName;
        this.homeScore = homeScore;
        this.status = status;
        this.gameDate = gameDate;
        this.gamePk = gamePk;
        this.gameId = gameId;
        this.bottomLine = bottomLine;
        this.logoAway = logoAway;
        this.logoHome = logoHome;
        this.bases = bases;
        this.outs = outs;
        this.balls = balls;
        this.strikes = strikes;
        this.razon = razon;
        this.isPerfect = isPerfect;
        this.isNoHit = isNoHit;
        this.inning = inning;
        this.arriba = arriba;
        this.serie = serie;
        this.pitcher1 = pitcher1;
        this.pitcher2 = pitcher2;
        this.pitcher3 = pitcher3;
        this.lanza = lanza;
        this.batea = batea;
        this.dueup = dueup;
        this.awayRecord = awayRecord;
        this.homeRecord = homeRecord;
        this.abrAway = abrAway;
        this.abrHome = abrHome;
        this.abstractGameState = abstractGameState;
        this.imgAway = imgAway;
        this.imgHome = imgHome;
        this.internalIdAway = internalIdAway;
        this.internalIdHome = internalIdHome;
        this.oddsLine = oddsLine;
        this.oddsUnderline = oddsUnderline;
        this.tv = tv;
        this.wImg = wImg;
        this.clickable = clickable;
        this.doubleHeader = doubleHeader;
        this.gameNbr = gameNbr;
        this.linescoreJson = linescoreJson;
        this.scheduledInnings = scheduledInnings;
        this.isPostponed = isPostponed;
    }
}
