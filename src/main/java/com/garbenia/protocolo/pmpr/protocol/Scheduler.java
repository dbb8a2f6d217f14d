/*
 * Contract for the turn scheduler ControlManager drives: nextAction at startup, messages outside
 * module 2, offline notices, server change and restart requests, then stop(true) and dispose at
 * finalization.
 */
package com.garbenia.protocolo.pmpr.protocol;

import com.garbenia.protocolo.pmpr.common.Node;
import com.garbenia.protocolo.pmpr.common.ProtocolBuffer;

import java.util.List;

public interface Scheduler extends Runnable {

    void getNewServer();

    void nextAction();

    void receive(String from, ProtocolBuffer buffer);

    void dispose();

    List<Node> getNodeOrderedList();

    void onNodeOffLine(Node node);

    void nextAction(int idx);

    void stop(boolean waitToFinish);

    void restartProcess();
}
