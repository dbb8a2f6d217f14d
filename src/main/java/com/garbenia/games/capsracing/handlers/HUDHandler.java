/*
 * Runs the race HUD as a jME app state: a timer label, a centre message, a title, a checkered-flag
 * model, three star particle emitters and a stack of glass panels for the classification list.
 * Each visible text has a twin built from the blur font that copies its text, size, position and
 * alpha to act as a shadow. Message and title strings come from a ResourceBundle keyed by
 * app.getMsgKey, and each % in a message is replaced in turn by the queued msgValues. Every frame,
 * update advances the GameTimer and, unless blocked, animates a visible message with a
 * fade-and-grow or blink timeline measured in wall-clock milliseconds from msgDelay. initialize
 * must run first because it creates every text, emitter and model that the other methods use.
 */
package com.garbenia.games.capsracing.handlers;

import com.garbenia.games.capsracing.app.CapsRacing;
import com.garbenia.games.capsracing.gui.GUIPanelVO;
import com.garbenia.games.capsracing.niveis.logic.GridPanelVO;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.level.GameAppState;
import com.garbenia.games.core.util.Callback;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.GameTimer;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.app.Application;
import com.jme3.app.SimpleApplication;
import com.jme3.app.state.AppStateManager;
import com.jme3.bounding.BoundingBox;
import com.jme3.effect.ParticleEmitter;
import com.jme3.effect.ParticleMesh;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.renderer.queue.RenderQueue.Bucket;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.Spatial.CullHint;
import com.jme3.ui.Picture;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * HUD Handler
 * 
 * Classe responsável por gerenciar a exibição de textos dinâmicos e o HUD do jogo
 *
 */
public class HUDHandler extends GameAppState {

	/**
	 * The plain font draws the visible text and the blur font draws its shadow twin; both are also
	 * passed to each classification panel.
	 */
	private BitmapFont myFont,myFontBlur;
	private BitmapText hudTimer, msg, dummyText, hudTimerBlur, msgBlur, title,titleBlur;
	/**
	 * msgShiftY is an extra vertical offset that computeMsgPos adds, and it is kept until the next
	 * showMsgHUD call; hudTimerVPos is the baseline height set once in getInitDisplay.
	 */
	private float msgShiftY,hudTimerVPos;
	
	/**
	 * Target number of classification panels: loadGridPanels grows the list up to this count and
	 * never removes panels, so lowering it has no effect on panels already built.
	 */
	private int gridSize;
	private GameTimer timer=new GameTimer();
	
	private String timerStringZero="00:00";
	/**
	 * Handed to the timer through setTimerString and used as the first text of both timer labels.
	 */
	private StringBuilder timerString=new StringBuilder(timerStringZero);
	private StringBuilder msgString=new StringBuilder("Teste OK!");
	private StringBuilder titleString=new StringBuilder("");
	
	private GameApp app;
	/**
	 * The first panel is loaded from a model and every later one is cloned from it, so all panels
	 * share its scale and its child named glass_panel.
	 */
	private List<GUIPanelVO> glassRectanglePanels=new ArrayList<GUIPanelVO>();
	
	private int activeMsgIdx = -1;	//MSGs ativas no HUD (-1 é mensagem invisivel)
	/**
	 * Stored by showBlinkMsg and only read back through the getters; the effects themselves use
	 * the colours already applied to the texts.
	 */
	private ColorRGBA blinkMsgColor=new ColorRGBA(),blinkMsgBlurColor=new ColorRGBA();
	
	/**
	 * Set to -1 by hideTitle; getListIdx exposes it only while the classification list is visible.
	 */
	private int activeTitleIdx;
	/**
	 * Cleared by blockMsgUpdate to freeze the message at its current alpha and size; the timer
	 * still advances while it is false.
	 */
	private boolean exeMsgUpdate=true;
	private boolean listVisible=false;
	
	/**
	 * Emitter 0 serves showExplosion, and all three are used in order by showRandomExplosion.
	 */
	private ParticleEmitter efeitoExplosao[];
	private Material matStartEmitterYellow;
	
	/**
	 * Values are used in insertion order, each replacing the first remaining %; nothing in this
	 * class removes them.
	 */
	private List<String> msgValues=new ArrayList<String>();

	
	public void setVerticalLaunchShift(int i) {}

	@Override
	public void initialize(AppStateManager stateManager, Application app) {
		// getInitDisplay must run before the timer is bound and before the hide calls, since it
		// creates hudTimer, msg and title.
		super.initialize(stateManager, app);
		this.app = (GameApp)app;

		loadIndicadorSalida();
		getInitDisplay();

		this.timer.setHUDDisplay(hudTimer,hudTimerBlur);
		timer.setTimerString(timerString);

		//Status: pausado - reseta o tempo
		this.timer.reset();
		this.hideTimer();
		this.hideMsg();
		this.hideTitle();		
		this.hideClassification();

		initEfeitoExplosaoEstrelas();
		
		// gridSize is still 0 here unless setGridSize was called before the state was initialized,
		// in which case no panels are built yet.
		loadGridPanels();
	}
	
	public int getActiveMsgIdx(){
	  return activeMsgIdx;
	}
	
	public BitmapText getMsg(){
	  return msg;
	}
	
	public BitmapText getMsgBlur(){
	  return msgBlur;
	}
	
	public void showTimer(){
	  // The timer is reset only when it goes from hidden to shown, so repeated calls don't restart
	  // it. showTimerForSnapshot shows it without any reset.
	  if(!(hudTimer.getCullHint()==Spatial.CullHint.Never)){
      timer.reset();
      hudTimer.setCullHint(Spatial.CullHint.Never);
      if(hudTimerBlur!=null)
        hudTimerBlur.setCullHint(Spatial.CullHint.Never);
    }
	}
	
