/*
 * Builds and updates a drag guide that starts at a 3D origin. A dashed cursor line runs from the
 * origin to the scene point under the pointer, while a never-drawn red line holds the selected
 * end. Each frame one of the four-argument updatePoints overloads turns pointer motion into state
 * that callers poll through getters: a shift direction, step size and speed from how far the drag
 * grows or shrinks, and an angular shift that tilts the end's elevation. show and hide switch
 * visibility and clear the step accumulator. resetPoints re-anchors both lines at a new origin.
 */
package com.garbenia.games.core.petelequeira.vectorUtils;

import com.garbenia.games.core.jmonkey.extents.shape.DotLineMesh;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.Ease;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Line;

public class SelectVetor{
    private final AssetManager assetManager;
    private Material mat;
    private Vector2f cursorOri;
    private Vector2f newCursorPos;
    private Vector3f vetorOri;    
    private Vector3f vetorEnd;    
    private final Node parentNode;
    private final Line lineSelectionShape;
    private final Geometry lineSelectionGeo;
    private final ColorRGBA color;
    private Vector3f dir;
    private GameApp app;
    private final DotLineMesh lineCursorSelectionShape;
    private final Geometry lineCursorSelectionGeo;
    private boolean enable;
    /**
     * Values for cursorShiftDirection: NA while the cursor line is in its show band, FORWARD when
     * the drag length shrinks by a step, BACKWARD when it grows, NONE when the change stays below
     * a step.
     */
    public static float SHIFT_DIRECTION_NA=99;
    public static float SHIFT_DIRECTION_FORWARD=1;
    public static float SHIFT_DIRECTION_BACKWARD=-1;
    public static float SHIFT_DIRECTION_NONE=0;    
    /**
     * Length change that triggers one step in the screen-space overload; the world-space overload
     * divides it by 50.
     */
    private float PASSO_LINEAR=0.5f;
    /**
     * Divisor for speedAng, so an angular shift of 0.05 rad gives 5.
     */
    private float PASS0_ANGULAR=0.01f;
    private float SHOW_LIMIT=40f;
    private float TILT_LIMIT=400f;
    /**
     * Accumulated change released by the last step, or 0 when no step fired.
     */
    private float cursorShift;
    private float cursorShiftDirection;
    private float speedAng;
    private float newLeng;
    private float cursorShiftSpeed;
    private Float angShift;
    private Vector3f lastVetorEnd;
    private Vector3f terrainNormalDir;
    
    public SelectVetor(Node parentNode,GameApp app,AssetManager assetManager,Vector2f cursorOri,Vector3f ori){
        this.parentNode=parentNode;
        this.app=app;
        this.assetManager=assetManager;
        this.cursorOri=cursorOri;
        this.newCursorPos=this.cursorOri;
        
        this.vetorOri=ori;
        this.vetorEnd=vetorOri;
        
        // Its length decides whether the guide is shown and whether pointer motion becomes shifts.
        lineCursorSelectionShape=new DotLineMesh(25, 0.5f, vetorOri, vetorOri);
        lineCursorSelectionShape.setDynamic();
        // Once the previous dash is shorter than the first segment, the two segments are resized
        // but keep their total. A total of 1 gives 0.2 and 0.8; a total of 0.3 gives 0.12 and
        // 0.18.
        lineCursorSelectionShape.addDashEaseFunction(new Ease<DotLineMesh>(){

            @Override
            public void easeFunction(DotLineMesh ref, float tpf) {
                float prevLeng=ref.getPrevDashLength();
                // A previous dash under 0.1 is left as it is.
                if(prevLeng<0.1f){
                    return;
                }
                Vector3f seg1=ref.getDashSeg1();
                Vector3f seg2=ref.getDashSeg2();
                if(prevLeng<seg1.length()){
                    float l=seg1.length()+seg2.length();
                    if(0.5f<l){//se a linha for grande diminui o tamanho do primeiro traço para 0.2f
                        seg1.normalizeLocal().multLocal(0.2f);
                        seg2.normalizeLocal().multLocal(l-0.2f);
                    }else{
                        seg1.normalizeLocal().multLocal(0.4f*l);
                        seg2.normalizeLocal().multLocal(0.6f*l);
                    }                    
                }
            }

            @Override
            public void onFinishEaseFunction(DotLineMesh ref, float tpf) {
            }

            
        });
        this.lineCursorSelectionGeo=new Geometry("Line Cursor Selection", lineCursorSelectionShape);

        
        // Its geometry is culled below and nothing here uncull it, so this line only carries the
        // end point.
        lineSelectionShape=new Line(ori, this.vetorEnd);
        lineSelectionShape.setStreamed();
        lineSelectionGeo=new Geometry("Line Selection", this.lineSelectionShape);
        
        mat = new Material(assetManager,"Common/MatDefs/Misc/Unshaded.j3md");
        mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);

