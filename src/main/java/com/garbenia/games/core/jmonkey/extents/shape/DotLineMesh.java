package com.garbenia.games.core.jmonkey.extents.shape;

import com.garbenia.games.core.util.Ease;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.export.InputCapsule;
import com.jme3.export.JmeExporter;
import com.jme3.export.JmeImporter;
import com.jme3.export.OutputCapsule;
import com.jme3.export.Savable;
import com.jme3.math.Vector3f;
import com.jme3.scene.Mesh;
import com.jme3.scene.VertexBuffer;
import com.jme3.scene.VertexBuffer.Type;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * Dot line mesh makes use of segments to simulate the dot line for visualization.
 * There will always be an even number of divisions to make sure the dot line contains
 * and odd number of visible ((segment)markers). the dot line will contains triangles
 * to simulate a wide line
 * 
 */
public class DotLineMesh extends Mesh{

	/**dot line vertices**/
	private Vector3f[] vertices1;
	private Vector3f[] vertices2;
	
	/**dot line start and end vertices**/
	private Vector3f lineOri = new Vector3f(), lineEnd = new Vector3f();
	private Vector3f getLengthPosAux = new Vector3f();
	private Vector3f updateGeometryAuxDir = new Vector3f();
	
	private Vector3f dashSeg1 = new Vector3f(), dashSeg2 = new Vector3f();
	
	/**number of segments**/
	private int numSeg;
	
	/**easing function**/
	private Ease easeDash;
	private float prevLength;
	
	private float lineWidth;
	
    public DotLineMesh() {
    }
	/**
	 * 
	 * @param numSeg number of segments
	 * @param lineWidth line width
	 * @param from from position
	 * @param to to position
	 */
	public DotLineMesh(int numSeg, float lineWidth, Vector3f from, Vector3f to) {
		// Values below 1 become 1. With exactly 1 segment, updateGeometry builds no vertices or
		// buffers, because it needs at least 2 segments.
		if (numSeg < 1)
			this.numSeg = 1;
		else
			this.numSeg = numSeg;
		
		/**
		 * since dot line contains an odd number of visible markers
		 * the number of segments needs to be even
		 */
		if (this.numSeg > 1 && this.numSeg % 2 != 0){
			// Odd counts above 1 are raised by one, e.g. 5 becomes 6, so the segments pair up into
			// dash and gap.
			this.numSeg += 1;
		}
		
		this.lineWidth = lineWidth;
		this.setMode(Mode.Triangles);
		
		updateGeometry(from, to);
	}
	
	public Vector3f getLineOri() {
		return lineOri;
	}
	
	public Vector3f getLineEnd() {
		return lineEnd;
	}
	
    /**
     * Returns the length of this line.
     *
     * @return the length of this line.
     */
    public float getLength() {
    	VectorHelper.copy(lineEnd,getLengthPosAux);
        return getLengthPosAux.subtractLocal(lineOri).length();
    }
    
