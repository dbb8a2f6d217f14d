/*
 * A grid callback that fills a panel with a cap's best recorded distance in centimetres, choosing
 * the cap by the grid entry's index. setCapList must be called before execute, and the list order
 * must match the grid rows.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.gui.GUIPanelVO;
import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.capsracing.handlers.HUDHandler;
import com.garbenia.games.core.util.Callback;
import com.garbenia.games.core.util.Constants;

import java.util.List;

public class CallBackGetTextBestDistance implements Callback<GridPanelVO> {

    private List<CapHandler> capList;
    private String cm = " cm";
    private HUDHandler hud;

    public CallBackGetTextBestDistance(HUDHandler hud) {
        this.hud = hud;
    }

    public void setCapList(List<CapHandler> capList) {
        this.capList = capList;
    }

    @Override
    public void execute(GridPanelVO ref) {
        GUIPanelVO panelVo = ref.getPanelVo();
        CapHandler cap = capList.get(ref.getIdx());
        // The stored record is multiplied by the centimetre conversion constant before display.
        float valor = cap.getCapMoveStateVO().getDistanceRecord() * Constants.CONVERT_TO_CM;
        // Example: 12.34567 becomes 12345.67, rounds to 12346, then divides back to 12.346.
        valor = Math.round(valor * 1000f) / 1000f;// 3 decimal
        panelVo.setText(String.valueOf(valor), cm);
    }
}
