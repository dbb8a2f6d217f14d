/*
 * Captures one frame of a racing level's visible state into reused fields and replays it on
 * another level instance: camera, chase-cam angles, each grid cap's physics pose and velocities,
 * the pet, HUD title, message and timer, path guide, explosion emitters, ranking panels and audio
 * playback. On the sending side getSnapshot fills the fields and tallies their byte size, then
 * exportTo writes a length-prefixed binary record. On the receiving side importFrom parses such a
 * record back into the same fields and takeSnapshot applies them to the scene, HUD and audio.
 * Writer and reader must keep the same field order and the same flag-guarded blocks. Frame numbers
 * stop older records from being applied, and getInstance shares one Player built on a fresh
 * snapshot.
 */
package com.garbenia.games.capsracing.niveis.logic.players.versions;

import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.capsracing.handlers.HUDHandler;
import com.garbenia.games.capsracing.handlers.PetelequeiraHandler;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.capsracing.niveis.logic.GetCapPathDistance;
import com.garbenia.games.capsracing.niveis.logic.MovePanelsControlVO;
import com.garbenia.games.capsracing.niveis.logic.PathVO;
import com.garbenia.games.capsracing.niveis.logic.ShowClassification;
import com.garbenia.games.capsracing.niveis.logic.players.GameSnapshot;
import com.garbenia.games.capsracing.niveis.logic.players.Player;
import com.garbenia.games.core.fx.DirectionalGuides;
import com.garbenia.games.core.jmonkey.extents.camera.ChaseCamMod;
import com.garbenia.games.core.jmonkey.extents.cinematic.CinematicPlayControl;
import com.garbenia.games.core.jmonkey.extents.node.AudioNodeVideoPlay;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.level.VideoAudioPlayControl;
import com.garbenia.games.core.level.VideoAudioPlayControl.ValuesArray;
import com.garbenia.games.core.logic.LogicVO;
import com.garbenia.games.core.path.PathTrack;
import com.garbenia.games.core.path.TrackSegmentVO;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.QuaternionHelper;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.effect.ParticleEmitter;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one shared Player built on the snapshot defined below; the class itself has no instance
 * state.
 */
public class PlayerV2 {
	
	/**
	 * Shared instance handed out by getInstance; replaced whenever it is null or reports itself
	 * invalid.
	 */
	private static Player player = null;
	/**
	 * Locks on the class so two callers cannot both see an invalid player and each build one.
	 * Every replacement Player gets a fresh snapshot object, so its recorded state starts empty
	 * with frame number -1.
	 */
	public static Player getInstance(GameApp level){
		
		synchronized (PlayerV2.class){
			if ( player==null || !player.isValid() ){
				player = new Player(level,getPlayerV1Snapshot());
			}
		}
		return player;
	}
	
