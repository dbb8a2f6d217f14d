// Stand-in for Google Play Games (not served by any registry here): extras of the multiplayer screens' results.
package com.google.android.gms.games.multiplayer;

public final class Multiplayer {

    /** An Invitation (Parcelable). */
    public static final String EXTRA_INVITATION = "com.google.android.gms.games.standin.INVITATION";
    /** int: the fewest automatch players asked for. */
    public static final String EXTRA_MIN_AUTOMATCH_PLAYERS = "com.google.android.gms.games.standin.MIN_AUTOMATCH_PLAYERS";
    /** int: the most automatch players asked for. */
    public static final String EXTRA_MAX_AUTOMATCH_PLAYERS = "com.google.android.gms.games.standin.MAX_AUTOMATCH_PLAYERS";

    private Multiplayer() {
    }
}
