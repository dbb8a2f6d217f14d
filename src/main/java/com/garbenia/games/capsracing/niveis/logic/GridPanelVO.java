/*
 * Plain holder pairing an int index with a GUIPanelVO. It has only getters and setters and no
 * checks, so idx defaults to 0 and the panel to null.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.gui.GUIPanelVO;

public class GridPanelVO {
    
    private int idx;
    
    private GUIPanelVO panelVo;

    public GUIPanelVO getPanelVo() {
        return panelVo;
    }

    public void setPanelVo(GUIPanelVO panelVo) {
        this.panelVo = panelVo;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }       
}
