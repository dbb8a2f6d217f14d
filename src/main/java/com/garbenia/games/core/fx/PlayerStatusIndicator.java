/*
 * Keeps a list of message displays attached to player models and drives them each frame.
 * showPlayerMsg builds one, attaches it to the player and starts it blinking above it; update
 * advances every message and turns it toward the camera given at construction. reset disposes all
 * messages and leaves the list usable, while cleanup disposes them and drops every reference.
 */
package com.garbenia.games.core.fx;

import com.garbenia.games.capsracing.handlers.MsgHandler;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.level.GameAppState;
import com.jme3.app.Application;
import com.jme3.app.state.AppStateManager;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayerStatusIndicator extends GameAppState {

    private List<MsgHandler> msgList = new ArrayList<MsgHandler>();
    private Node rootNode;
    private GameApp app;
    private Camera targetViewer;
    /**
     * Offset of three units up world Y, passed with each new message.
     */
    private Vector3f posAux = Vector3f.UNIT_Y.mult(3);

    public PlayerStatusIndicator(Camera cam, Node rootNode) {
        super();
        this.targetViewer = cam;
        this.rootNode = rootNode;
    }

    @Override
    public void initialize(AppStateManager stateManager, Application app) {
        super.initialize(stateManager, app);
        this.app = (GameApp) app;
        // Starts disabled, so update runs only after setEnabled(true).
        setEnabled(false);
    }

    @Override
    public void cleanup() {
        final Iterator<MsgHandler> iterator = msgList.iterator();
        while (iterator.hasNext()) {
            MsgHandler msgH = iterator.next();
            msgH.dispose();
        }
        msgList.clear();
        this.msgList = null;
        this.targetViewer = null;
        this.rootNode = null;
        this.app = null;
    }

    public void reset() {
        while (this.msgList.size() > 0) {
            MsgHandler msgH = this.msgList.get(0);
            // Removed before dispose so the list never holds a disposed message.
            this.msgList.remove(msgH);
            msgH.dispose();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public void update(float tpf) {
        super.update(tpf);
        final Iterator<MsgHandler> iterator = this.msgList.iterator();
        while (iterator.hasNext()) {
            MsgHandler msgHandler = iterator.next();
            msgHandler.update(tpf);
            msgHandler.lookAt(this.targetViewer);
        }
    }

    public void showPlayerMsg(Spatial player, int msgIdx) {
        // Uses the app set in initialize, and player must be a Node because of the cast.
        MsgHandler msg = new MsgHandler(this.app);
        msg.init();
        msg.changeAttached(app.getGuiNode(), (Node) player,0.025f);
        msg.showMsg3DBlink(msgIdx, posAux, true);
        msgList.add(msg);
    }
}