    /**
     * Update the position of this dot line.
     * 
     * @param from
     * @param to
     */
    private void updateGeometry(Vector3f from, Vector3f to) {
    	// Only 2 or more segments produce geometry. Each rail, vertices1 and vertices2, has numSeg
    	// + 1 points.
    	if (this.numSeg >= 2) {
	    	VectorHelper.copy(from,lineOri);
	    	VectorHelper.copy(to,lineEnd);
	    	
	    	VectorHelper.copy(lineEnd,dashSeg1);//use as auxiliar vector
	    	dashSeg1 = dashSeg1.subtractLocal(from);
	    	
	    	vertices1 = new Vector3f[numSeg + 1];
	    	vertices2 = new Vector3f[numSeg + 1];
	    	
	    	int i;
	    	for (i = 0;i<vertices1.length;i++){
	    		vertices1[i] = new Vector3f();
	    		vertices2[i] = new Vector3f();
	    	}
	    	
	    	if (dashSeg1.length() == 0){
	    		//If the segment length is zero, all the vertices should be in the start
	        	for (i = 0;i<vertices1.length;i++){
		    		VectorHelper.copy(from,vertices1[i]);
		    		VectorHelper.copy(from,vertices2[i]);
		    	}
	    	} else {
	    	
		    	// dashSeg1 now holds one segment, e.g. a line of 8 along X with numSeg 4 gives
		    	// (2,0,0). updatePoints later reads its length as prevLength.
		    	dashSeg1.divideLocal(numSeg);
		    	
		    	VectorHelper.copy(from,vertices1[0]);
		    	VectorHelper.copy(from,vertices2[0]);
		    	for (i = 1;i<vertices1.length;i++){
		    		VectorHelper.copy(vertices1[i - 1],vertices1[i]);
		    		VectorHelper.copy(vertices2[i - 1],vertices2[i]);
		    		vertices1[i] = vertices1[i].addLocal(dashSeg1);
		    		vertices2[i] = vertices2[i].addLocal(dashSeg1);
		    	}
		    	
		    	Vector3f dir = updateGeometryAuxDir;
		    	VectorHelper.copy(vertices1[vertices1.length - 1],dir);
		    	dir.subtractLocal(vertices1[0]).normalizeLocal();
		    	// Half-width offset perpendicular to the line in the plane normal to Y. A
		    	// direction (1,0,0) and width 2 give (0,0,1). A line parallel to Y gets a zero
		    	// offset and so no width.
		    	dir = dir.crossLocal(Vector3f.UNIT_Y).multLocal(this.lineWidth / 2);
		    	
		    	//vertices1 and vertices2 need to be displaced a little to give width to the line
	        	for (i = 0;i<vertices1.length;i++){
		    		// Every point is offset: vertices1 moves by -dir and vertices2 by +dir.
		    		vertices1[i].subtractLocal(dir);
		    		vertices2[i].addLocal(dir);
		    	}
	    	}
	    	
	    	// Each dash is one quad over an even-start segment (0-1, 2-3, ...), and the odd
	    	// segments are left as gaps. numSeg 4 gives 8 vertices in 2 quads. Corner order per
	    	// quad is: far end of rail 1, far end of rail 2, near end of rail 1, near end of rail
	    	// 2.
	    	Vector3f[] vertices = new Vector3f[(vertices1.length - 1) * 4 / 2];
	    	int idx1 = 0;
	    	for(int idx2 = 0; idx1 < vertices1.length - 1 && idx2 + 3 < vertices.length; idx2 += 4){
	    	    vertices[idx2]   = vertices1[idx1 + 1];
	    	    vertices[idx2 + 1] = vertices2[idx1 + 1];
	    	    vertices[idx2 + 2] = vertices1[idx1];
	    	    vertices[idx2 + 3] = vertices2[idx1];
	    	    idx1+=2;
	    	}
	    	
	        float[] fb = new float[vertices.length * 3]; // allocate
	        //store coordinates
	        int vIdx = 0;
	        for (i = 0; i < fb.length; i += 3){
	        	fb[i] = vertices[vIdx].x;
	        	fb[i + 1] = vertices[vIdx].y;
	        	fb[i + 2] = vertices[vIdx].z;
	            vIdx++;
	        }
	        setBuffer(Type.Position, 3, fb);
	        
	        // Four UV pairs per quad, in that corner order: the far end gets v 0 and the near end
	        // gets v 1.
	        fb = new float[((vertices1.length - 1) / 2) * 4 * 2]; // allocate
	        for (i = 0; i < fb.length; i += 8) {
	        	fb[i] = 0;
	        	fb[i + 1] = 0;
	        	fb[i + 2] = 1;
	        	fb[i + 3] = 0;
	        	fb[i + 4] = 0;
	        	fb[i + 5] = 1;
	        	fb[i + 6] = 1;
	        	fb[i + 7] = 1;
	        }
	        setBuffer(Type.TexCoord, 2, fb);
	
	        // Two triangles per quad, (2,0,1) and (1,3,2) relative to the quad's first vertex,
	        // which advances by 4. Indices are shorts, so the vertex count numSeg * 2 must stay at
	        // or below 32767.
	        short[] sb = new short[((vertices1.length - 1) / 2) * 6]; // allocate
	        int startIdx = 0;
	        for (i = 0; i<sb.length;i+=6){
	        	sb[i] = (short)(startIdx + 2);
		        sb[i + 1] = (short)startIdx;
		        sb[i + 2] = (short)(startIdx + 1);
		        sb[i + 3] = (short)(startIdx + 1);
		        sb[i + 4] = (short)(startIdx + 1 + 2);
		        sb[i + 5] = (short)(startIdx + 2);
		        startIdx += 2 + 2;
	        }
	
	        setBuffer(Type.Index, 3, sb);
	
	        updateBound();
    	}
    }
    