  public void hideTimer(){
    hudTimer.setCullHint(Spatial.CullHint.Always);
    if(hudTimerBlur!=null)
      hudTimerBlur.setCullHint(Spatial.CullHint.Always);
  }	
	
  /**
   * Mostra a msg
   * @param idx
   */
	public void showMsgHUD(int idx){
	  // Uses the default text and shadow colours with no vertical shift.
	  showMsgHUD(idx, Constants.HUD_DEFAULT_TEXT_COLOR,Constants.HUD_DEFAULT_TEXT_COLOR_BLUR,0);
	}
	
	/**
	 * Mostra a msg
	 * @param idx
	 * @param msgShiftY deslocamento vertical
	 */
  public void showMsgHUD(int idx,float msgShiftY){
    showMsgHUD(idx,Constants.HUD_DEFAULT_TEXT_COLOR,Constants.HUD_DEFAULT_TEXT_COLOR_BLUR,msgShiftY);
  }  
  
  /**
   * Mostra a msg
   * @param idx
   * @param msgColor cor da msg
   */
	public void showMsgHUD(int idx,ColorRGBA msgColor,ColorRGBA msgBlurColor,float msgShiftY){
		
		// The index is recorded before the lookup, so it is already changed if getString throws
		// MissingResourceException.
		activeMsgIdx=idx;
		
	  // The bundle base name is CONFIG_MSG_FILE_NAME followed directly by LANGUAGE.
	  ResourceBundle bundle = ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME+Constants.LANGUAGE);
		String msg=bundle.getString(app.getMsgKey(idx));
		
		//Substitui % por valores de msgValues
		if(msg.contains("%")){
		  // Example: "Volta % de %" with values ["2","3"] becomes "Volta 2 de 3"; surplus values
		  // change nothing and missing values leave % in place. replaceFirst treats $ and \ in a
		  // value as replacement syntax.
		  for(String str:this.msgValues)
		    msg=msg.replaceFirst("%",str);
		}
		
		// Restarting msgDelay and count restarts both the default and the blink timelines from
		// zero.
		msgDelay=System.currentTimeMillis();
		count=0;
		msgString.delete(0,msgString.length());
		msgString.append(msg);
		// The size is reset because defaultEffect enlarges msg frame by frame; size and text must
		// be set before computeMsgPos measures the line width.
		this.msg.setSize(Constants.HUD_MSG_FONT_SIZE);
		this.msg.setText(msgString);
		
		// computeMsgPos reads this field, so it must be set before the position is computed.
		this.msgShiftY=msgShiftY;
    this.msg.setLocalTranslation(computeMsgPos(this.msg));
    
    this.msg.setColor(msgColor);
		this.msg.setAlpha(1.0f);

		// The shadow copies size, text and position from msg so the two overlap exactly.
		if(msgBlur!=null){
  		msgBlur.setSize(this.msg.getSize());
      msgBlur.setText(msgString);
      msgBlur.setLocalTranslation(this.msg.getLocalTranslation());
      msgBlur.setCullHint(Spatial.CullHint.Never);
      msgBlur.setColor(msgBlurColor);
      msgBlur.setAlpha(1.0f);
		}
		
