/*
 * A grid callback that writes a cap's finishing place as localized text. It takes the cap at the
 * entry's index and maps places 1 to 11 to message ids place plus 8. The app resolves each id to a
 * key, which is then read from the resource bundle named by the message file name plus the
 * language. Any other classification leaves the panel text unchanged.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.gui.GUIPanelVO;
import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.util.Callback;
import com.garbenia.games.core.util.Constants;

import java.util.List;
import java.util.ResourceBundle;

public class CallBackGetTextClassification implements Callback<GridPanelVO> {

    /**
     * Set through setCapList; it must be set before execute, and its order must match the grid
     * rows.
     */
    List<CapHandler> capList;
    private final GameApp app;

    public CallBackGetTextClassification(GameApp app) {
        this.app = app;
    }

    public void setCapList(List<CapHandler> capList) {
        this.capList = capList;
    }

    @Override
    public void execute(GridPanelVO ref) {
        GUIPanelVO panelVo = ref.getPanelVo();
        // Example: fourth place resolves getMsgKey(12). These are the same ids that
        // notifyCapEndOfRace passes to the HUD for places 1 to 11.
        switch (capList.get(ref.getIdx()).getClassification()) {
            case 1:
                // ResourceBundle throws MissingResourceException if the bundle or key is absent;
                // loaded bundles are cached by the JDK, so repeated lookups per cell do not reload
                // the file.
                panelVo.setText(ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(app.getMsgKey(9)));
                break;
            case 2:
                panelVo.setText(ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(app.getMsgKey(10)));
                break;
            case 3:
                panelVo.setText(ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(app.getMsgKey(11)));
                break;
            case 4:
                panelVo.setText(ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(app.getMsgKey(12)));
                break;
            case 5:
                panelVo.setText(ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(app.getMsgKey(13)));
                break;
            case 6:
                panelVo.setText(ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(app.getMsgKey(14)));
                break;
            case 7:
                panelVo.setText(ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(app.getMsgKey(15)));
                break;
            case 8:
                panelVo.setText(ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(app.getMsgKey(16)));
                break;
            case 9:
                panelVo.setText(ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(app.getMsgKey(17)));
                break;
            case 10:
                panelVo.setText(ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(app.getMsgKey(18)));
                break;
            case 11:
                panelVo.setText(ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(app.getMsgKey(19)));
                break;
        }
    }
}