    /**
     * Get the dash segment of a line.
     * @return The vector that represet the dash segment of a line.
     */
    public Vector3f getDashSeg1() {
    	return dashSeg1;
    }
    
    /**
     * Get the second dash segment of a line.
     * @return The vector that represet the dash segment of a line.
     */
    public Vector3f getDashSeg2() {
    	return dashSeg2;
    }
    
    /**
     * Get the length of a line before being update.
     * (the length is obtained from the prev dash segment)
     * @return The length of a line before being update.
     */
    public float getPrevDashLength() {
    	return this.prevLength;
    }
    
    /**
     * Add an easing function to the dot line; it is called with this mesh
     * whenever the points are updated, so it can adjust the dash segments.
     * @param ease
     */
    public void addDashEaseFunction(final Ease ease) {
    	easeDash = ease;
    }
    
    /**
     * Update the position of this dot line.
     * 
     * @param from
     * @param to
     */
    public void updatePoints(Vector3f from, Vector3f to) {
    	if (this.numSeg < 2)
    		return;
    	
    	VectorHelper.copy(from,lineOri);
    	VectorHelper.copy(to,lineEnd);
    	
    	//prev segment length
    	prevLength = dashSeg1.length();

        //segments
    	dashSeg1 = VectorHelper.copy(to,dashSeg1);
    	dashSeg1.subtractLocal(from);
    	
    	//if the length of the segment is zero, all the vertices should be in the start position
    	if (dashSeg1.length() == 0){
    		for (int i = 0;i<vertices1.length;i++){
	    		VectorHelper.copy(from,vertices1[i]);
	    		VectorHelper.copy(from,vertices2[i]);
	    	}
    	} else {
    	
    	
	    	dashSeg1.divideLocal(numSeg);
	    	// Both start equal. The ease function receives this mesh and may change them through
	    	// getDashSeg1 and getDashSeg2, which return these same vectors.
	    	dashSeg2 = VectorHelper.copy(dashSeg1,dashSeg2);
	        //update the segments
	    	easeDashFunction(prevLength,dashSeg1,dashSeg2);
	    	
	    	/**
	    	 * This flag tells which dash segment is added next;
	    	 * consecutive segments alternate between dashSeg1 and dashSeg2,
	    	 * starting with dashSeg1.
	    	 */
	    	boolean flag = true;
	    	
	    	//Update vertices based on the easing function
	    	int i;
	    	VectorHelper.copy(from,vertices1[0]);
	    	VectorHelper.copy(from,vertices2[0]);
	    	for (i = 1;i<vertices1.length;i++){
	    		VectorHelper.copy(vertices1[i - 1],vertices1[i]);
	    		VectorHelper.copy(vertices2[i - 1],vertices2[i]);
	    		
	    		// Odd steps (1, 3, ...) add dashSeg1 and are the drawn dashes; even steps add
	    		// dashSeg2 and are the gaps. With numSeg 4 the last point is from + 2 * dashSeg1 +
	    		// 2 * dashSeg2, which equals to only while both are unchanged.
	    		if (flag){
	    			vertices1[i].addLocal(dashSeg1);
	    			vertices2[i].addLocal(dashSeg1);
	    		} else {
	    			vertices1[i].addLocal(dashSeg2);
	    			vertices2[i].addLocal(dashSeg2);
	    		}
	    		
	    		//change the segment to be updated
	        	if (!flag)
	        		flag = true;
	        	else 
	        		flag = false;
	    	}
	    	
	    	// The width direction comes from the eased first-to-last span, not from to - from.
	    	Vector3f dir = updateGeometryAuxDir;
        	VectorHelper.copy(vertices1[vertices1.length - 1],dir);
        	dir.subtractLocal(vertices1[0]).normalizeLocal();
        	dir = dir.crossLocal(Vector3f.UNIT_Y).multLocal(this.lineWidth / 2);
        	
        	//vertices1 and vertices2 need to be displaced a little to give width to the line
        	for (i = 0;i<vertices1.length;i++){
        		vertices1[i].subtractLocal(dir);
        		vertices2[i].addLocal(dir);
        	}
    	
    	}
    	
    	
    	VertexBuffer posBuf = this.getBuffer(Type.Position);
        FloatBuffer fb = (FloatBuffer) posBuf.getData();
        ((Buffer) fb).rewind();
    	// Writes the same four-corner layout as updateGeometry into the existing buffer, so the
    	// index and texture buffers stay valid. The vertex count must not change between calls.
    	for(int idx1 = 0; idx1 < vertices1.length - 1 && fb.position() < fb.capacity() - 1; idx1+=2){
    	    Vector3f v = vertices1[idx1 + 1];
    	    fb.put(v.x).put(v.y).put(v.z);
    	    v = vertices2[idx1 + 1];
    	    fb.put(v.x).put(v.y).put(v.z);
    	    v = vertices1[idx1];
    	    fb.put(v.x).put(v.y).put(v.z);
    	    v = vertices2[idx1];
    	    fb.put(v.x).put(v.y).put(v.z);
    	}
        
        posBuf.updateData(fb);
        updateBound();
    }
	
