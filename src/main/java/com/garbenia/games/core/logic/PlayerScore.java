/*
 * Score record for one player holding total points, goal count and total time. It extends a jME
 * Node so it can be saved and loaded through jME's export capsules. write and read use the same
 * three keys and zero defaults, so a key missing on load reads back as 0.
 */
package com.garbenia.games.core.logic;

import com.garbenia.games.core.util.Constants;
import com.jme3.export.InputCapsule;
import com.jme3.export.JmeExporter;
import com.jme3.export.JmeImporter;
import com.jme3.export.OutputCapsule;
import com.jme3.scene.Node;

import java.io.IOException;

public class PlayerScore extends Node{

  private int totalPoints = 0;
  private int goalNum = 0;
  private long totalTime = 0;
  
   
  public PlayerScore()
  {
 

  }
  
  public int getGoalNum() {
    return goalNum;
  }

  public void setGoalNum(int goalNum) {
    this.goalNum = goalNum;
  }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    @Override
    public void write(JmeExporter ex) throws IOException {
        OutputCapsule capsule = ex.getCapsule(this);
        capsule.write(totalPoints, Constants.KEY_TOTAL_POINTS, 0);
        capsule.write(goalNum, Constants.KEY_TOTAL_GOALS, 0);
        capsule.write(totalTime, Constants.KEY_TOTAL_TIME, 0L);
    }

    @Override
    public void read(JmeImporter im) throws IOException {
        InputCapsule capsule = im.getCapsule(this);
        totalPoints = capsule.readInt(Constants.KEY_TOTAL_POINTS, 0);
        goalNum = capsule.readInt(Constants.KEY_TOTAL_GOALS, 0);
        totalTime = capsule.readLong(Constants.KEY_TOTAL_TIME, 0L);
    }
    
 
  
}
