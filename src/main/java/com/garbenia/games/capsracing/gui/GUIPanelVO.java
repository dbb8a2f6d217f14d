package com.garbenia.games.capsracing.gui;

import com.garbenia.games.core.util.Constants;
import com.jme3.bounding.BoundingBox;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

/**
 * Holds a gui panel together with the text (and its blurred copy) shown on it.
 * 
 */
public class GUIPanelVO {
	private BitmapText bmpText;
	private BitmapText bmpTextBlur;
	private BitmapFont myFont;
	private BitmapFont myFontBlur;

	private Spatial panel;
	private Vector3f pos;
	private StringBuilder textBuilder;

	{
		pos = new Vector3f();
	}
	
	/**
	 * @return the pos
	 */
	public Vector3f getPos() {
		return pos;
	}
	
	/**
	 * @return the panel
	 */
	public Spatial getPanel() {
		return panel;
	}

	/**
	 * @param x the x position to set
	 * @param y the y position to set
	 */
	public void setPos(float x, float y) {
		pos.setX(x);
		pos.setY(y);
		panel.setLocalTranslation(pos);
	}

	/**
	 * @param newPanel the panel to set
	 */
	@SuppressWarnings("deprecation")
	public void setPanel(final Spatial newPanel, BitmapFont myFont, BitmapFont myFontBlur) {
		// The panel must be a Node (setText casts it) whose world bound is a BoundingBox. Call
		// this before setPos or setText.
		this.panel = newPanel;
		panel.setLocalTranslation(pos);
		float w, h;
		
		 w = ((BoundingBox)panel.getWorldBound()).getXExtent();
		 h = ((BoundingBox)panel.getWorldBound()).getYExtent();
		
		this.myFont = myFont;
		this.myFontBlur = myFontBlur;
		
		this.bmpText = new BitmapText(this.myFont, false);
	    this.bmpTextBlur = new BitmapText(this.myFontBlur, false);
	    this.textBuilder = new StringBuilder("");
	    
		this.bmpText.setText(this.textBuilder);	    
	    this.bmpTextBlur.setText(this.textBuilder);
	    
	    // World extents include the panel's scale, so dividing by it gives offsets in the panel's
	    // own space. A half-width of 50 at scale 2 puts the text at x = -15.
	    float scale = this.panel.getLocalScale().getX();
	    
	    this.bmpText.getLocalTranslation().setX(-w / scale * 3f/5f);
	    this.bmpText.getLocalTranslation().setY(h / scale / 2f);
	    
	    // The blurred copy shares position, size and the same StringBuilder, so both show the same
	    // text.
	    this.bmpTextBlur.getLocalTranslation().setX(this.bmpText.getLocalTranslation().getX());
	    this.bmpTextBlur.getLocalTranslation().setY(this.bmpText.getLocalTranslation().getY());
		
	    this.bmpText.setSize(Constants.HUD_CLASS_LIST_FONT_SIZE);
	    this.bmpTextBlur.setSize(this.bmpText.getSize());
	}

	/**
	 * Multiplies the current scale. The text is a child, so it scales with the panel and its
	 * offsets are not recomputed.
	 */
	public void setScale(float scale) {
		this.panel.scale(scale);
	}
	
	/**
	 * Changes the current text of the bmpText 
	 * @param texts The parts of the text to be displayed
	 */
	public void setText(String... texts) {
		//Clear the content of the StringBuilder
	    this.textBuilder.delete(0, this.textBuilder.length());
	    //For each String passed
	    for (String text : texts) {
	    	this.textBuilder.append(text);
	    }
		this.bmpText.setText(this.textBuilder);
		this.bmpTextBlur.setText(this.textBuilder);	    
		// Only bmpText is checked; both are attached together on the first call, the blurred copy
		// first.
		if (!((Node)panel).hasChild(this.bmpText)) {
			((Node)panel).attachChild(this.bmpTextBlur);
			((Node)panel).attachChild(this.bmpText);
		}
	}
	
}