	/**
     * @return Vector3f of the first vertex of the line.
     */
    public Vector3f getEnd() {
        // vertices1[0] is the point placed at from, offset by -dir.
        return vertices1[0];
    }

    /**
     * @return Vector3f of the last vertex of the line.
     */
    public Vector3f getStart() {
        // Last vertex of rail 1, which carries the -dir width offset.
        return vertices1[vertices1.length - 1];
    }
    
	@Override
    public void write(JmeExporter ex) throws IOException {
        super.write(ex);
        OutputCapsule out = ex.getCapsule(this);
        // Stores vertices1 under the key startVertex, vertices2 under endVertex, plus numSeg and
        // lineWidth. read uses the same keys and falls back to 1 segment.
        out.write(vertices1, "startVertex", null);
        out.write(numSeg, "numSeg", 1);
        out.write(vertices2, "endVertex", null);
        out.write(lineWidth, "lineWidth", 0f);
    }

    @Override
    public void read(JmeImporter im) throws IOException {
        super.read(im);
        InputCapsule in = im.getCapsule(this);
        this.vertices1 = toVectorArray(in.readSavableArray("startVertex", null));
        numSeg = in.readInt("numSeg", 1);
        this.vertices2 = toVectorArray(in.readSavableArray("endVertex", null));
        lineWidth = in.readFloat("lineWidth", 0f);
    }
    
    private static Vector3f[] toVectorArray(Savable[] sav) {
        return sav == null ? null : Arrays.copyOf(sav, sav.length, Vector3f[].class);
    }
    
    private void easeDashFunction(float prevLength,Vector3f diff,Vector3f diff2){
    	if (easeDash != null)
    		easeDash.easeFunction(this,0);
    }

}