	/**
	 * Builds a new anonymous GameSnapshot whose fields are the one copy of the frame state:
	 * getSnapshot and importFrom fill them, exportTo and takeSnapshot read them. Vectors,
	 * quaternions and lists are allocated once and overwritten in place, so objects returned by
	 * the getters below change on the next capture or import.
	 */
	private static GameSnapshot getPlayerV1Snapshot(){
		return new GameSnapshot<GameApp>() {
			
			// Running byte count built by getSnapshot and written first by exportTo as a length
			// prefix; importFrom overwrites it with the received prefix.
			private int dataSize=0;
			private float tpf; // time per frame
			// Starts at -1 so the first capture numbers its frame 0; importFrom keeps the highest
			// accepted number so it can reject older frames.
			private long frameNum=-1; 
			private boolean levelVisible; // level visibility
			private Vector3f camPos=new Vector3f(); // camera position
			private Vector3f navGuidePos=new Vector3f(); // guiding arrow position
			private Quaternion camRot=new Quaternion(); // camera rotation
			private float chaseCamRotation; // chase cam rotation
			private float chaseCamVRotation;
			private int gridSize; // cap list size
			// One entry per grid cap, holding the shared visible or invisible instance rather than
			// a new Short each frame.
			private List<Short> capViewList=new ArrayList<Short>(); // caps visibilidade
			// Wire values for flags are 1 and 0. takeSnapshot matches cap entries against visible
			// with equals, and the explosion read in importFrom compares the unboxed value, so
			// these constants fix the encoding on both sides.
			private Short visible=new Short((short)1);
			private Short invisible=new Short((short)0);
			// Direction flag written for the path: 1 when moving forward, 0 when moving backward.
			private Short forward=new Short((short)1);
			private Short backward=new Short((short)0);
			private List<Vector3f> capPosList=new ArrayList<Vector3f>(); // cap position list
			private List<Quaternion> capRotList=new ArrayList<Quaternion>();
			private List<Vector3f> capLinearVelList=new ArrayList<Vector3f>();
			private List<Vector3f> capAngularVelList=new ArrayList<Vector3f>();
			private boolean petVisible;
			private Vector3f petPos=new Vector3f(); // pet position
			private Quaternion petRot=new Quaternion(); // pet rotation
			private float petShift; // pet cinematic time
			private long hudElapsedTimeMilli;
			private boolean timerVisible;
			private boolean timerPaused;
			private Boolean titleVisible; 
			private int activeTitleIdx;
			private float titleAlpha;
			private Boolean msgVisible;
			private float msgAlpha;
			private float msgSize;
			private Vector3f msgPos=new Vector3f();
			private int activeMsgIdx;
			private int blinkMsgColor;
			private int blinkMsgBlurColor;
			private boolean blinkMsgVisible;
			// Last title index shown by takeSnapshot; -1 means none, so the next non-negative
			// index triggers showTitleHUD. msgIdxPrev follows the same rule for messages.
			private int titleIdxPrev=-1;
			private int msgIdxPrev=-1;
			private ColorRGBA blinkMsgColorObj=new ColorRGBA();
			private ColorRGBA blinkMsgBlurColorObj=new ColorRGBA();
			private boolean pathVisible;
			private boolean isMoveForward;
			private int pathSegStartId;
			private int pathSegEndId;
			private Vector3f pathSegInitPos=new Vector3f();
			private Vector3f pathSegEndPos=new Vector3f();
			private Vector3f pathArrowPos=new Vector3f();
			private float pathDist;
			private float pathWalkingDistance;
			private PathVO pathVO=new PathVO();
			private float pathMsgAlpha;
			// Per-emitter flags and positions, sized to the HUD emitter count on capture or to the
			// received count on import. The wait-change flags are used only by takeSnapshot, to
			// fire each emitter once per visible run.
			private boolean explosionVisibilityList[]=new boolean[0];
			private boolean explosionVisibilityWaitChange[]=new boolean[0];
			private Vector3f explosionPosList[]=new Vector3f[0];
			private float explosion[][];
			private boolean flagVisible;
			private Boolean listVisible;
			private int activeListIdx;
			private int listIdxPrev=-1; // last panel list shown, -1 when none
			// Pairs of (grid index, distance) for the active panel list, with the index stored in
			// x as a float and cast back to int on export. The list only grows, so listSize, not
			// list.size(), tells how many entries are valid.
			private List<Vector2f> list=new ArrayList<Vector2f>();
			private float lisPosX;
			private VideoAudioPlayControl audioPlayControl=new VideoAudioPlayControl(); // audio control
			private int listSize;
			private int camW,camH;
			// Set by importFrom from message and list indices and cleared on every getSnapshot;
			// takeSnapshot turns them into block or unblock calls.
			private boolean showAd1=false;
			private boolean showAd2=false;
			// Message size applied on the previous takeSnapshot, used to scale the local HUD
			// message by the ratio of successive recorded sizes; 0 means not yet set.
			private float prevMsgSize=0;
			// Scratch lists reused to copy the level's ranking lists without allocating new lists
			// per frame.
			private List<CapHandler> classificationListAux=new ArrayList<CapHandler>();
			private List<CapHandler> racingPositionListAux=new ArrayList<CapHandler>();
			private List<CapHandler> betterLaunchDistanceListAux=new ArrayList<CapHandler>();
			
			// Copies the live level state into the fields and adds each field's byte width to
			// dataSize: 2 for a flag, 4 for an int or float, 8 for a long, 12 for a vector and 16
			// for a quaternion. Must run before exportTo so the length prefix and buffer size
			// describe the current frame. It also clears both ad flags.
			@Override
			public void getSnapshot(float tpf, GameApp level) {

				this.tpf=tpf;
				// Restart the count with the 4 bytes of tpf; each later step adds its own width.
				dataSize=4;
				
				frameNum++;
				dataSize+=8;
				
				BaseLevel baseLevel=level.getLevel();
				levelVisible=baseLevel.isShow();
				dataSize+=2;
				
				VectorHelper.copy(baseLevel.getNavGuideHandler().getNavGuidePos(),navGuidePos);
				dataSize+=12;
				
				Camera cam=baseLevel.getCam();
				VectorHelper.copy(cam.getLocation(),camPos);
				dataSize+=12;
				QuaternionHelper.copy(cam.getRotation(),camRot);
				dataSize+=16;
								
				ChaseCamMod cc=baseLevel.getChaseCam();
				chaseCamRotation=cc.getRotation();
				dataSize+=4;
				chaseCamVRotation=cc.getVRotation();
				dataSize+=4;
				
				LogicVO cfg=baseLevel.getLogicCfg();
				// Caps are read in gridInitList order, so the receiving side maps entry i onto its
				// own gridInitList entry i.
				gridSize=cfg.gridInitList.size();
				dataSize+=4;
				// Rebuild the per-cap holders only when the cap count changes; otherwise the
				// existing vectors are overwritten in place by the physics getters below.
				if ( gridSize!=capPosList.size() ){
					capViewList.clear();
					capPosList.clear();
					capRotList.clear();
					capLinearVelList.clear();
					capAngularVelList.clear();
					for(int i=0;i< gridSize;i++){
						capViewList.add(visible);
						capPosList.add(new Vector3f());
						capRotList.add(new Quaternion());
						capLinearVelList.add(new Vector3f());
						capAngularVelList.add(new Vector3f());
					}
				}
				for(int i=0;i< gridSize;i++){
					CapHandler cap=cfg.gridInitList.get(i);
					if ( cap.isShow() ){
						capViewList.set(i, visible);
					} else {
						capViewList.set(i, invisible);
					}
					RigidBodyControl capPhysic=cap.getCapPhysic();
					capPhysic.getPhysicsLocation(capPosList.get(i));
					capPhysic.getPhysicsRotation(capRotList.get(i));
					capPhysic.getLinearVelocity(capLinearVelList.get(i));
					capPhysic.getAngularVelocity(capAngularVelList.get(i));
					// 54 bytes per cap: a 2-byte flag, position 12, rotation 16, linear and
					// angular velocity 12 each. Ten caps add 540 bytes.
					dataSize+=2+12+16+12+12;
				}
				
				PetelequeiraHandler pet=baseLevel.getPetelequeira();
				petVisible=pet.isVisible();
				dataSize+=2;
				Spatial petSpatial=pet.getPetelequeira();
				VectorHelper.copy(petSpatial.getLocalTranslation(),petPos);
				dataSize+=12;
				QuaternionHelper.copy(petSpatial.getLocalRotation(),petRot);
				dataSize+=16;
				petShift=pet.getPetCinematicControl().getTime();
				dataSize+=4;
				
				HUDHandler hud=baseLevel.getHudHandler();
				hudElapsedTimeMilli=hud.getElapsedTimeMilli();
				dataSize+=8;
				timerVisible=hud.isTimerVisible();
				dataSize+=2;
				timerPaused=hud.getTimer().isPaused();
				dataSize+=2;
				
				titleVisible=hud.titleVisible();
				dataSize+=2;
				activeTitleIdx=hud.getActiveTitleIdx();
				dataSize+=4;
				titleAlpha=hud.getTitleAlpha();
				dataSize+=4;
				
				msgVisible=hud.msgVisible();
				dataSize+=2;
				msgAlpha=hud.getMsgAlpha();
				dataSize+=4;
				msgSize=hud.getMsgSize();
				dataSize+=4;
				VectorHelper.copy(hud.getMsg().getLocalTranslation(),msgPos);
				dataSize+=12;
				activeMsgIdx=hud.getActiveMsgIdx();
				dataSize+=4;
				// Colours default to COLOR_NONE_SELECTION and are replaced by the HUD's RGBA ints
				// only while a blinking message is active; exportTo writes them only in that case.
				blinkMsgColor=Constants.COLOR_NONE_SELECTION;
				dataSize+=4;
				blinkMsgBlurColor=Constants.COLOR_NONE_SELECTION;
				dataSize+=4;
				blinkMsgVisible=baseLevel.getHudHandler().isBlinkMsg();
				dataSize+=2;
				if ( blinkMsgVisible ){
					blinkMsgColor=hud.getBlinkMsgColor().asIntRGBA();
					blinkMsgBlurColor=hud.getBlinkMsgBlurColor().asIntRGBA();
				}
	
				// The directional guide may be absent, in which case the path counts as hidden.
				// While hidden, the path fields keep the values of the last frame in which it was
				// shown.
				if ( baseLevel.getDirectionalGuide()!=null ){
					pathVisible=baseLevel.getDirectionalGuide().isPathShow();
				} else {
					pathVisible=false;
				}
				dataSize+=2;
				if ( pathVisible ){
					PathVO path=baseLevel.getUserCap().getCapMoveStateVO().getCapMovePath(); 
					isMoveForward=path.isFowardDir();
					dataSize+=2;
					pathSegStartId=path.getStartId();
					dataSize+=4;
					pathSegEndId=path.getEndId();
					dataSize+=4;
					VectorHelper.copy(path.getStartPos(),pathSegInitPos);
					dataSize+=12;
					VectorHelper.copy(path.getEndPos(),pathSegEndPos);
					dataSize+=12;
					VectorHelper.copy(baseLevel.getDirectionalGuide().getArrowVertical().getLocalTranslation(),pathArrowPos);
					dataSize+=12;
					pathDist=path.getDistance();
					dataSize+=4;
					pathWalkingDistance=path.getWalkingDistance();
					dataSize+=4;
					pathMsgAlpha=hud.getMsg().getAlpha();
					dataSize+=4;
				}
				
				ParticleEmitter peList[]=hud.getExplosionEffect();
				// Resize the explosion arrays only when the emitter count changes. A position is
				// copied only while its emitter has visible particles, so a quiet emitter keeps
				// its last position.
				if ( explosionVisibilityList.length!=peList.length ){
					explosionVisibilityList=new boolean[peList.length];
					explosionVisibilityWaitChange=new boolean[peList.length];
					explosionPosList=new Vector3f[peList.length];
					for(int idx=0;idx<peList.length;idx++){
						explosionPosList[idx]=new Vector3f();
						explosionVisibilityWaitChange[idx]=false;
					}
				}
				for(int idx=0;idx<peList.length;idx++){
					if ( peList[idx].getNumVisibleParticles()>0 ){
						explosionVisibilityList[idx]=true;
						VectorHelper.copy(peList[idx].getLocalTranslation(), explosionPosList[idx]);
					} else {
						explosionVisibilityList[idx]=false;
					}
				}
				// 4 bytes for the count, then 2 per flag and 12 per position for every emitter.
				dataSize+=4;
				dataSize+=explosionVisibilityList.length*2;
				dataSize+=explosionVisibilityList.length*3*4;
				
				flagVisible=hud.isFlagShow();
				dataSize+=2;
				
				listVisible=hud.isListShow();
				dataSize+=2;
				activeListIdx=hud.getListIdx();
				dataSize+=4;
				dataSize+=4;
				// Make sure list holds at least one Vector2f per grid cap; it is never shrunk
				// here.
				if ( list.size()<cfg.gridInitList.size() ){
					list.clear();
					for (CapHandler handler:cfg.gridInitList){
						list.add(new Vector2f());
					}
				}
				dataSize+=list.size()*8;
				// List 21 is filled from classificationList with each cap's move distance, list 22
				// from betterLaunchDistanceList with its distance record; any other index sends no
				// entries. Entry idx keeps the ranking order. Example: if the second ranked cap
				// has grid index 4 and distance 12.5, list entry 1 becomes (4, 12.5).
				if ( activeListIdx==21 ){
					List<CapHandler> listAux=classificationListAux;
					listAux.clear();
					listAux.addAll(cfg.classificationList);
					listSize=listAux.size();
					for(int idx=0;idx<listSize;idx++){
						CapHandler cap=listAux.get(idx);
						list.get(idx).set(cap.getGridIdx(),cap.getCapMoveStateVO().getCapMoveDistance());
					}
				} else if ( activeListIdx==22 ) {
					List<CapHandler> listAux=betterLaunchDistanceListAux;
					listAux.clear();
					listAux.addAll(cfg.betterLaunchDistanceList);
					listSize=listAux.size();
					for(int idx=0;idx<listSize;idx++){
						CapHandler cap=listAux.get(idx);
						list.get(idx).set(cap.getGridIdx(),cap.getCapMoveStateVO().getDistanceRecord());
					}
				} else {
					listSize=0;
				}
				// The panel offset is taken from the first panel control only when there are
				// entries to show; otherwise it stays 0.
				lisPosX=0;
				dataSize+=4;
				if ( listSize>0 ){
					if ( cfg.panelsControlList.size()>0 ){
						MovePanelsControlVO mVo=cfg.panelsControlList.get(0);
						lisPosX=mVo.getPosRel();
					}
				}
				
				// Record the screen size so the receiver can rescale positions to its own screen.
				camW=cfg.level.getCam().getWidth();
				camH=cfg.level.getCam().getHeight();
				dataSize+=8;
				
				// audio control
				List<AudioNodeVideoPlay> audioList=baseLevel.getAudioList();
				// Rebuild the play lists from the level's audio nodes for this frame. idx counts
				// every node, flagged or not, so each recorded index is the node's position in
				// getAudioList; the receiver indexes its own list with it, so both sides need the
				// same audio list order.
				audioPlayControl.setParameters(audioList.size(),audioList.size(),audioList);
				int idx=0;
				for (AudioNodeVideoPlay audio : audioList) {
					// Only nodes flagged for video play are recorded: type 1 goes to the
					// single-instance list, type 2 to the instance list, and other types are
					// skipped.
					if (audio.getVideoPlayFlag()) {
						if (audio.getVideoPlayType() == 1) {
							audioPlayControl.addSingleInstanceItem(audio,idx);
						} else if (audio.getVideoPlayType() == 2) {
							audioPlayControl.addInstanceItem(audio,idx);
						}
					}
					idx++;
				}
				audioPlayControl.updateSingleInstanceItemVol();
				
				// each item: index, volume, sequence
				int size=audioPlayControl.getPlayListSingleInstanceItem().size();
				// 4 bytes for the count plus 9 per item; three items add 4+27=31 bytes.
				dataSize+= 4+size*(4+4+1);

				size=audioPlayControl.getPlayListInstanceItem().size();
				dataSize+= 4+size*(4+4+1);
				
				showAd1=false;
				showAd2=false;
			}

			// Writes the length prefix and then the fields, starting at the buffer's current
			// position, in the order importFrom reads them. Each flag precedes its optional block:
			// title, message, blink colours, path, explosion positions and panel list are written
			// only when their flag is set. The buffer returned may be a new one, so callers must
			// keep the returned reference.
			@Override
			public ByteBuffer exportTo(ByteBuffer outBuffer) {

				int posInit=outBuffer.position();
				int bufferSize=outBuffer.limit()-posInit;
				int targetSize=dataSize+4;
				// When fewer than dataSize+4 bytes remain, the bytes before the start position are
				// copied into a new heap buffer of exactly posInit+targetSize and writing
				// continues there; this reads outBuffer.array(), so the incoming buffer must be
				// array-backed. Example: position 10, limit 100, dataSize 200 gives 90 < 204, so a
				// 214-byte buffer is allocated. Otherwise the limit is cut to the end of this
				// record.
				if ( bufferSize<targetSize ){
					ByteBuffer aux=ByteBuffer.allocate(posInit+targetSize);
					aux.put(outBuffer.array(),0,posInit);
					outBuffer=aux;
					((Buffer)outBuffer).position(posInit);
				} else {
					((Buffer)outBuffer).limit(posInit+targetSize);
				}
				
				// Length prefix: importFrom compares it with the bytes left after it.
				outBuffer.putInt(dataSize);

				outBuffer.putFloat(tpf);
				outBuffer.putLong(frameNum);
				if ( levelVisible ){
					outBuffer.putShort((short)1);
				} else {
					outBuffer.putShort((short)0);
				}
				
				Vector3f pos=navGuidePos;
				outBuffer.putFloat(pos.getX());
				outBuffer.putFloat(pos.getY());
				outBuffer.putFloat(pos.getZ());
				
				pos=camPos;
				outBuffer.putFloat(pos.getX());
				outBuffer.putFloat(pos.getY());
				outBuffer.putFloat(pos.getZ());
				
				Quaternion rot=camRot;
				outBuffer.putFloat(rot.getX());
				outBuffer.putFloat(rot.getY());
				outBuffer.putFloat(rot.getZ());
				outBuffer.putFloat(rot.getW());

				outBuffer.putFloat(chaseCamRotation);
				outBuffer.putFloat(chaseCamVRotation);

				outBuffer.putInt(gridSize);
				for(int i=0;i< gridSize;i++){
					// The Short entries are unboxed to 1 or 0.
					outBuffer.putShort(capViewList.get(i));
					Vector3f pos1=capPosList.get(i);
					outBuffer.putFloat(pos1.getX());
					outBuffer.putFloat(pos1.getY());
					outBuffer.putFloat(pos1.getZ());
					Quaternion rot1=capRotList.get(i);
					outBuffer.putFloat(rot1.getX());
					outBuffer.putFloat(rot1.getY());
					outBuffer.putFloat(rot1.getZ());
					outBuffer.putFloat(rot1.getW());
					Vector3f pos2=capLinearVelList.get(i);
					outBuffer.putFloat(pos2.getX());
					outBuffer.putFloat(pos2.getY());
					outBuffer.putFloat(pos2.getZ());
					Vector3f pos3=capAngularVelList.get(i);
					outBuffer.putFloat(pos3.getX());
					outBuffer.putFloat(pos3.getY());
					outBuffer.putFloat(pos3.getZ());
				}
				if ( petVisible ){
					outBuffer.putShort((short)1);
				} else {
					outBuffer.putShort((short)0);
				}
				Vector3f pos1=petPos;
				outBuffer.putFloat(pos1.getX());
				outBuffer.putFloat(pos1.getY());
				outBuffer.putFloat(pos1.getZ());
				Quaternion rot1=petRot;
				outBuffer.putFloat(rot1.getX());
				outBuffer.putFloat(rot1.getY());
				outBuffer.putFloat(rot1.getZ());
				outBuffer.putFloat(rot1.getW());
				outBuffer.putFloat(petShift);
				
				outBuffer.putLong(hudElapsedTimeMilli);
				if ( timerVisible ){
					outBuffer.putShort(visible);
				} else {
					outBuffer.putShort(invisible);
				}
				if ( timerPaused ){
					outBuffer.putShort(visible);
				} else {
					outBuffer.putShort(invisible);
				}
				// Title index and alpha follow only when the title flag is 1.
				if ( titleVisible ){
					outBuffer.putShort(visible);
					outBuffer.putInt(activeTitleIdx);
					outBuffer.putFloat(titleAlpha);
				} else {
					outBuffer.putShort(invisible);
				}
				// Message block: alpha, size, position and index, then a blink flag and, only when
				// blinking, the two colour ints.
				if ( msgVisible ){
					outBuffer.putShort(visible);
					outBuffer.putFloat(msgAlpha);
					outBuffer.putFloat(msgSize);
					outBuffer.putFloat(msgPos.getX());
					outBuffer.putFloat(msgPos.getY());
					outBuffer.putFloat(msgPos.getZ());
					outBuffer.putInt(activeMsgIdx);
					if ( blinkMsgVisible ){
						outBuffer.putShort(visible);
					} else {
						outBuffer.putShort(invisible);
					}
					if ( blinkMsgVisible ){
						outBuffer.putInt(blinkMsgColor);
						outBuffer.putInt(blinkMsgBlurColor);
					}
				} else {
					outBuffer.putShort(invisible);
				}
				if ( pathVisible ){
					outBuffer.putShort(visible);
					if ( isMoveForward ){
						outBuffer.putShort(forward);
					} else {
						outBuffer.putShort(backward);
					}
					outBuffer.putInt(pathSegStartId);
					outBuffer.putInt(pathSegEndId);
					outBuffer.putFloat(pathSegInitPos.getX());
					outBuffer.putFloat(pathSegInitPos.getY());
					outBuffer.putFloat(pathSegInitPos.getZ());
					outBuffer.putFloat(pathSegEndPos.getX());
					outBuffer.putFloat(pathSegEndPos.getY());
					outBuffer.putFloat(pathSegEndPos.getZ());
					outBuffer.putFloat(pathArrowPos.getX());
					outBuffer.putFloat(pathArrowPos.getY());
					outBuffer.putFloat(pathArrowPos.getZ());
					outBuffer.putFloat(pathDist);
					outBuffer.putFloat(pathWalkingDistance);
					outBuffer.putFloat(pathMsgAlpha);
				} else {
					outBuffer.putShort(invisible);
				}
				// Emitter count, then per emitter a flag and, only when set, its position.
				outBuffer.putInt(explosionVisibilityList.length);
				for(int idx=0;idx<explosionVisibilityList.length;idx++){
					if ( explosionVisibilityList[idx] ){
						outBuffer.putShort(visible);
					} else {
						outBuffer.putShort(invisible);
					}
					if ( explosionVisibilityList[idx] ){
						pos1=explosionPosList[idx];
						outBuffer.putFloat(pos1.getX());
						outBuffer.putFloat(pos1.getY());
						outBuffer.putFloat(pos1.getZ());
					}
				}
				if (flagVisible){
					outBuffer.putShort(visible);
				} else {
					outBuffer.putShort(invisible);
				}
				
				// Only listSize entries are written, each as an int grid index and a float
				// distance, followed by the panel offset.
				if(listVisible){
					outBuffer.putShort(visible);
					outBuffer.putInt(activeListIdx);
					outBuffer.putInt(listSize);
					for(int idx=0;idx<listSize;idx++){
						Vector2f v=list.get(idx);
						outBuffer.putInt((int)v.getX());
						outBuffer.putFloat(v.getY());
					}
					outBuffer.putFloat(lisPosX);
				} else {
					outBuffer.putShort(invisible);
				}
				
				outBuffer.putInt(camW);
				outBuffer.putInt(camH);
				
				List<ValuesArray> playList;
				// Single-instance list first, then the instance list; each is a count followed by
				// index, volume and one sequence byte per item.
				playList=audioPlayControl.getPlayListSingleInstanceItem();
				outBuffer.putInt(playList.size());
				for (ValuesArray va:playList){
					outBuffer.putInt(va.getIdx());
					outBuffer.putFloat(va.getVolume());
					outBuffer.put(va.getSequence());
				}
				playList=audioPlayControl.getPlayListInstanceItem();
				outBuffer.putInt(playList.size());
				for (ValuesArray va:playList){
					outBuffer.putInt(va.getIdx());
					outBuffer.putFloat(va.getVolume());
					outBuffer.put(va.getSequence());
				}
				
				return outBuffer;
			}

			// Parses a record written by exportTo from the buffer's position. Returns false when
			// the prefix is missing, the length does not match the remaining bytes, the frame is
			// older than the last accepted one, or a count cannot fit in what remains. The early
			// returns after the count checks leave the fields read before them already
			// overwritten. It also sets the ad flags from message and list indices.
			@Override
			public boolean importFrom(ByteBuffer inBuffer) {

				boolean ret=true;
				
				// Fewer than 4 bytes cannot even hold the length prefix.
				if ( inBuffer.limit()-inBuffer.position()<4 ){
					
					// buffer invalido
					ret=false;
				
				} else {
					
					dataSize=inBuffer.getInt();
					// The record must fill the buffer exactly from here to its limit.
					if ( dataSize!=inBuffer.limit()-inBuffer.position() ){
						
						// buffer invalido
						ret=false;
					
					} else {
						
						tpf=inBuffer.getFloat();
						
						long frameNumAux=inBuffer.getLong();
						// A frame equal to the last number is accepted; only strictly smaller ones
						// are dropped. After resetFrameCount any frame from 0 up passes.
						if ( frameNumAux<frameNum ){
							
							// mensagem antiga
							ret=false;
						
						} else {

							frameNum=frameNumAux;
							
							short sh=inBuffer.getShort();
							// Values other than 1 or 0 leave levelVisible unchanged, while the
							// other flags below treat anything but 1 as false.
							if ( sh==1 ){
								levelVisible=true;
							} else if ( sh==0 ){
								levelVisible=false;
							}
							
							Vector3f pos=navGuidePos;
							pos.set(inBuffer.getFloat(),inBuffer.getFloat(),inBuffer.getFloat());
							
							pos=camPos;
							pos.set(inBuffer.getFloat(),inBuffer.getFloat(),inBuffer.getFloat());
							
							Quaternion rot=camRot;
							rot.set(inBuffer.getFloat(),inBuffer.getFloat(),inBuffer.getFloat(),inBuffer.getFloat());

							chaseCamRotation=inBuffer.getFloat();
							chaseCamVRotation=inBuffer.getFloat();
							
							int gridSizeAux=inBuffer.getInt();
							// Reject counts that could not fit at 54 bytes per cap before
							// allocating holders. Example: 540 bytes remaining allows at most 10
							// caps.
							if ( gridSizeAux<0 || gridSizeAux>inBuffer.remaining()/(2+12+16+12+12) ){
								// buffer invalido
								return false;
							}
							gridSize=gridSizeAux;
							if ( gridSize!=capPosList.size() ){
								capViewList.clear();
								capPosList.clear();
								capRotList.clear();
								capLinearVelList.clear();
								capAngularVelList.clear();
								for(int i=0;i< gridSize;i++){
									capViewList.add(visible);
									capPosList.add(new Vector3f());
									capRotList.add(new Quaternion());
									capLinearVelList.add(new Vector3f());
									capAngularVelList.add(new Vector3f());
								}
							}
							for(int i=0;i< gridSize;i++){
								if ( inBuffer.getShort()==1 ){
									capViewList.set(i, visible);
								} else {
									capViewList.set(i, invisible);
								}
								capPosList.get(i).set(inBuffer.getFloat(),inBuffer.getFloat(),inBuffer.getFloat());
								capRotList.get(i).set(inBuffer.getFloat(),inBuffer.getFloat(),inBuffer.getFloat(),inBuffer.getFloat());
								capLinearVelList.get(i).set(inBuffer.getFloat(),inBuffer.getFloat(),inBuffer.getFloat());
								capAngularVelList.get(i).set(inBuffer.getFloat(),inBuffer.getFloat(),inBuffer.getFloat());
							}
							if ( inBuffer.getShort()==1 ){
								petVisible=true;
							} else {
								petVisible=false;
							}
							petPos.set(inBuffer.getFloat(),inBuffer.getFloat(),inBuffer.getFloat());
							petRot.set(inBuffer.getFloat(),inBuffer.getFloat(),inBuffer.getFloat(),inBuffer.getFloat());
							petShift=inBuffer.getFloat();
							
							hudElapsedTimeMilli=inBuffer.getLong();
							if ( inBuffer.getShort()==1 ){
								timerVisible=true;
							} else {
								timerVisible=false;
							}
							if ( inBuffer.getShort()==1 ){
								timerPaused=true;
							} else {
								timerPaused=false;
							}
							if ( inBuffer.getShort()==1 ){
								titleVisible=true;
							} else {
								titleVisible=false;
							}
							if ( titleVisible ){
								activeTitleIdx=inBuffer.getInt();
								titleAlpha=inBuffer.getFloat();
							}
							
							if ( inBuffer.getShort()==1 ){
								msgVisible=true;
							} else {
								msgVisible=false;
							}
							if ( msgVisible ){
								msgAlpha=inBuffer.getFloat();
								msgSize=inBuffer.getFloat();
								msgPos.set(inBuffer.getFloat(),inBuffer.getFloat(),inBuffer.getFloat());
								activeMsgIdx=inBuffer.getInt();
								// Messages 46 and 47 turn ad 2 on and ad 1 off; other indices
								// leave both flags as they were.
								if ( activeMsgIdx==46 || activeMsgIdx==47 ){
									showAd1=false;
									showAd2=true;
								}
								if ( inBuffer.getShort()==1 ){
									blinkMsgVisible=true;
								} else {
									blinkMsgVisible=false;
								}
								if ( blinkMsgVisible ){
									blinkMsgColor=inBuffer.getInt();
									blinkMsgBlurColor=inBuffer.getInt();
								}
							}
							
							if ( inBuffer.getShort()==1 ){
								pathVisible=true;
							} else {
								pathVisible=false;
							}
							if ( pathVisible ){
								if ( inBuffer.getShort()==1 ){
									isMoveForward=true;
								} else {
									isMoveForward=false;
								}
								pathSegStartId=inBuffer.getInt();
								pathSegEndId=inBuffer.getInt();
								pathSegInitPos.setX(inBuffer.getFloat());
								pathSegInitPos.setY(inBuffer.getFloat());
								pathSegInitPos.setZ(inBuffer.getFloat());
								pathSegEndPos.setX(inBuffer.getFloat());
								pathSegEndPos.setY(inBuffer.getFloat());
								pathSegEndPos.setZ(inBuffer.getFloat());
								pathArrowPos.setX(inBuffer.getFloat());
								pathArrowPos.setY(inBuffer.getFloat());
								pathArrowPos.setZ(inBuffer.getFloat());
								pathDist=inBuffer.getFloat();
								pathWalkingDistance=inBuffer.getFloat();
								pathMsgAlpha=inBuffer.getFloat();
							}
							
							short v;
							int size=inBuffer.getInt();
							// Each emitter needs at least its 2-byte flag, so the count is capped
							// at remaining/2.
							if ( size<0 || size>inBuffer.remaining()/2 ){
								// buffer invalido
								return false;
							}
							if ( explosionVisibilityList.length!=size ){
								explosionVisibilityList=new boolean[size];
								explosionVisibilityWaitChange=new boolean[size];
								explosionPosList=new Vector3f[size];
								for(int idx=0;idx<explosionPosList.length;idx++){
									explosionPosList[idx]=new Vector3f();
								}
							}
							// A position is read only when the flag equals visible; a hidden
							// emitter keeps its old position.
							for(int idx=0;idx<size;idx++){
								v=inBuffer.getShort();
								if ( v==visible ){
									explosionVisibilityList[idx]=true;
								} else {
									explosionVisibilityList[idx]=false;
								}
								if ( explosionVisibilityList[idx] ){
									Vector3f pos1=explosionPosList[idx];
									pos1.set(inBuffer.getFloat(),inBuffer.getFloat(),inBuffer.getFloat());
								}
							}
							
							if ( inBuffer.getShort()==1 ){
								flagVisible=true;
							} else {
								flagVisible=false;
							}
							
							if ( inBuffer.getShort()==1 ){
								listVisible=true;
							} else {
								listVisible=false;
							}
							if ( listVisible ){
								activeListIdx=inBuffer.getInt();
								// Lists 21 and 22 turn ad 1 on and ad 2 off.
								if ( activeListIdx==21 || activeListIdx==22 ){
									showAd1=true;
									showAd2=false;
								}
								int listSizeAux=inBuffer.getInt();
								// Capped at 8 bytes per entry. list is regrown only when the
								// received size exceeds it, and only the first listSize entries
								// are refilled.
								if ( listSizeAux<0 || listSizeAux>inBuffer.remaining()/8 ){
									// buffer invalido
									return false;
								}
								listSize=listSizeAux;
								if ( list.size()<listSize ){
									list.clear();
									for(int idx=0;idx<listSize;idx++){
										list.add(new Vector2f());
									}
								}
								for(int idx=0;idx<listSize;idx++){
									list.get(idx).set(inBuffer.getInt(),inBuffer.getFloat());
								}
								lisPosX=inBuffer.getFloat();
							}
							
							camW=inBuffer.getInt();
							camH=inBuffer.getInt();
							
							// audio list control
							List<ValuesArray> playList;
							ValuesArray va;
							playList=audioPlayControl.getPlayListSingleInstanceItem();
							size=inBuffer.getInt();
							// The count is capped at 9 bytes per item. Existing ValuesArray
							// objects are reused by position and new ones appended when more items
							// arrive.
							if ( size<0 || size>inBuffer.remaining()/(4+4+1) ){
								// buffer invalido
								return false;
							}
							for(int idx=0;idx<size;idx++){
								if ( idx>playList.size()-1 ){
									va=new ValuesArray();
									playList.add(va);
								} else {
									va=playList.get(idx);
								}
								va.set(inBuffer.getInt(),inBuffer.getFloat(),inBuffer.get());
							}
							
							playList=audioPlayControl.getPlayListInstanceItem();
							size=inBuffer.getInt();
							if ( size<0 || size>inBuffer.remaining()/(4+4+1) ){
								// buffer invalido
								return false;
							}
							for(int idx=0;idx<size;idx++){
								if ( idx>playList.size()-1 ){
									va=new ValuesArray();
									playList.add(va);
								} else {
									va=playList.get(idx);
								}
								// setInstanceItemIdx is called with each position before that item
								// is filled.
								audioPlayControl.setInstanceItemIdx(idx);
								va.set(inBuffer.getInt(),inBuffer.getFloat(),inBuffer.get());
							}
						}
					}
					
				}
				return ret;
			}

			// Applies the stored state to the local level and returns the recorded tpf, so the
			// caller can advance by the same frame time. Most HUD parts change only when the
			// recorded state differs from the local one or from the last index shown, so calling
			// this every frame does not restart titles, messages, panels, paths or explosions.
			@Override
			public float takeSnapshot(float tpf, GameApp level) {

				BaseLevel baseLevel=level.getLevel();
				if ( baseLevel.isShow()!=levelVisible ){
					if ( levelVisible ){
						baseLevel.show();
					} else {
						baseLevel.hide();
					}
				}
				
				// These getters return the live vectors and quaternions; the stored value is
				// copied into them and then passed back through the setter so each handler sees
				// the update.
				Vector3f pos=baseLevel.getNavGuideHandler().getNavGuidePos();
				VectorHelper.copy(navGuidePos,pos);
				baseLevel.getNavGuideHandler().setNextGuidePos(pos);
				
				Camera cam=baseLevel.getCam();
				pos=cam.getLocation();
				VectorHelper.copy(camPos, pos);
				cam.setLocation(pos);
				Quaternion rotQ=cam.getRotation();
				QuaternionHelper.copy(camRot, rotQ);
				cam.setRotation(rotQ);
				
				baseLevel.getChaseCam().setTargetRotation(chaseCamRotation);
				baseLevel.getChaseCam().setTargetVRotation(chaseCamVRotation);
	
				LogicVO cfg=baseLevel.getLogicCfg();
				// Stops at the smaller of the recorded and local cap counts, so extra caps on
				// either side are ignored. Each cap's position and rotation go to both its spatial
				// and its physics body, and velocities are restored so physics continues from the
				// recorded motion.
				for(int i=0;i< gridSize && i<cfg.gridInitList.size();i++){
					CapHandler cap=cfg.gridInitList.get(i);
					if ( capViewList.get(i).equals(visible) ){
						cap.show();
					} else {
						cap.hide();
					}
					pos=cap.getCapNode().getLocalTranslation();
					VectorHelper.copy(capPosList.get(i),pos); 
					cap.getCapSpatial().setLocalTranslation(pos);
					cap.getCapPhysic().setPhysicsLocation(pos);
					rotQ=cap.getCapNode().getLocalRotation();
					QuaternionHelper.copy(capRotList.get(i), rotQ);
					cap.getCapSpatial().setLocalRotation(rotQ);
					cap.getCapPhysic().setPhysicsRotation(rotQ);
					cap.getCapPhysic().setLinearVelocity(capLinearVelList.get(i));
					cap.getCapPhysic().setAngularVelocity(capAngularVelList.get(i));
				}
				
				PetelequeiraHandler pet=baseLevel.getPetelequeira();
				// A hidden pet is only hidden; position, rotation and cinematic time are restored
				// only while it is visible.
				if ( petVisible ){
					pet.showForSnapshot();
					Spatial petSpatial=pet.getPetelequeira();
					pos=petSpatial.getLocalTranslation();
					VectorHelper.copy(petPos, pos);
					petSpatial.setLocalTranslation(pos);
					rotQ=petSpatial.getLocalRotation();
					QuaternionHelper.copy(petRot, rotQ);
					petSpatial.setLocalRotation(rotQ);
					CinematicPlayControl petCinematicControl=pet.getPetCinematicControl();
					petCinematicControl.setTime(petShift);
				} else {
					pet.hideForSnapshot();
				}

				HUDHandler hud=baseLevel.getHudHandler();
				hud.setElapsedTimeMilli(hudElapsedTimeMilli);
				if ( timerVisible ){
					hud.showTimerForSnapshot();
				} else {
					hud.hideTimerForSnapshot();
				}
				
				// A title is shown only when its index changes. An index of -1 hides it and resets
				// titleIdxPrev, so the same title can be shown again later. Alpha is applied every
				// frame.
				if ( titleVisible ){
					int titleIdx=activeTitleIdx;
					if ( titleIdx!=titleIdxPrev ){
						if ( titleIdx>-1 ){
							titleIdxPrev=titleIdx;
							hud.showTitleHUD(titleIdx);
						} else {
							hud.hideTitle();
						}
					}
					hud.setTitleAlpha(titleAlpha);
					if ( titleIdx==-1 ){
						titleIdxPrev=-1;
					}
				} else {
					titleIdxPrev=-1;
					hud.hideTitleToSnapshot();
				}
				if ( msgVisible ){
					int msgIdx=activeMsgIdx;
					int color1=blinkMsgColor;
					int color2=blinkMsgBlurColor;
					// msgIdxPrev keeps the received index, before the 46/47 mapping below, so an
					// unchanged message is not shown again each frame.
					if ( msgIdx!=msgIdxPrev ){
						if ( msgIdx>-1 ){
							hud.hideMsg();
							msgIdxPrev=msgIdx;
							// messages 46 and 47 are shown as 48 and 49
							if ( msgIdx==46 ){
								msgIdx=48;
							} else if ( msgIdx==47 ){
								msgIdx=49;
							} 
							if ( blinkMsgVisible ){
								blinkMsgColorObj.fromIntRGBA(color1);
								blinkMsgBlurColorObj.fromIntRGBA(color2);
								hud.showBlinkMsg(msgIdx, blinkMsgColorObj, blinkMsgBlurColorObj);
							} else {
								hud.showMsgHUD(msgIdx);
							}
							// Setting prevMsgSize here makes the ratio below 1 for a newly shown
							// message, so it keeps the size the HUD gave it.
							prevMsgSize=msgSize;
						}
					}
					hud.setMsgAlpha(msgAlpha);
					// rescale the message size and position to the current screen size
					if ( prevMsgSize==0 ) prevMsgSize=msgSize;
					hud.setMsgSize(hud.getMsgSize()*(msgSize/prevMsgSize));
					prevMsgSize=msgSize;
					pos=hud.computeMsgPos(hud.getMsg());
					float camWidth=cfg.level.getCam().getWidth();
					float camHeight=cfg.level.getCam().getHeight();
					((BaseLevel)cfg.level).getApp().getMultiplayerControl();
					// X comes from the local HUD layout; Y is scaled from the recorded screen
					// height to the local one. Example: y 300 recorded on a 600-pixel screen
					// becomes 600 on a 1200-pixel screen.
					msgPos.setX(pos.getX());
					msgPos.setY((msgPos.getY()/camH)*camHeight);
					pos=hud.getMsg().getLocalTranslation();
					VectorHelper.copy(msgPos, pos);
					hud.setMsgPos(pos);
					if ( msgIdx==-1 ){
						msgIdxPrev=-1;
					}
				} else {
					msgIdxPrev=-1;
					hud.hideMsgToSnapshot();
				}
				
				DirectionalGuides dirGuide=baseLevel.getDirectionalGuide();
				// The path is rebuilt or hidden only when its visibility changes; while it stays
				// visible only the arrow, distance and alpha below are updated.
				if ( pathVisible!=dirGuide.isPathShow() ){
					if ( pathVisible ){
						pathVO.setFowarDir(isMoveForward);
						pathVO.setEndPos(pathSegEndPos);
						pathVO.setNode(dirGuide.getPathNode());
						pathVO.setStartPos(pathSegInitPos);
						baseLevel.setCapPath(pathVO);
						buildMovePath(baseLevel.getDirectionalGuide().getPathNode(), baseLevel.getPathTrack().getPath());
						GetCapPathDistance.showPath(baseLevel);
					} else {
						GetCapPathDistance.hidePath(baseLevel);
					}
				}
				if ( pathVisible ){
					Spatial arrow=dirGuide.getArrowVertical();
					pos=arrow.getLocalTranslation();
					VectorHelper.copy(pathArrowPos, pos);
					// The arrow is turned toward the camera and never culled.
					arrow.lookAt(baseLevel.getCam().getLocation(), Vector3f.UNIT_Y);
					arrow.setCullHint(Spatial.CullHint.Never);					
					pathVO.setDistance(pathDist);
					pathVO.setWalkingDistance(pathWalkingDistance);
					GetCapPathDistance.showDist(baseLevel, pathWalkingDistance);
					hud.getMsg().setAlpha(pathMsgAlpha);
					hud.getMsgBlur().setAlpha(pathMsgAlpha);
				}
				
				ParticleEmitter peList[]=hud.getExplosionEffect();
				// The loop bound is the recorded emitter count, so the local HUD must have at
				// least as many emitters. An emitter fires once when the record says visible and
				// it has no particles left. The wait flag then blocks refiring until a frame
				// records it hidden. Example: visible, visible, hidden, visible fires on the first
				// and fourth frames.
				for(int idx=0;idx<explosionVisibilityList.length;idx++){
					if ( explosionVisibilityList[idx] &&
						 peList[idx].getNumVisibleParticles()==0  ){
						if ( !explosionVisibilityWaitChange[idx] ){
							pos=peList[idx].getLocalTranslation();
							VectorHelper.copy(explosionPosList[idx], pos);
							peList[idx].setLocalTranslation(pos);
							peList[idx].emitAllParticles();
							explosionVisibilityWaitChange[idx]=true;
						}
					} else {
						if ( !explosionVisibilityList[idx] ){
							explosionVisibilityWaitChange[idx]=false;
						}
					}
				}
				
				// The flag is toggled only when it differs from the HUD state.
				if ( flagVisible!=hud.isFlagShow() ){
					if ( flagVisible ){
						hud.showFlag();
					} else {
						hud.hideFlag();
					}
				}
				
				if ( listVisible ){
					int listIdx=activeListIdx;
					// initPanelList rebuilds the panels only when the list index changes; -1 hides
					// the classification.
					if ( listIdx!=listIdxPrev ){
						if ( listIdx>-1 ){
							listIdxPrev=listIdx;
							initPanelList(cfg);
						} else {
							hud.hideClassification();
						}
					}
					if ( listIdx==-1 ){
						listIdxPrev=-1;
					}
					
					int camWAux=cfg.level.getCam().getWidth();
					// Panels are centred on the local screen and the recorded offset is scaled by
					// the width ratio; a camW of 0 skips this to avoid dividing by zero. Example:
					// offset 100 recorded at width 800, shown at width 1600, gives 800+200=1000.
					if ( camW>0 ){
						for(int idx=0;idx<listSize;idx++){
							hud.setPanelClassicationPosX(idx, camWAux/2+lisPosX*(camWAux/(float)camW));
						}
					}
				} else {
					listIdxPrev=-1;
					hud.hideClassification();
				}
				
				List<AudioNodeVideoPlay> audioList=baseLevel.getAudioList();

				List<ValuesArray> playList;
				playList=audioPlayControl.getPlayListSingleInstanceItem();
				AudioNodeVideoPlay audio;
								
				// Single-instance items get enabled state and volume every frame and play only
				// when isPlay is true; instance items are touched only when they play, through
				// playInstance. Indices refer to positions in the local audio list.
				for (ValuesArray va:playList){
					audio=audioList.get(va.getIdx());
					audio.setPlayEnabled(baseLevel.isSoundEnabled());
					audio.setVolume(va.getVolume());
					if ( va.isPlay() ){
						audio.play();
					}
				}

				playList=audioPlayControl.getPlayListInstanceItem();
				for (ValuesArray va: playList){
					if ( va.isPlay() ){
						audio=audioList.get(va.getIdx());
						audio.setPlayEnabled(baseLevel.isSoundEnabled());
						audio.setVolume(va.getVolume());
						audio.playInstance();
					}
				}
				
				// Ad blocks follow the flags set by importFrom; on the capturing side getSnapshot
				// clears both, so both stay blocked.
				if ( showAd1 ){
					level.getLevel().unBlockAds1();
				} else {
					level.getLevel().blockAds1();
				}
				if ( showAd2 ){
					level.getLevel().unBlockAds2();
				} else {
					level.getLevel().blockAds2();
				}
				
				return this.tpf;
			}

			public int getDataSize() {
				return dataSize;
			}

			public float getTpf() {
				return tpf;
			}

			// Getters return the live field objects, which later captures or imports overwrite.
			public Vector3f getCamPos() {
				return camPos;
			}

			public boolean isLevelVisible() {
				return levelVisible;
			}

			public Vector3f getNavGuidePos() {
				return navGuidePos;
			}

			public Quaternion getComRot() {
				return camRot;
			}

			public float getChaseCamRotation() {
				return chaseCamRotation;
			}

			public float getChaseCamVRotation() {
				return chaseCamVRotation;
			}
			
			// Clears and nulls the stored state and disposes the audio control. The snapshot must
			// not be captured, exported, imported or applied after this, since those methods use
			// fields nulled here.
			@Override
			public void dispose() {
				camPos = null;
				navGuidePos=null;
				camRot = null;
				capPosList.clear();
				capPosList = null;
				capRotList.clear();
				capRotList = null;
				capLinearVelList.clear();
				capLinearVelList = null;
				capAngularVelList.clear();
				capAngularVelList = null;
				petPos = null;
				petRot = null;
				msgVisible = null;
				msgPos = null;
				capViewList.clear();
				capViewList=null;
				visible=null;
				invisible=null;
				forward=null;
				backward=null;
				blinkMsgColorObj=null;
				blinkMsgBlurColorObj=null;
				pathSegInitPos=null;
				pathSegEndPos=null;
				pathArrowPos=null;
				pathVO=null;
				explosion=null;
				explosionVisibilityList=null;
				explosionPosList=null;
				list=null;
				audioPlayControl.dispose();
				audioPlayControl=null;
				classificationListAux.clear();
				racingPositionListAux.clear();
				betterLaunchDistanceListAux.clear();
				classificationListAux=null;
				racingPositionListAux=null;
				betterLaunchDistanceListAux=null;
			}

			// Resets the counter so the next capture is frame 0 and importFrom accepts any frame
			// number from 0 up.
			@Override
			public void resetFrameCount() {
				frameNum=-1;
			}

			// Redraws the guide path as one line per track segment, from the recorded start
			// segment to the end segment, attached to pathNode after clearing it. Does nothing
			// while the path is hidden or the track has no segments. The start segment is looked
			// up by list position pathSegStartId, and the walk follows next or previous links
			// until a segment whose sequence equals pathSegEndId, so those links must reach that
			// segment.
			private void buildMovePath(Node pathNode, PathTrack path){

				if ( pathVisible ){
					pathNode.detachAllChildren();
					if ( path.getSegList().size()==0 ){
						return;
					}
					TrackSegmentVO seg=((ArrayList<TrackSegmentVO>) path.getSegList()).get(pathSegStartId);
					// Start and end in the same segment: one line straight from the start position
					// to the end position.
					if ( pathSegStartId==pathSegEndId ){
						pathNode.attachChild(seg.getLine());
						seg.updateLine(pathSegInitPos,pathSegEndPos);
					} else {
						float deltaH=Constants.GET_CAP_PATH_DIST_END_POINTS_HEIGHT;
						Vector3f prevPos=pathSegInitPos;
						Vector3f pos;
						// Each step draws the current segment's line from the previous point to
						// the neighbour's height point raised by deltaH, then moves on; the last
						// segment ends at the recorded end position. Example forward from 3 to 5:
						// segment 3 goes from the start to the raised height of 4, segment 4 to
						// the raised height of 5, segment 5 to the end position.
						if ( isMoveForward ){
							do {
								pathNode.attachChild(seg.getLine());
								// getPosAux gives a vector owned by the segment, so each point
								// stays valid after the walk moves on.
								pos=seg.getPosAux();
								VectorHelper.copy(seg.getNextSeg().getHeight(),pos);
								pos.setY(pos.getY()+deltaH);
								seg.updateLine(prevPos,pos);
								seg=seg.getNextSeg();
								prevPos=pos;
							} while ( seg.getSequence()!=pathSegEndId );
							pathNode.attachChild(seg.getLine());
							pos=pathSegEndPos;
							seg.updateLine(prevPos,pos);
						} else {
							do {
								pathNode.attachChild(seg.getLine());
								pos=seg.getPosAux();
								VectorHelper.copy(seg.getPrevSeg().getHeight(),pos);
								pos.setY(pos.getY()+deltaH);
								seg.updateLine(prevPos,pos);
								seg=seg.getPrevSeg();
								prevPos=pos;
							} while ( seg.getSequence()!=pathSegEndId );
							pathNode.attachChild(seg.getLine());
							pos=pathSegEndPos;
							seg.updateLine(prevPos,pos);
						}
					}
				}
			}
			
			// ---------------------------------------------
			// -------- classification panels --------------
			// ---------------------------------------------

			private void initPanelList(LogicVO cfg){

				// Rebuilds the level's ranking from the received (grid index, distance) pairs so
				// the local panels show the sender's order; skipped while list is still empty. All
				// three scratch lists start as copies of the level lists, ShowClassification is
				// fetched with them, and then the list for the active index is replaced by the
				// received order.
				if ( list.size()>0 ){

					classificationListAux.clear();
					racingPositionListAux.clear();
					betterLaunchDistanceListAux.clear();
					
					classificationListAux.addAll(cfg.classificationList);
					racingPositionListAux.addAll(cfg.racingPositionList);
					betterLaunchDistanceListAux.addAll(cfg.betterLaunchDistanceList);

					ShowClassification logic=ShowClassification.getInstance(cfg,classificationListAux,racingPositionListAux,betterLaunchDistanceListAux);
					if ( activeListIdx==21 ){
						classificationListAux.clear();
						// Each received cap gets its move distance and a 1-based rank from its
						// position, and the racing order is copied from the classification.
						// Example: a third entry (7, 30.0) sets cap 7's distance to 30 and its
						// classification to 3.
						for(int idx=0;idx<listSize;idx++){
							Vector2f v=list.get(idx);
							CapHandler cap=cfg.gridInitList.get((int) v.getX());
							cap.getCapMoveStateVO().setCapMoveDistance(v.getY());
							classificationListAux.add(cap);
							cap.setClassification(classificationListAux.size());
						}
						racingPositionListAux.clear();
						racingPositionListAux.addAll(classificationListAux);
						logic.initClassification();
					} else if ( activeListIdx==22 ){
						betterLaunchDistanceListAux.clear();
						// For list 22 only the distance record changes; ranks are left as they
						// were.
						for(int idx=0;idx<listSize;idx++){
							Vector2f v=list.get(idx);
							CapHandler cap=cfg.gridInitList.get((int) v.getX());
							cap.getCapMoveStateVO().setDistanceRecord(v.getY());
							betterLaunchDistanceListAux.add(cap);
						}
						logic.initBestLaunch();
					}
				}
			}
		};
	}
}