        // Copy of the shared line colour, so the alpha change below leaves the constant untouched.
        color = new ColorRGBA(Constants.FX_COLOR_LINES);
        mat.setColor("Color", color);
        RenderState ars = mat.getAdditionalRenderState();
        ars.setFaceCullMode(RenderState.FaceCullMode.Off);

        this.lineCursorSelectionGeo.setMaterial(mat);
        this.lineCursorSelectionGeo.setQueueBucket(RenderQueue.Bucket.Translucent);
        
        color.set(color.getRed(), color.getGreen(), color.getBlue(), Constants.FX_DIRECIONAL_GUIDE_LINES_MAX_ALPHA);
        
        // Second material for the selection line; the first stays on the cursor line.
        mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat.setColor("Color", ColorRGBA.Red);       
        this.lineSelectionGeo.setCullHint(Spatial.CullHint.Always);
        this.lineSelectionGeo.setMaterial(mat);
        
        parentNode.attachChild(this.lineCursorSelectionGeo);
        parentNode.attachChild(this.lineSelectionGeo);      
    }
    
    public float getPASSO_LINEAR() {
        return PASSO_LINEAR;
    }

    /**
     * Collapses both lines onto the new origin and makes the start equal the end, in both screen
     * and world space, so the next update measures motion from here.
     */
    public void resetPoints(Vector2f cursorOri,Vector3f cursor3DPos) {
        this.lineCursorSelectionShape.updatePoints(cursor3DPos, cursor3DPos);
        this.lineSelectionShape.updatePoints(cursor3DPos, cursor3DPos);
        
        this.cursorOri=cursorOri;
        this.newCursorPos=this.cursorOri;
        
        this.vetorOri=cursor3DPos;
        this.vetorEnd=vetorOri;
        this.shiftV=0f;
        this.rot=0f;
    }

    /**
     * Shows only the cursor line; the selection line stays culled. Clearing incReg drops any
     * partial step.
     */
    public void show(){
        this.enable=true;
        this.incReg=0f;
        this.lineCursorSelectionGeo.setCullHint(Spatial.CullHint.Never);
    }
    
    public void hide(){
        this.enable=false;
        this.incReg=0f;
        this.lineCursorSelectionGeo.setCullHint(Spatial.CullHint.Always);
        this.lineSelectionGeo.setCullHint(Spatial.CullHint.Always);
    }
    
    /**
     * Scratch vectors reused by the overloads below. vetorEnd can end up pointing at
     * updatePointsVetorEnd2Aux, so it changes with the next tilt.
     */
    private Vector3f updatePointsVetorEndAux=new Vector3f();
    private Vector3f updatePointsVetorEnd2Aux=new Vector3f();
    private Float shiftV=0f;
    float rot=0f;
    float incReg = 0f;
    /**
     * Set to 1 when the band is entered with the cursor left of its origin, 2 otherwise. Beyond
     * the band, a 2 flips the sign of the angle.
     */
    float hemisferioDeSelecao=0f;
    /**
     * Moves the end to a copy of the point and keeps the previous end object in lastVetorEnd.
     */
    public void updatePoints(Vector3f cursor3DPos){
        this.lastVetorEnd=this.vetorEnd;
        this.vetorEnd=cursor3DPos.clone();       
        this.lineSelectionShape.updatePoints(vetorOri, vetorEnd);
    }

    /**
     * Tilts the current end, not cursor3DPos, by shiftV radians of elevation around the origin,
     * keeping its length and horizontal heading.
     */
    public void updatePoints(Vector3f cursor3DPos, Float shiftV){
        // Copy first, because vetorEnd may be updatePointsVetorEnd2Aux itself, which is
        // overwritten below.
        updatePointsVetorEndAux=VectorHelper.copy(this.vetorEnd, updatePointsVetorEndAux);
        Vector3f dist=updatePointsVetorEndAux.subtractLocal(this.vetorOri);
        //decompoe a reta em angulo vertical e direcao horizontal, e inclina o angulo vertical por shiftV
        Float angV=FastMath.asin(dist.getY()/dist.length());
        Float distXZ=FastMath.abs(dist.length()*FastMath.cos(angV));
        // The heading is kept as angles to the X and Z axes, and cos(acos(x)) gives x back, so
        // signs survive. For (3,4,0): angV = asin(0.8) ≈ 0.927, distXZ = 3, angHx = 0, angHz =
        // π/2.
        Float angHx=FastMath.acos(dist.getX()/distXZ);
        Float angHz=FastMath.acos(dist.getZ()/distXZ);
        angV=angV+shiftV;
        distXZ=FastMath.abs(dist.length()*FastMath.cos(angV));
        // With shiftV 0.1 the example gives angV ≈ 1.027, y ≈ 4.28, x ≈ 2.58 and z = 0, still
        // length 5.
        dist.setY(dist.length()*FastMath.sin(angV));
        dist.setX(distXZ*FastMath.cos(angHx));
        dist.setZ(distXZ*FastMath.cos(angHz));
        updatePointsVetorEnd2Aux=VectorHelper.copy(dist, updatePointsVetorEnd2Aux);
        // The end now lives in the reused scratch vector.
        this.vetorEnd=updatePointsVetorEnd2Aux.addLocal(this.vetorOri);
        this.lineSelectionShape.updatePoints(vetorOri, vetorEnd);
    }
    
    private Vector3f updatePointsEnv3DPosAux=new Vector3f();
    private Vector2f updatePointsCursorPosBefore2DPosAux=new Vector2f();
    private Vector2f updatePointsCursor2DPosAux=new Vector2f();
    private Vector2f updatePointsDiffCursorPos2DPosAux=new Vector2f();
    private Vector2f updatePointsDir12DPosAux=new Vector2f();
    private Vector2f updatePointsDir22DPosAux=new Vector2f();
    private Vector3f updatePointsCamDirAux=new Vector3f();
    private Vector3f updatePointsDiffEnv3DPosAux=new Vector3f();
    /**
     * Screen-space drag handler. It measures the pointer's distance from cursorOri on screen and
     * how far it has turned around cursorOri since the last call. Inside the band it places the
     * end; once the cursor line reaches LINE_CURSOR_LIMIT, it turns those changes into steps and a
     * tilt. A null env3DPos leaves every field as it was.
     */
    public void updatePoints(Vector2f cursor2DPos, Vector3f cursor3DPos,Vector3f env3DPos,boolean tiltBlock) {
        if(env3DPos!=null){
            this.lineCursorSelectionShape.updatePoints(vetorOri, env3DPos);
            
            updatePointsEnv3DPosAux=VectorHelper.copy(env3DPos, updatePointsEnv3DPosAux);
            Vector3f dist=updatePointsEnv3DPosAux.subtractLocal(this.vetorOri);
            // v becomes the point five units from the origin toward env3DPos; dist and v are the
            // same scratch vector.
            dist=dist.normalizeLocal().multLocal(5);
            
            lineSelectionShape.setLineWidth(20f);
        
            Vector3f v=dist.addLocal(vetorOri);
            // Previous pointer position, copied before newCursorPos is overwritten.
            Vector2f cursorPosBefore=VectorHelper.copy(this.newCursorPos,updatePointsCursorPosBefore2DPosAux);
            this.newCursorPos=VectorHelper.copy(cursor2DPos,updatePointsCursor2DPosAux);            
            
            updatePointsDiffCursorPos2DPosAux=VectorHelper.copy(cursorPosBefore, updatePointsDiffCursorPos2DPosAux);
            Vector2f diffCursorPos=updatePointsDiffCursorPos2DPosAux.subtractLocal(this.cursorOri);
            updatePointsDir12DPosAux=VectorHelper.copy(diffCursorPos, updatePointsDir12DPosAux);
            // jME's Vector2f.angleBetween returns an unwrapped difference of atan2 angles.
            // Subtracting two results taken against the same reference therefore gives the sweep
            // around cursorOri.
            Float ang1=updatePointsDir12DPosAux.normalizeLocal().angleBetween(Vector2f.UNIT_XY);

            updatePointsDiffCursorPos2DPosAux=VectorHelper.copy(this.newCursorPos, updatePointsDiffCursorPos2DPosAux);
            diffCursorPos=updatePointsDiffCursorPos2DPosAux.subtractLocal(this.cursorOri);
            updatePointsDir22DPosAux=VectorHelper.copy(diffCursorPos, updatePointsDir22DPosAux);
            Float ang2=updatePointsDir22DPosAux.normalizeLocal().angleBetween(Vector2f.UNIT_XY);
            Float ang=ang2-ang1;
            // Wraps the sweep into [-π, π]: a raw -5.93 rad across the seam becomes +0.35.
            if(ang>FastMath.PI){
                ang=ang-FastMath.TWO_PI;
            }else if(ang<-FastMath.PI){
                ang=ang+FastMath.TWO_PI;
            }
            if(tiltBlock){
                ang=0f;
            }
            
            // befLeng is the screen distance from the previous call and newLeng the current one.
            Float befLeng=newLeng;
            
            newLeng=diffCursorPos.length();
            
            this.app.getCamera().getDirection(updatePointsCamDirAux);
            Float camyd=updatePointsCamDirAux.normalizeLocal().angleBetween(Vector3f.UNIT_Y);
            Float v3yd=updatePointsCamDirAux.normalizeLocal().angleBetween(Vector3f.UNIT_Y);
            
            // Inside the limit, a cursor line between 10% and 100% of LINE_CURSOR_LIMIT shows the
            // guide. A shorter one hides it and returns before angShift and speedAng are updated.
            if(lineCursorSelectionShape.getLength()<Constants.LINE_CURSOR_LIMIT){
                if(lineCursorSelectionShape.getLength()>(Constants.LINE_CURSOR_LIMIT*0.1f)){
                    this.show();
                    cursorShiftDirection=SHIFT_DIRECTION_NA;//Bloqueado
                    incReg=0f;
                    this.updatePoints(v);
                    if((newCursorPos.getX()-cursorOri.getX())>=0f){
                        hemisferioDeSelecao=2f;
                    }else{
                        hemisferioDeSelecao=1f;
                    }
                }else{
                    this.hide();
                    return;
                }
            }else{
                if(hemisferioDeSelecao==2f){
                    ang=-ang;
                }
                // Positive when the pointer moves away from cursorOri on screen.
                float inc_orientaFrontal=(newLeng-befLeng);
                float inc_orientaxtrave=0;
                Float inc=inc_orientaFrontal+inc_orientaxtrave;
                Float speed=0f;
                this.incReg=this.incReg+inc;
                // incReg accumulates until it reaches one PASSO_LINEAR step. For example, 0.2, 0.2
                // and 0.3 give 0.7, which yields BACKWARD, cursorShift 0.7 and speed ceil(0.7/0.5)
                // = 2, then a reset. Smaller totals report NONE and keep accumulating.
                if(FastMath.abs(this.incReg)>=this.PASSO_LINEAR){
                    if(this.incReg>0){
                        this.cursorShiftDirection=SHIFT_DIRECTION_BACKWARD;
                    }else if(this.incReg<0){
                        this.cursorShiftDirection=SHIFT_DIRECTION_FORWARD;
                    }
                    inc=this.incReg;
                    speed=FastMath.ceil(FastMath.abs(this.incReg/this.PASSO_LINEAR));
                    this.incReg=0f;
                }else{
                    this.cursorShiftDirection=SHIFT_DIRECTION_NONE;
                    inc=0f;
                    speed=0f;
                }
                this.cursorShift=inc;
                this.cursorShiftSpeed=speed;
                // Tilts the current end by the sweep. v is not applied here, so the end keeps the
                // length it was given in the band.
                this.updatePoints(v,ang);
            }            
            this.angShift=ang;
            this.speedAng=ang/this.PASS0_ANGULAR;
        }
    }
    
    public float getLength() {
        if(lineCursorSelectionShape!=null){
            return lineCursorSelectionShape.getLength();
        }
        return 0f;
    }

    /**
     * Only sets the direction to BACKWARD; cursorShift, cursorShiftSpeed and incReg are left
     * unchanged.
     */
    public void shiftBackward(float speed) {        
        float speed1=FastMath.ceil(FastMath.abs(this.incReg/this.PASSO_LINEAR));
        cursorShiftDirection=SHIFT_DIRECTION_BACKWARD;
    }

    /**
     * World-space variant. The drag length is the 3D distance from the origin to env3DPos, the
     * show band starts at 35% of LINE_CURSOR_LIMIT, and a step is PASSO_LINEAR/50 = 0.01. The end
     * is always moved to v, with no tilt.
     */
    public void updatePoints(Vector3f env3DPos, Vector2f cursor2DPos, Vector3f cursor3DPos,boolean tiltBlock) {
        if(env3DPos!=null){
            this.lineCursorSelectionShape.updatePoints(vetorOri, env3DPos);
            
            updatePointsEnv3DPosAux=VectorHelper.copy(env3DPos, updatePointsEnv3DPosAux);
            Vector3f dist=updatePointsEnv3DPosAux.subtractLocal(this.vetorOri);
            dist=dist.normalizeLocal().multLocal(5);
            
            lineSelectionShape.setLineWidth(20f);
        
            Vector3f v=dist.addLocal(vetorOri);
            
            VectorHelper.copy(this.newCursorPos,updatePointsCursorPosBefore2DPosAux);
            this.newCursorPos=VectorHelper.copy(cursor2DPos,updatePointsCursor2DPosAux);     
            
            this.updatePointsDiffEnv3DPosAux=VectorHelper.copy(env3DPos, this.updatePointsDiffEnv3DPosAux);
            Vector3f diffEnv3DPos=this.updatePointsDiffEnv3DPosAux.subtractLocal(this.vetorOri);            
            Float befLeng=newLeng;
            
            newLeng=diffEnv3DPos.length();
            float adjustFactor=50;
            if(lineCursorSelectionShape.getLength()<Constants.LINE_CURSOR_LIMIT){
                if(lineCursorSelectionShape.getLength()>(Constants.LINE_CURSOR_LIMIT*0.35f)){
                    this.show();
                    cursorShiftDirection=SHIFT_DIRECTION_NA;//Bloqueado
                    incReg=0f;                    
                }else{
                    this.hide();
                    return;
                }
            }else{
                float inc_orientaFrontal=(newLeng-befLeng);
                float inc_orientaxtrave=0;
                Float inc=inc_orientaFrontal+inc_orientaxtrave;
                Float speed=0f;
                this.incReg=this.incReg+inc;
                // For example, incReg 0.025 passes the 0.01 threshold with speed ceil(2.5) = 3.
                if(FastMath.abs(this.incReg)>=this.PASSO_LINEAR/adjustFactor){
                    if(this.incReg>0){
                        this.cursorShiftDirection=SHIFT_DIRECTION_BACKWARD;
                    }else if(this.incReg<0){
                        this.cursorShiftDirection=SHIFT_DIRECTION_FORWARD;
                    }
                    inc=this.incReg;
                    speed=FastMath.ceil(FastMath.abs(this.incReg/(this.PASSO_LINEAR/adjustFactor)));
                    this.incReg=0f;
                }else{
                    this.cursorShiftDirection=SHIFT_DIRECTION_NONE;
                    inc=0f;
                    speed=0f;
                }
                this.cursorShift=inc;
                this.cursorShiftSpeed=speed;
            }            
            // Runs after both branches, so the end follows the pointer direction even while shifts
            // are reported.
            this.updatePoints(v);            
            this.angShift=0f;
            this.speedAng=0f;
        }
    }

    /**
     * Distance measured by the last update: screen-space in one overload, world-space in the
     * other.
     */
    public Float getLastLeng() {
        return newLeng;
    }

    public Boolean isEnable() {
        return this.enable;
    }

    public Vector3f getOri() {
        return this.vetorOri;
    }

    public Vector3f getEnd() {
        return this.vetorEnd;
    }

    public float getCursorShift() {
        return this.cursorShift;
    }
    
    public float getCursorShiftDirection() {
        return this.cursorShiftDirection;
    }
    
    public float getCursorShiftSpeed() {
        return this.cursorShiftSpeed;
    }

    public Float getAngShift() {
        return this.angShift;
    }

    public float getSpeedAng() {
        return this.speedAng;
    }

    /**
     * End held before the latest updatePoints(Vector3f) call; the tilt overload does not set it.
     */
    public Vector3f getLastVetorEnd() {
        
        return this.lastVetorEnd;
    }

    private Vector3f getSelDirDirAux=new Vector3f();
    /**
     * Unit vector from the end back to the origin, in a scratch vector that the next call
     * overwrites. jME leaves a zero vector zero on normalizeLocal, so coinciding points fail the
     * length check and give null, as does a null point.
     */
    public Vector3f getSelDir() {        
        if((this.vetorOri!=null) && (this.vetorEnd!=null)){
            Vector3f ret=VectorHelper.copy(this.vetorOri, getSelDirDirAux);
            Vector3f vector3f = ret.subtractLocal(this.vetorEnd).normalizeLocal();
            if (vector3f.length() > 0) {
                return vector3f;
            }
        }
        return null;
    }

    public Quaternion getRotation() {
        return this.lineSelectionGeo.getLocalRotation();
    }

    public void setTerrainNormalDir(Vector3f n) {
        this.terrainNormalDir=n;
    }

    public Vector3f getTerrainNormalDir() {
        return this.terrainNormalDir;
    }
}
