/*
 * Shows one text message at a time through two BitmapText nodes, a main text and a blurred copy
 * behind it. The text is either a localized resource bundle entry centered on the HUD or placed at
 * a 3D position, such as a distance readout. Each show call resets the start time msgDelay and
 * makes both nodes visible. Each update then runs either a fade-and-grow exit or a blink cycle,
 * chosen by the blink flag. init must run before any show call, because it creates and attaches
 * the nodes.
 */
package com.garbenia.games.capsracing.handlers;

import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.handlers.Handler;
import com.jme3.app.SimpleApplication;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class MsgHandler implements Handler {

    private GameApp app;
    //msg idx act
    private int activeMsgIdx;
    /**
     * Shared text buffer reused by every show path; it is cleared and refilled so both nodes get
     * the same content.
     */
    private StringBuilder msgString;
    private List<String> replaceValues = new ArrayList<>();
    /**
     * Start time in milliseconds of the current message phase; both effects measure elapsed time
     * from it, and blinkEffect and stopBlink shift it to restart or end a phase.
     */
    private long msgDelay;
    private BitmapText msg;
    private BitmapText msgBlur;
    private BitmapFont myFont;
    private BitmapFont myFontBlur;
    private boolean blink;
    /**
     * Counts fade frames in defaultEffect and completed cycles in blinkEffect; each show resets it
     * to 0.
     */
    private int count;
    private ColorRGBA blinkMsgColor;
    private ColorRGBA blinkMsgBlurColor;
    private float msgShiftY;//shift debaixo
    /**
     * When false, update skips all effects, so the message stays as last drawn.
     */
    private boolean exeMsgUpdate;
    /**
     * computeMsgPos returns this same instance, so its value changes on the next call.
     */
    private Vector3f computeMsgPosAux;
    /**
     * When true, defaultEffect never fades the message and stopBlink only resets the cycle count.
     */
    private boolean looping;

    public MsgHandler(GameApp app) {
        msgString = new StringBuilder("Teste OK!");
        blinkMsgColor = new ColorRGBA();
        blinkMsgBlurColor = new ColorRGBA();
        exeMsgUpdate = true;
        computeMsgPosAux = new Vector3f();
        this.app = app;
    }

    @Override
    public void init() {
        // The nodes are created and attached, then hidden so nothing shows until a show call.
        getInitDisplay();
        hideMsg();
    }

    @Override
    public void dispose() {
        app = null;
        replaceValues.clear();
        replaceValues = null;
        msgString.delete(0, msgString.length());
        msg.removeFromParent();
        msg = null;
        msgBlur.removeFromParent();
        msgBlur = null;
        blinkMsgColor = null;
        blinkMsgBlurColor = null;
        myFont = null;
        myFontBlur = null;
        computeMsgPosAux = null;
        showDistCMAux = null;
    }

    public void showMsgHUD(int idx) {
        showMsgHUD(idx, Constants.HUD_DEFAULT_TEXT_COLOR, Constants.HUD_DEFAULT_TEXT_COLOR_BLUR, 0);
    }

    public void showMsgHUD(int idx, float msgShiftY) {
        showMsgHUD(idx, Constants.HUD_DEFAULT_TEXT_COLOR, Constants.HUD_DEFAULT_TEXT_COLOR_BLUR, msgShiftY);
    }

    public void showMsgHUD(int idx, ColorRGBA msgColor, ColorRGBA msgBlurColor, float msgShiftY) {
        //define mensagem a ser mostrada  
        activeMsgIdx = idx;
        //recupera texto a ser exibido
        String msg = ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(app.getMsgKey(idx));
        if (msg.contains("%")) {
            for (String str : replaceValues) {
                replaceValues.remove(str);
                msg = msg.replaceFirst("%", str);
            }
        }
        //inicializa msg
        msgDelay = System.currentTimeMillis();
        count = 0;
        msgString.delete(0, msgString.length());
        msgString.append(msg);
        // Resetting the size undoes growth left over from a previous fade.
        this.msg.setSize(Constants.HUD_MSG_FONT_SIZE);
        this.msg.setText(msgString);
        this.msgShiftY = msgShiftY;
        // The position depends on line width and height, so it is computed after the text and size
        // are set.
        this.msg.setLocalTranslation(computeMsgPos(this.msg));
        this.msg.setColor(msgColor);
        this.msg.setAlpha(1);
        // The blur copy mirrors text, size and position so that it sits exactly behind the main
        // text.
        if (msgBlur != null) {
            msgBlur.setSize(this.msg.getSize());
            msgBlur.setText(msgString);
            msgBlur.setLocalTranslation(this.msg.getLocalTranslation());
            msgBlur.setCullHint(Spatial.CullHint.Never);
            msgBlur.setColor(msgBlurColor);
            msgBlur.setAlpha(1);
        }
        this.msg.setCullHint(Spatial.CullHint.Never);
    }

    /**
     * x = (screen width - text width) / 2; y = 3/5 of screen height plus 3/4 of line height plus
     * msgShiftY. For example, an 800x600 camera with width 200, height 40 and shift 0 gives (300,
     * 390, 0).
     */
    public Vector3f computeMsgPos(BitmapText msg) {
        float width = msg.getLineWidth();
        float height = msg.getLineHeight();
        computeMsgPosAux.setX((app.getCamera().getWidth() - width) / 2);
        computeMsgPosAux.setY((app.getCamera().getHeight() * 3f / 5f) + (height * 3 / 4) + msgShiftY);
        computeMsgPosAux.setZ(0);
        return computeMsgPosAux;
    }

    private void getInitDisplay() {
        myFont = Constants.defaultFont;
        myFontBlur = Constants.defaultFontBlur;
        msg = new BitmapText(myFont, false);
        msgBlur = new BitmapText(myFontBlur, false);
        // The translucent bucket lets the alpha fades blend.
        msg.setQueueBucket(RenderQueue.Bucket.Translucent);
        msgBlur.setQueueBucket(RenderQueue.Bucket.Translucent);
        msg.setSize(Constants.HUD_MSG_FONT_SIZE);
        msgBlur.setSize(msg.getSize());
        msg.setColor(Constants.HUD_DEFAULT_TEXT_COLOR);
        msgBlur.setColor(Constants.HUD_DEFAULT_TEXT_COLOR_BLUR);
        if (msgBlur != null) {
            ((SimpleApplication) app).getGuiNode().attachChild(msgBlur);
        }
        ((SimpleApplication) app).getGuiNode().attachChild(msg);
    }

    /**
     * Visibility is judged only by the main node's cull hint, which the show methods set to Never
     * and hideMsg sets to Always.
     */
    public Boolean msgVisible() {
        return msg.getCullHint() == Spatial.CullHint.Never;
    }

    public void disableBlink() {
        blink = false;
    }

    public void enableBlink() {
        blink = true;
    }

    public boolean isBlinkMsg() {
        return blink;
    }

    public ColorRGBA getBlinkMsgColor() {
        return blinkMsgColor;
    }

    public ColorRGBA getBlinkMsgBlurColor() {
        return blinkMsgBlurColor;
    }

    /**
     * The message stays fully shown until MAX_MSG_DELAY ms have passed. It then fades and grows
     * each frame for one third of that delay, and after 4/3 of the delay it is hidden.
     */
    private void defaultEffect(float tpf) {
        long t = System.currentTimeMillis();
        long diff = t - msgDelay;
        if (diff >= Constants.MAX_MSG_DELAY && !looping) {
            if (diff > (Constants.MAX_MSG_DELAY * 4f / 3f)) {
                hideMsg();
            } else {
                count++;
                // With tpf at 0.01, as update passes, and 200 ms past the delay, the alpha is
                // exp(-2) ≈ 0.135.
                msg.setAlpha(FastMath.exp(-1000f * tpf * (diff - Constants.MAX_MSG_DELAY) / 1000));
                // The size is multiplied every frame, so growth compounds; 200 ms past the delay
                // gives a factor of exp(0.02) ≈ 1.02 per frame.
                msg.setSize(msg.getSize() * (FastMath.exp(10f * tpf * (diff - Constants.MAX_MSG_DELAY) / 1000)));
                msg.setLocalTranslation(computeMsgPos(msg));
                if (msgBlur != null) {
                    msgBlur.setAlpha(msg.getAlpha());
                    msgBlur.setSize(msg.getSize());
                    msgBlur.setLocalTranslation(msg.getLocalTranslation());
                }
            }
        }
    }

    /**
     * With D = MAX_MSG_DELAY, the alpha stays at 1 until D/3 and then decays. From D it rises
     * again from 0, and at 5D/3 a cycle ends. The first completed cycle restarts at D/3; the
     * second calls stopBlink.
     */
    private void blinkEffect(float tpf) {
        long t = System.currentTimeMillis();
        long diff = t - msgDelay;
        if (diff >= Constants.MAX_MSG_DELAY / 3f) {
            if (diff < Constants.MAX_MSG_DELAY) {
                msg.setAlpha(FastMath.exp(-tpf * (diff - Constants.MAX_MSG_DELAY / 3f) / 3f));
            } else {
                msg.setAlpha(1 - FastMath.exp(-tpf * (diff - Constants.MAX_MSG_DELAY) / 3f));
            }
            if (diff >= (Constants.MAX_MSG_DELAY * 5f / 3f)) {
                count++;
                if (count == 2) {
                    stopBlink();
                } else {
                    // Setting the start D/3 in the past makes diff equal D/3, so the next cycle
                    // begins at its fade-out.
                    msgDelay = t - (Constants.MAX_MSG_DELAY / 3);
                }
            }
        }
        if (msgBlur != null) {
            msgBlur.setAlpha(msg.getAlpha());
        }
    }

    /**
     * Clearing blink and the active index as well means the next update does nothing until a new
     * show.
     */
    public void hideMsg() {
        msg.setCullHint(Spatial.CullHint.Always);
        if (msgBlur != null) {
            msgBlur.setCullHint(Spatial.CullHint.Always);
        }
        blink = false;
        activeMsgIdx = -1;
    }
    private String showDistCMAux = " cm";

    public void showDist(float valor, Vector3f posRef) {
        activeMsgIdx = -1;
        // Rounds to two decimals: 1.23456 becomes 123.456, rounds to 123 and gives "1.23 cm".
        float f = Math.round(valor * 100f) / 100f;
        msgString.delete(0, msgString.length());
        msgString.append(f);
        msgString.append(showDistCMAux);
        showMsg3D(posRef, false);
    }

    public void showMsg3DBlink(int msgIdx, Vector3f posRef) {
        this.blink = true;
        showMsg3D(msgIdx, posRef, false);
    }

    public void showMsg3DBlink(int msgIdx, Vector3f posRef, boolean looping) {
        this.blink = true;
        showMsg3D(msgIdx, posRef, looping);
    }

    /**
     * Uses the bundle text without '%' substitution and sets the active index to -1, so the 3D
     * message is not tracked as a HUD message.
     */
    public void showMsg3D(int msgIdx, Vector3f posRef, boolean looping) {
        activeMsgIdx = -1;
        String msg = ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(app.getMsgKey(msgIdx));
        msgString.delete(0, msgString.length());
        msgString.append(msg);
        showMsg3D(posRef, looping);
    }

    /**
     * Positions are relative to pos in the parent's space: the text is centered on pos.x and
     * raised by 3/4 of its height.
     */
    public void showMsg3D(Vector3f pos, boolean looping) {
        this.looping = looping;
        msgDelay = System.currentTimeMillis();
        count = 0;
        msg.setSize(Constants.HUD_MSG_FONT_SIZE);
        msg.setText(msgString);
        // Multiplying by the local scale set in changeAttached keeps the offsets matched to the
        // scaled text.
        float width = msg.getLineWidth() * msg.getLocalScale().getX();
        float height = msg.getLineHeight() * msg.getLocalScale().getY();
        msg.setLocalTranslation((-width / 2f) + pos.getX(), (height * 3 / 4) + pos.getY(), pos.getZ());
        msg.setCullHint(Spatial.CullHint.Never);
        msg.setColor(Constants.HUD_DEFAULT_TEXT_COLOR);
        msg.setAlpha(1f);
        if (msgBlur != null) {
            msgBlur.setSize(Constants.HUD_MSG_FONT_SIZE);
            msgBlur.setText(msgString);
            width = msgBlur.getLineWidth() * msgBlur.getLocalScale().getX();
            height = msgBlur.getLineHeight() * msgBlur.getLocalScale().getY();
            // The blur sits 0.1 units behind the main text along z.
            msgBlur.setLocalTranslation((-width / 2f) + pos.getX(), (height * 3 / 4) + pos.getY(), pos.getZ() - 0.1f);
            msgBlur.setCullHint(Spatial.CullHint.Never);
            msgBlur.setColor(Constants.HUD_DEFAULT_TEXT_COLOR_BLUR);
            msgBlur.setAlpha(1f);
        }
    }

    public void showBlinkMsg(int idx, ColorRGBA textColor, ColorRGBA blurColor) {
        showBlinkMsg(idx, textColor, blurColor, 0);
    }

    public void showBlinkMsg(int idx, ColorRGBA textColor, ColorRGBA blurColor, float msgShiftY) {
        // The colors are kept in fields so callers can read them back through the getters while
        // the blink runs.
        blinkMsgColor = textColor;
        blinkMsgBlurColor = blurColor;
        blink = true;
        showMsgHUD(idx, blinkMsgColor, blinkMsgBlurColor, msgShiftY);
    }

    /**
     * Otherwise, msgDelay is set exactly MAX_MSG_DELAY in the past and blink is cleared. This
     * hands the message to defaultEffect at the start of its fade.
     */
    public void stopBlink() {
        if (looping) {
            count = 0;
        } else {
            msgDelay = System.currentTimeMillis() - Constants.MAX_MSG_DELAY;
            blink = false;
        }
    }

    public void update(float tpf) {
        // The passed frame time is ignored, so effect speed follows frame count rather than real
        // time.
        tpf = .01f; // fixed
        if (exeMsgUpdate) {
            msgUpdate(tpf);
        }
    }

    public void blockMsgUpdate() {
        exeMsgUpdate = false;
    }

    public void unBlockMsgUpdate() {
        exeMsgUpdate = true;
    }

    private void msgUpdate(float tpf) {
        if (msgVisible()) {
            if (blink) {
                blinkEffect(tpf);
            } else {
                defaultEffect(tpf);
            }
        }
    }

    @Override
    public void setPause(boolean stop) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Turns both nodes toward the camera position with Y as up.
     */
    public void lookAt(Camera targetViewer) {
        if (msg != null) {
            msg.lookAt(targetViewer.getLocation(), Vector3f.UNIT_Y);
        }
        if (msgBlur != null) {
            msgBlur.lookAt(targetViewer.getLocation(), Vector3f.UNIT_Y);
        }
    }

    /**
     * Runs only when msg is not already a child of to. Translations are zeroed before both nodes
     * move to the new parent with the new scale, and msg is then placed 1000 units along Y until a
     * show call positions it.
     */
    public void changeAttached(Node from, Node to, float scale) {
        if (!to.hasChild(msg)) {
            if (msgBlur != null) {
                msgBlur.setLocalTranslation(Vector3f.ZERO);
                from.detachChild(msgBlur);
                msgBlur.setLocalScale(scale);
                to.attachChild(msgBlur);
            }
            msg.setLocalTranslation(Vector3f.ZERO);
            from.detachChild(msg);
            msg.setLocalScale(scale);
            to.attachChild(msg);
            msg.setLocalTranslation(Vector3f.UNIT_Y.mult(1000));
        }
    }
}
