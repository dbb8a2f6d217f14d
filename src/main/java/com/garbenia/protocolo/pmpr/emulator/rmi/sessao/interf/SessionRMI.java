/*
 * Local API that application code uses to drive a session client. It is not Remote, so RMI does
 * not expose these methods.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf;

import java.util.List;

public interface SessionRMI {

    public void login();

    public void logout();

    public void inviteGuests(List<String> guests);

    public void registerReceiveListener(RxRMI sessionReceiveListener);

    public void registerOnSessionReadyListener(SessionListenerRMI sessionListener);

    public void closeSession();
}