    this.msg.setCullHint(Spatial.CullHint.Never);
	}

  /**
   * Mostra o título
   * @param idx
   */
	public void showTitleHUD(int idx){
		
	  // Titles get no % substitution, unlike messages.
	  activeTitleIdx=idx;
	  ResourceBundle bundle = ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME+Constants.LANGUAGE);
	  String msg=bundle.getString(app.getMsgKey(idx));
	  
		titleString.delete(0,titleString.length());
		titleString.append(msg);
		
		title.setSize(Constants.HUD_MSG_FONT_SIZE);
		title.setText(titleString);

		float width=title.getLineWidth();
		float height=title.getLineHeight();
		// Centred horizontally and placed 3.75 line heights below the top; for a 1080 px screen
		// with a 60 px line, y = 1080 - 225 = 855.
		title.setLocalTranslation((((CapsRacing)app).getCamera().getWidth()-width)/2f,((CapsRacing)app).getCamera().getHeight()-15*height/4f,0);
    title.setCullHint(Spatial.CullHint.Never);
    title.setColor(Constants.HUD_DEFAULT_TEXT_COLOR);
    title.setAlpha(1.0f);
		
    if(titleBlur!=null){
      titleBlur.setSize(title.getSize());
      titleBlur.setText(titleString);
      titleBlur.setLocalTranslation(title.getLocalTranslation());
      titleBlur.setCullHint(Spatial.CullHint.Never);
      titleBlur.setColor(Constants.HUD_DEFAULT_TEXT_COLOR_BLUR);
      titleBlur.setAlpha(1.0f);
		}
	}
	
	/**
	 * Retorna o índice do título ativo
	 * @return
	 */
  public int getActiveTitleIdx(){
    return activeTitleIdx;
  }

  /**
   * Retorna o índice da classificação da corrida ativa
   * @return
   */
  public int getListIdx(){
    // Returns -1 while the classification list is hidden, otherwise the current title index.
    return listVisible?activeTitleIdx:-1;
  }
  
  private String showDistCMAux=" cm";
  
  /**
   * Display a distance message on screen
   * @param valor
   * @param posRef
   */
  public void showDist(float valor,Vector3f posRef){
    // -1 marks the shown text as not coming from the message bundle.
    activeMsgIdx=-1;
    
    //Arredonda para 3 casas decimais
    float f=Math.round(valor*1000f)/1000f;
    msgString.delete(0,msgString.length());
    msgString.append(f);
    msgString.append(showDistCMAux);

    //Monta a mensagem
    showMsg3D(posRef);
  }
  
  /**
   * Display a 3D message on screen around an reference 3D position
   * @param pos
   */
  public void showMsg3D(Vector3f pos){
    // Meant for a message moved into a 3D node by changeAttached; restarting msgDelay lets
    // defaultEffect fade and grow it like a HUD message.
    msgDelay=System.currentTimeMillis();
    count=0;
    msg.setSize(Constants.HUD_MSG_3D_FONT_SIZE);
    msg.setText(msgString);
    
    // The width is multiplied by local scale to get scene units; a 200 px line at scale 0.01 is 2
    // units wide, so x = pos.x - 1 centres it on pos.
    float width=msg.getLineWidth()*msg.getLocalScale().getX();
    float height=msg.getLineHeight()*msg.getLocalScale().getY();
    msg.setLocalTranslation(-width/2f+pos.getX(),3f*height/4f+pos.getY(), pos.getZ());
    msg.setCullHint(Spatial.CullHint.Never);
    
    msg.setColor(Constants.HUD_DEFAULT_TEXT_COLOR);
    msg.setAlpha(1.0f);

    if(msgBlur!=null){
      BitmapText msgBlur=this.msgBlur;
      
      msgBlur.setSize(Constants.HUD_MSG_3D_FONT_SIZE);
      msgBlur.setText(msgString);
      
      width=msgBlur.getLineWidth()*msgBlur.getLocalScale().getX();
      height=msgBlur.getLineHeight()*msgBlur.getLocalScale().getY();
      // The shadow sits 0.1 units behind the text on z so it renders behind it in the 3D scene.
      msgBlur.setLocalTranslation(-width/2f+pos.getX(),3f*height/4f+pos.getY(),pos.getZ()-0.1f);
      msgBlur.setCullHint(Spatial.CullHint.Never);
      
      msgBlur.setColor(Constants.HUD_DEFAULT_TEXT_COLOR_BLUR);
      msgBlur.setAlpha(1.0f);
    }
  }
	
  public void showBlinkMsg(int idx, ColorRGBA textColor, ColorRGBA blurColor) {
    showBlinkMsg(idx, textColor, blurColor,0f);
  }  
  
  public void showBlinkMsg(int idx, ColorRGBA textColor, ColorRGBA blurColor,float msgShiftY) {

	  // blink is set before showMsgHUD so the next update runs blinkEffect from the count and
	  // msgDelay that showMsgHUD resets.
	  blinkMsgColor=textColor;
	  blinkMsgBlurColor=blurColor;
	  blink=true;
	  showMsgHUD(idx,blinkMsgColor,blinkMsgBlurColor,msgShiftY);	  
  }
	
	public void disableBlink(){
	  this.blink=false;
	}

  public void enableBlink(){
    this.blink=true;
  }
  
  public boolean isBlinkMsg() {
    return this.blink;
  }
  
  public ColorRGBA getBlinkMsgColor() {
    return blinkMsgColor;
  }  
  
  public ColorRGBA getBlinkMsgBlurColor() {
    return blinkMsgBlurColor;
  }

	public Boolean msgVisible(){
	  // Only CullHint.Never counts as visible; Inherit or Dynamic hints report false.
	  return (msg.getCullHint()==Spatial.CullHint.Never);
	}

  public Boolean titleVisible(){
    return (title.getCullHint()==Spatial.CullHint.Never);
  }

  public void hideMsg(){
		// Size and alpha are restored so the next message starts from the base look, and blink and
		// activeMsgIdx are cleared as well.
		msg.setCullHint(Spatial.CullHint.Always);
		msg.setSize(Constants.HUD_MSG_FONT_SIZE);
		msg.setAlpha(1.0f);
		
	  if(msgBlur!=null){
      msgBlur.setCullHint(Spatial.CullHint.Always);
  		msgBlur.setSize(msg.getSize());
  		msgBlur.setAlpha(1.0f);
		}
		blink=false;
		activeMsgIdx=-1;
	}
	
	@Override
	public void cleanup(){
		super.cleanup();
		// After cleanup, update, reset and the other timer methods must not be called, since they
		// dereference timer.
		this.timer=null;
	}
	
	@Override
	public void update(float tpf) {
	  // The effects receive a fixed step of 0.01 instead of the frame's tpf, while how far each
	  // effect has progressed still comes from the wall clock.
	  float http=0.01f;
	 	timer.update();
	 	
	 	if(exeMsgUpdate)
		 	msgUpdate(http);
	}

	public void blockMsgUpdate(){
	  this.exeMsgUpdate=false;
	}

	public void unBlockMsgUpdate(){
	  this.exeMsgUpdate=true;
	}
	
	@Override
	public void setPause(boolean stop){
	  // The timer is paused or resumed before the base state changes its own flag.
	  timer.setPause(stop);
	  super.setPause(stop);
	}

	public void blockTimer(boolean stop){
	  timer.blockTimer(stop);
	}	
	
	@Override
	public void setEnabled(boolean enabled) {
	  super.setEnabled(enabled);
	  
	}

	public void reset(){
	  // Also grows the panel list if setGridSize raised gridSize since the last load.
	  timer.reset();
	  
	  loadGridPanels();
	}
	
  /**
   * Creates the fonts and the text pairs and attaches them to the GUI node, each shadow attached
   * before its main text.
   */
  private void getInitDisplay() {

    //Inicializa o GUI Font
    myFont = app.getAssetManager().loadFont("Interface/Fonts/luckiestguy/Luckiest_Guy_60.fnt");
    myFontBlur = app.getAssetManager().loadFont("Interface/Fonts/luckiestguy/Luckiest_Guy_60_blur.fnt");

    //Inicializa o texto do cronômetro e sua sombra
    hudTimer = new BitmapText(myFont, false);
    hudTimerBlur = new BitmapText(myFontBlur, false);
    
    
    dummyText=new BitmapText(myFont,false);
    
    //Inicializa o MSG
    msg=new BitmapText(myFont,false);
    msgBlur=new BitmapText(myFontBlur,false);
    
    //Inicializa o TITLE MSG
    title=new BitmapText(myFont,false);
    titleBlur=new BitmapText(myFontBlur,false);
    
    // The title size is set later by showTitleHUD, not here.
    hudTimer.setSize(Constants.HUD_CRON_FONT_SIZE);
    hudTimerBlur.setSize(hudTimer.getSize());
    msg.setSize(Constants.HUD_MSG_FONT_SIZE);
    msgBlur.setSize(msg.getSize());
    
    //Define a cor do cronômetro
    hudTimer.setColor(Constants.HUD_DEFAULT_TEXT_COLOR);
    hudTimer.setText(timerString); 

    hudTimerBlur.setColor(Constants.HUD_DEFAULT_TEXT_COLOR_BLUR);
    hudTimerBlur.setText(timerString);
    
    dummyText.setText("");
    msg.setColor(Constants.HUD_DEFAULT_TEXT_COLOR);
    msgBlur.setColor(Constants.HUD_DEFAULT_TEXT_COLOR_BLUR);
    
    //Posiciona no canto inferior esquerdo
    hudTimerVPos=Constants.HUD_MARGIN_V+hudTimer.getLineHeight();
    hudTimer.setLocalTranslation(Constants.HUD_MARGIN_H,hudTimerVPos,0);
    
    //Posiciona a sombra
    hudTimerBlur.setLocalTranslation(hudTimer.getLocalTranslation());
    
    
    //Posiciona o texto auxiliar no centro da tela
    dummyText.setLocalTranslation(((CapsRacing)app).getCamera().getWidth()/2-dummyText.getLineWidth()/2f,((CapsRacing)app).getCamera().getHeight()/2+dummyText.getLineHeight(),0);
    
    //Adiciona o HUD na tela
    ((SimpleApplication)app).getGuiNode().attachChild(hudTimerBlur);
    ((SimpleApplication)app).getGuiNode().attachChild(hudTimer);    
    ((SimpleApplication)app).getGuiNode().attachChild(dummyText);
    
    if(msgBlur!=null)
      ((SimpleApplication)app).getGuiNode().attachChild(msgBlur);
    
    ((SimpleApplication)app).getGuiNode().attachChild(msg);
    if(titleBlur!=null)
      ((SimpleApplication)app).getGuiNode().attachChild(titleBlur);

    ((SimpleApplication)app).getGuiNode().attachChild(title);
    
  }

  public BitmapText getTitle() {
    return title;
  }

  public BitmapText getTitleBlur() {
    return titleBlur;
  }
  
  /**
   * msgDelay is the start time in milliseconds for the effect timelines; count is the number of
   * blink cycles finished since the last show.
   */
  private long msgDelay;
  private int count=0;

  /**
   * Atualiza as variações da mensagem exibida no centro da tela
   * 
   * @param tpf
   */
  private void msgUpdate(float tpf){
    
    // Hidden messages are skipped, so a message hidden by hideMsg stops animating.
    if(msgVisible()){
      if(this.blink)
        this.blinkEffect(tpf);
      else
        this.defaultEffect(tpf);
    }
  }

	/**
	 * Exibe a msg com um efeito de expansão e fade out
	 * @param tpf
	 */
  private void defaultEffect(float tpf){
    
    // Timeline with D = MAX_MSG_DELAY: fully visible until D ms, then fading and growing until
    // 4D/3, then hidden; with D = 1500 it shows 0–1500 ms, animates to 2000 ms, then hideMsg runs.
    long t,diff;
    
    t = System.currentTimeMillis();
    diff = (t - msgDelay);
    if (diff >= Constants.MAX_MSG_DELAY) {
      if (diff > Constants.MAX_MSG_DELAY * 4f/3f)
        this.hideMsg();
      else{
        count++;
        // Alpha is recomputed from elapsed time rather than compounded: tpf 0.01 and 300 ms past D
        // give exp(-3), about 0.05.
        msg.setAlpha(FastMath.exp(-1000*tpf*(diff-Constants.MAX_MSG_DELAY)/1000f));
        // A parent other than the GUI node means changeAttached moved the message into a 3D node.
        boolean is3D=msg.getParent()!=((SimpleApplication)app).getGuiNode();
        // The width is captured before resizing so keepCentred can shift by half of the growth.
        float oldWidth=msg.getLineWidth()*msg.getLocalScale().getX();
        // Size is compounded each frame by exp(10·tpf·(diff-D)/1000); 300 ms past D multiplies it
        // by exp(0.03), about 1.03, so growth depends on the frame count.
        msg.setSize(msg.getSize()*FastMath.exp(10*tpf*(diff-Constants.MAX_MSG_DELAY)/1000f));
        if(is3D)
          keepCentred(msg,oldWidth);
        else
          msg.setLocalTranslation(computeMsgPos(msg));

        if(msgBlur!=null){
          float oldBlurWidth=msgBlur.getLineWidth()*msgBlur.getLocalScale().getX();
          msgBlur.setAlpha(msg.getAlpha());
          msgBlur.setSize(msg.getSize());
          if(is3D)
            keepCentred(msgBlur,oldBlurWidth);
          else
            msgBlur.setLocalTranslation(msg.getLocalTranslation());
        }
      }
    } 
  }

  /** Moves a 3D text left by half its growth since it was oldWidth wide, so it stays centred. */
  private void keepCentred(BitmapText text, float oldWidth){
    Vector3f p=text.getLocalTranslation();
    // Example: growing from 2 to 2.2 units moves x left by 0.1.
    text.setLocalTranslation(p.getX()-(text.getLineWidth()*text.getLocalScale().getX()-oldWidth)/2f,p.getY(),p.getZ());
  }

  private void blinkEffect(float tpf){
    // Blink cycle with D = MAX_MSG_DELAY: alpha stays unchanged before D/3, falls as
    // exp(-tpf·(diff-D/3)/3) until D, then rises as 1-exp(-tpf·(diff-D)/3); at 5D/3 one cycle
    // ends.
    long t,diff;
    
    t = System.currentTimeMillis();
    diff = (t - msgDelay);
    if (diff >= Constants.MAX_MSG_DELAY / 3f ) {
      if(diff<Constants.MAX_MSG_DELAY){
        // With tpf 0.01 and D = 1500, alpha has dropped to exp(-3.33), about 0.04, by the time
        // diff reaches D.
        msg.setAlpha(FastMath.exp(-tpf*(diff-Constants.MAX_MSG_DELAY/3f)/3f));
      }else
        msg.setAlpha(1-FastMath.exp(-tpf*(diff-Constants.MAX_MSG_DELAY)/3f));
  
      if (diff >= Constants.MAX_MSG_DELAY * 5f/3f) {
        count++;
        // count is zeroed by showMsgHUD, so a blinking message runs two cycles before stopBlink
        // hands it to the default effect.
        if(count==2)
          this.stopBlink();
        else
          msgDelay=(t-Constants.MAX_MSG_DELAY/3l);
      }
    }
    
    if(msgBlur!=null){
      msgBlur.setAlpha(msg.getAlpha());
    }
  }  
  
  public void stopBlink(){
    // Backdating msgDelay by D puts defaultEffect straight into its fade-and-grow phase on the
    // next update.
    this.msgDelay=(System.currentTimeMillis()-Constants.MAX_MSG_DELAY);
    this.blink=false;
  }
  
  private boolean blink=false;
  
	public void changeAttached(Node from,Node to,float scale) {
	  // Runs only while to does not already contain msg; translations are zeroed and the same
	  // uniform scale is applied to both texts, leaving the caller to position them, for example
	  // with showMsg3D.
	  if(!to.hasChild(msg)){
      if(msgBlur!=null){
        msgBlur.setLocalTranslation(Vector3f.ZERO);
        from.detachChild(msgBlur);
        msgBlur.setLocalScale(scale);
        to.attachChild(msgBlur);
      }

      msg.setLocalTranslation(Vector3f.ZERO);
      from.detachChild(msg);
      msg.setLocalScale(scale);
      to.attachChild(msg);
	  }
	}
	
	
	private void initEfeitoExplosaoEstrelas(){

    // The emitter has a rate of 0, so it fires only through emitAllParticles: up to 30 shrinking
    // yellow stars launched upward at 20 with 50% variation, slowed by gravity, each living 1.5 to
    // 2.5 s.
    efeitoExplosao=new ParticleEmitter[3];
    efeitoExplosao[0] = new ParticleEmitter("flash", ParticleMesh.Type.Triangle, 30);
    efeitoExplosao[0].setSelectRandomImage(true);
    efeitoExplosao[0].setStartColor(new ColorRGBA(1f, 1f, 1f, 1f));
    efeitoExplosao[0].setEndColor(new ColorRGBA(1f, 1f, 1f, 1f));
    efeitoExplosao[0].setStartSize(0.6f);
    efeitoExplosao[0].setEndSize(0.0f);
    efeitoExplosao[0].setFacingVelocity(false);
    efeitoExplosao[0].setParticlesPerSec(0f);
    efeitoExplosao[0].setGravity(0f, 5f, 0f);
    efeitoExplosao[0].setLowLife(1.5f);
    efeitoExplosao[0].setHighLife(2.5f);
    
    efeitoExplosao[0].getParticleInfluencer().setInitialVelocity(new Vector3f(0f, 20f, 0f));
    efeitoExplosao[0].getParticleInfluencer().setVelocityVariation(.5f);
    efeitoExplosao[0].setImagesX(1); 
    efeitoExplosao[0].setImagesY(1); 

    matStartEmitterYellow = new Material(app.getAssetManager(), "Common/MatDefs/Misc/Particle.j3md");
    matStartEmitterYellow.setTexture("Texture", app.getAssetManager().loadTexture("Effects/Explosion/star_yellow.png"));
    matStartEmitterYellow.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
    efeitoExplosao[0].setMaterial(matStartEmitterYellow);
    efeitoExplosao[0].setQueueBucket(Bucket.Translucent);
    
    // Emitters 1 and 2 are clones of emitter 0 with identical settings, and all three live in the
    // 3D root node.
    efeitoExplosao[1]=efeitoExplosao[0].clone();
	  efeitoExplosao[2]=efeitoExplosao[0].clone();
	  
	  for(ParticleEmitter e:efeitoExplosao)
	    ((SimpleApplication)app).getRootNode().attachChild(e);
	}
	
  public void showExplosion(){
    // Uses emitter 0 at the fixed point from getExplosionPos.
    efeitoExplosao[0].setLocalTranslation(getExplosionPos());
	  efeitoExplosao[0].emitAllParticles();
	}
  
  /**
   * One stored vector per emitter, so the positions returned by earlier calls in a sequence are
   * not overwritten by later ones.
   */
  private Vector3f showRandomExplosionPosAux[]=new Vector3f[]{new Vector3f(),new Vector3f(),new Vector3f()};
  private int showRandomExplosionIdxAux=-1;
  
  public Vector3f showRandomExplosion(){

    // Successive calls fire emitters 0, 1 and 2 at random points; a fourth call returns null and
    // holds the index at 2 until resetCurrMuiltExplosionIdx.
    showRandomExplosionIdxAux++;
    Vector3f pos;
    
    if(showRandomExplosionIdxAux>efeitoExplosao.length-1){
      showRandomExplosionIdxAux=efeitoExplosao.length-1;
      pos=null;
    }else{
      pos=getExplosionRandomPos(showRandomExplosionPosAux[showRandomExplosionIdxAux]);
      this.showExplosion(showRandomExplosionIdxAux,pos);
    }
    
    return pos;
  }

  /**
   * Retorna o index da última exlosão múltipla exibida
   * @return
   */
  public int getCurrMuiltExplosionIdx(){
    return showRandomExplosionIdxAux;
  }
  
  /**
   * Reinicia o índice da última explosão múltipla exibida
   */
  public void resetCurrMuiltExplosionIdx(){
    showRandomExplosionIdxAux=-1;
  }
  
  public Vector3f getCurrMultiExplosionPos(int idx){
    // Also moves the sequence index to idx, and returns the emitter's own translation vector.
    showRandomExplosionIdxAux=idx;
    return efeitoExplosao[idx].getLocalTranslation();
  }    
  
  public void showExplosion(int idx,Vector3f pos){
    efeitoExplosao[idx].setLocalTranslation(pos);
    efeitoExplosao[idx].emitAllParticles();
  }

  public void stopExplostion(){
    for(ParticleEmitter e:efeitoExplosao)
      e.killAllParticles();
  }
  
  private Vector3f getEffectPosAux=new Vector3f();
  private Vector2f getEffectPos2DAux=new Vector2f();
  private Vector2f getExplosionRandomPos2DAux=new Vector2f();
  private Vector3f getExplosionPos(){
    // Returns the shared getEffectPosAux, so the next call overwrites a value returned earlier.
    Vector3f ret=getEffectPosAux;
    
    Camera cam=app.getCamera();
    
    //Centro da tela
    getEffectPos2DAux.setX(cam.getWidth()/2f);
    getEffectPos2DAux.setY(cam.getHeight()*3f/5f);
    
    //Retorna a coordenada 3D
    cam.getWorldCoordinates(getEffectPos2DAux, .96f,ret);
    
    return ret;
  }
  
  private Vector3f getExplosionRandomPos(Vector3f store){
    Camera cam=app.getCamera();
    
    //Posição aleatória na região central da tela
    float x=cam.getWidth()/5f;
    float y=cam.getHeight()/5f;
    
    // Picks x in [w/5, 4w/5) and y in [h/5, 4h/5); on a 1920 px wide screen x falls between 384
    // and 1536.
    getExplosionRandomPos2DAux.setX((float)(x+3*x*Math.random()));
    getExplosionRandomPos2DAux.setY((float)(y+3*y*Math.random()));
    
    //Retorna a coordenada 3D
    cam.getWorldCoordinates(getExplosionRandomPos2DAux,.96f,store);
    
    return store;
  }

  /**
   * Synchronized with showClassification so the panel cull hints and listVisible change together.
   */
  public synchronized void hideClassification() {
    for(GUIPanelVO r:this.glassRectanglePanels)
      r.getPanel().setCullHint(CullHint.Always);
    listVisible=false;
  }

  public boolean isListShow() {
    return listVisible;
  }  
  
  public void loadGridPanels(){
    // Builds panels one at a time until the count reaches gridSize; each is hidden, wrapped with
    // both fonts and attached to the GUI node.
    if(gridSize>glassRectanglePanels.size()){
      while(gridSize>glassRectanglePanels.size()){
        Spatial panel;
        
        if(glassRectanglePanels.isEmpty()){
          // Only the first panel loads the model and is scaled; its child 0 is renamed glass_panel
          // so initPanel can find it, and clones inherit both the name and the scale.
          panel=app.getAssetManager().loadModel("Models/glass/rectangle/glass_retangular.mesh.j3o");
          ((Node)panel).getChild(0).setName("glass_panel");
          panel.scale(Constants.HUD_PANEL_LIST_SCALE);
        }else
          panel=glassRectanglePanels.get(0).getPanel().clone();
        
        panel.setCullHint(CullHint.Always);
        GUIPanelVO pVo=new GUIPanelVO();
        pVo.setPanel(panel, myFont, myFontBlur);
        glassRectanglePanels.add(pVo);
        ((SimpleApplication)app).getGuiNode().attachChild(panel);
      }
    }
  }

  public List<GUIPanelVO> getRectanglePanelsList() {
    return glassRectanglePanels;
  }

  public void setGridSize(int gridSize) {
    this.gridSize=gridSize;
  }

  public int getGridSize() {
    return gridSize;
  }
  
  public synchronized void showClassification(List<CapHandler> capList) {
    // ret becomes true only if at least one panel is shown; an empty panel list leaves listVisible
    // as it was.
    boolean ret=false;
    
    if(glassRectanglePanels.size()>0){
      float x=app.getCamera().getWidth()/2;
      float h=app.getCamera().getHeight();
      float tH=title.getLineHeight();
      float pH=((BoundingBox)glassRectanglePanels.get(0).getPanel().getWorldBound()).getYExtent()*2;
      pH=h-(title.getLocalTranslation().getY()-pH-.2f*tH);
      
      int count=0;
      
      for(GUIPanelVO r:this.glassRectanglePanels){
        h-=pH;
        pH=((BoundingBox)r.getPanel().getWorldBound()).getYExtent()*2;
        
        // Only the first capList.size() panels are shown, so an empty capList hides them all and
        // leaves the list marked hidden.
        if(count<capList.size()){
          r.setPos(x,h);
          r.getPanel().setCullHint(CullHint.Never);
          
          ret=true;
        }else{
          r.getPanel().setCullHint(CullHint.Always);
        }
      
        count++;
      }

      listVisible=ret;
    }
  }

  public void hideTitle() {
    // Unlike the message and timer methods, this does not check titleBlur for null.
    title.setCullHint(CullHint.Always);
    titleBlur.setCullHint(CullHint.Always);
    activeTitleIdx=-1;
  }

  public void setTitleAlpha(float alpha){
    title.setAlpha(alpha);
    // The shadow always copies the title's alpha.
    titleBlur.setAlpha(title.getAlpha());
  }
  
  public float getTitleAlpha(){
    return title.getAlpha();
  }

  public void shiftClassification(float x, float y) {
    // Moves every panel by (x, y), hidden ones included.
    for(GUIPanelVO r:this.glassRectanglePanels){
      Vector3f pos=r.getPos();
      pos.setX(pos.getX()+x);
      pos.setY(pos.getY()+y);
      r.setPos(pos.getX(), pos.getY());
    }
  }

  /**
   * Define a posição do painel da lista de classificação
   * @param x
   * @param y
   */  
  public void setClassificationPanelPos(float x, float y) {
    
    List<GUIPanelVO> list=this.glassRectanglePanels;
    
    int count=0;
    // Stacks all panels downward from (x, y), each placed one previous panel height lower.
    for(GUIPanelVO p:list){
      p.setPos(x, y);
      float pH=((BoundingBox)p.getPanel().getWorldBound()).getYExtent()*2;
      y-=pH;
      count++;
    }    
  }  
  
  public void shiftClassificationPanel(int idx, float x, float y) {
    
    // get throws IndexOutOfBoundsException for an index out of range; the null check only covers
    // null entries.
    GUIPanelVO r=this.glassRectanglePanels.get(idx);
    
    if(r!=null){
      Vector3f pos=r.getPos();
      pos.setX(pos.getX()+x);
      pos.setY(pos.getY()+y);
      r.setPos(pos.getX(), pos.getY());
    }
  }
  
  public Vector3f getFirstClassificationPanelPos() {
    
    Vector3f pos=Vector3f.ZERO;
    // Vector3f.ZERO is returned only for a null first entry; an empty list throws.
    GUIPanelVO r=this.glassRectanglePanels.get(0);
    
    if(r!=null){
      pos=r.getPos();
    }
    
    return pos;
  }    

  public Vector3f getClassificationPanelPos(int idx) {
    
    Vector3f pos=null;
    GUIPanelVO r=this.glassRectanglePanels.get(idx);
    
    if(r!=null){
      pos=r.getPos();
    }
    
    return pos;
  }    

  public void setPanelClassicationPosX(int idx, float x) {
    
    // Only x changes; the panel keeps its current y.
    GUIPanelVO r=this.glassRectanglePanels.get(idx);
    
    if(r!=null){
      Vector3f pos=r.getPos();
      pos.setX(x);
      r.setPos(pos.getX(), pos.getY());
    }
  }

  /**
   * The flag model is drawn in the GUI bucket and stays hidden until showFlag.
   */
  private Spatial indicadorLargada;
  private Material matIndicadorLargada;
  
  private void loadIndicadorSalida(){
    indicadorLargada = app.getAssetManager().loadModel("Models/flag/checkered_flag.mesh.j3o");
    matIndicadorLargada=app.getAssetManager().loadMaterial("Models/flag/checkered_flag.mesh.j3m");
    indicadorLargada.scale(Constants.HUD_FLAG_IMG_SCALE);

    indicadorLargada.setMaterial(matIndicadorLargada);
    indicadorLargada.setQueueBucket(Bucket.Gui);    
    indicadorLargada.setCullHint(CullHint.Always);

    ((SimpleApplication)app).getGuiNode().attachChild(indicadorLargada);
  }
  
  public void showFlag(){
    indicadorLargada.setCullHint(CullHint.Never);
    ((BoundingBox)indicadorLargada.getWorldBound()).getXExtent();
    // Y extent is half the world-space height, so the flag is raised by half its height above the
    // screen centre; at 1080 px with extent 50 it goes to y = 590.
    float h=((BoundingBox)indicadorLargada.getWorldBound()).getYExtent();
    
      float camW=app.getCamera().getWidth();
      float camH=app.getCamera().getHeight();
      
      showFlagPosAux.setX(camW/2f);
      showFlagPosAux.setY(camH/2f+h);

      indicadorLargada.setLocalTranslation(showFlagPosAux);
  }
  
  private Vector3f showFlagPosAux=new Vector3f();
  
  public boolean isFlagShow(){
    return indicadorLargada.getCullHint()==CullHint.Never;
  }  
  
  public void hideFlag(){
    indicadorLargada.setCullHint(CullHint.Always);
  }

  public long getElapsedTimeMilli() {
    return timer.getElapsedTimeMilli();
  }

  public void setElapsedTimeMilli(long elapsedTimeMilli) {
    timer.setElapsedTimeMilli(elapsedTimeMilli);
  }
  
  /**
   * A single holder is reused for every callback, so a callback must not keep it, since the next
   * initPanel overwrites its panel and index.
   */
  private GridPanelVO initPanelPanelVOAux=new GridPanelVO();
  
  public void initPanel(CapHandler cap,int idx,Callback<GridPanelVO> callback){
    
    int i=idx;
    GUIPanelVO panelVo=this.getRectanglePanelsList().get(i);
    Spatial panel=panelVo.getPanel();
    
    Picture picTop;
    
    // The picture from getPicTopMP is used when present, otherwise getPicTop.
    if(cap.getPicTopMP()!=null)
      picTop=cap.getPicTopMP();
    else
      picTop=cap.getPicTop();
    
    if(picTop.getParent()!=null){
      // A picture still attached from an earlier display is rescaled, its translation is passed to
      // VectorHelper.copy with Vector3f.ZERO, and it is detached before being moved to this panel.
      picTop.scale(1f/picTop.getLocalScale().length());
      VectorHelper.copy(Vector3f.ZERO, picTop.getLocalTranslation());
      picTop.getParent().detachChild(picTop);
    }

    ((Node)panel).attachChild(picTop);
    
    Spatial glassPanel=((Node)panel).getChild("glass_panel");
    
    float pExtY=((BoundingBox)glassPanel.getWorldBound()).getYExtent();
    float pExtX=((BoundingBox)glassPanel.getWorldBound()).getXExtent();
    // World extents are divided by the panel scale to get units local to the panel node, where the
    // picture now lives.
    float h=pExtY/Constants.HUD_PANEL_LIST_SCALE;
    float w=pExtX/Constants.HUD_PANEL_LIST_SCALE;
    // A square image 85% of the panel's full height, placed near the left edge; for h = 1 the
    // image is 1.7 tall at x = -w + 0.085 and y = -0.765.
    float imgH=2f*h*0.85f;
    float imgW=imgH;
    picTop.setHeight(imgH);
    picTop.setWidth(imgW);
    Vector3f pos=picTop.getLocalTranslation();
    pos.setX(-w+0.05f*imgW);
    pos.setY(-imgH*.5f+0.05f*imgH);
    pos.setZ(0);
    picTop.setLocalTranslation(pos);
    
    initPanelPanelVOAux.setPanelVo(panelVo);
    initPanelPanelVOAux.setIdx(idx);
    
    callback.execute(initPanelPanelVOAux);
  }
  
  public void initShowResults(int posInit,int titleIdx,List<CapHandler> arrivalOrder,Callback<GridPanelVO> initPanelCallback) {
    // Pictures go in first; showTitleHUD must run before showClassification because the layout
    // reads the title's position and line height.
    for(int idx=0;idx<arrivalOrder.size();idx++){
      initPanel(arrivalOrder.get(idx),idx,initPanelCallback);
    }
    this.showTitleHUD(titleIdx);
    this.showClassification(arrivalOrder);
    // After layout every panel is moved right by posInit and the title is made fully transparent
    // while still visible.
    this.shiftClassification(posInit,0);
    this.setTitleAlpha(0f);
  }  
  
  public GameTimer getTimer(){
    return this.timer;
  }

  public boolean isTimerVisible() {
    return hudTimer.getCullHint()==CullHint.Never?true:false;
  }

  public void showTimerForSnapshot() {
    // Shows the timer like showTimer but without resetting it.
    if(!(hudTimer.getCullHint()==Spatial.CullHint.Never)){
      hudTimer.setCullHint(Spatial.CullHint.Never);
      if(hudTimerBlur!=null)
        hudTimerBlur.setCullHint(Spatial.CullHint.Never);
    }
  }

  public void hideTimerForSnapshot() {
    if(!(hudTimer.getCullHint()==Spatial.CullHint.Always)){
      hudTimer.setCullHint(Spatial.CullHint.Always);
      if(hudTimerBlur!=null)
        hudTimerBlur.setCullHint(Spatial.CullHint.Always);
    }
  }

  public float getMsgAlpha() {
    return msg.getAlpha();
  }

  public float getMsgSize() {
    return msg.getSize();
  }

  public void setMsgAlpha(float alpha) {
    msg.setAlpha(alpha);
    
    if(msgBlur!=null)
      msgBlur.setAlpha(alpha);
  }

  public void setMsgSize(float size) {
    msg.setSize(size);
    
    if(msgBlur!=null)
      msgBlur.setSize(size);
  }
  

  private Vector3f computeMsgPosAux=new Vector3f();
  
  public Vector3f computeMsgPos(BitmapText msg){
    // Returns the shared computeMsgPosAux, overwritten on every call; at 1920x1080 with a 600 px
    // wide, 60 px tall line and no shift it gives (660, 693).
    float width=msg.getLineWidth();
    float height=msg.getLineHeight();
    
    computeMsgPosAux.setX((app.getCamera().getWidth()-width)/2f);
    computeMsgPosAux.setY(app.getCamera().getHeight()*3f/5f+3f*height/4f+msgShiftY);
    computeMsgPosAux.setZ(0);
    
    return computeMsgPosAux;

    
  }

  public void setMsgPos(Vector3f pos) {
    
    // Both texts get the same position.
    msg.setLocalTranslation(pos);
    
    if(msgBlur!=null)
      msgBlur.setLocalTranslation(pos);
  }

  public void hideMsgToSnapshot() {
    // Unlike hideMsg, this leaves size, alpha, blink and activeMsgIdx untouched.
    msg.setCullHint(Spatial.CullHint.Always);
    if(msgBlur!=null){
      msgBlur.setCullHint(Spatial.CullHint.Always);
    }
  }

  public void hideTitleToSnapshot() {
    title.setCullHint(Spatial.CullHint.Always);
    if(titleBlur!=null){
      titleBlur.setCullHint(Spatial.CullHint.Always);
    }    
  }

  public ParticleEmitter[] getExplosionEffect() {
    return efeitoExplosao;
  }
  
  public void addMsgValue(String value){
    // Values pile up across messages; getReplaceValues returns this same list, so callers can
    // clear it.
    msgValues.add(value);
  }
  
  public List<String> getReplaceValues() {
    return msgValues;
  }
}
