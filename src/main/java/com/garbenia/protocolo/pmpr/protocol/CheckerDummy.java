/*
 * Placeholder checker that reports success and ignores messages and disposal; ControlManager holds
 * one until start installs a real checker, and verify returning true keeps its loop running.
 */
package com.garbenia.protocolo.pmpr.protocol;

import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.common.ProtocolBuffer;

public class CheckerDummy extends Checker {

    public CheckerDummy() {
        super();
    }

    public CheckerDummy(ControlManager cm, NodeLocal node) {
        super(cm, node);
    }

    @Override
    public boolean verify() {
        return true;
    }

    @Override
    public void dispose() {
        // do nothing
    }

    @Override
    public void imAlive() {
        // do nothing
    }

    @Override
    public void receive(String from, ProtocolBuffer buffer) {
        // do nothing
    }
}
