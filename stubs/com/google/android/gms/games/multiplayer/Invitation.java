// Stand-in for Google Play Games (not served by any registry here): an invitation to a room. No network here, so
// none arrives by itself; one comes back in the invitation inbox's result under Multiplayer.EXTRA_INVITATION.
package com.google.android.gms.games.multiplayer;

import android.os.Parcelable;

public interface Invitation extends Parcelable {

    String getInvitationId();

    Participant getInviter();
}
