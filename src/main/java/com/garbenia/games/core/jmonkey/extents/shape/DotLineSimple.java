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
 * There will always be an odd number of divisions to make sure the dot line contains
 * an even number of visible ((segment)markers). the dot line will contain lines
 * 
 * Simple line-dot doingle does not contain triangles that will give the line a width when drawn
 * It only contains simple vertices and index information
 * 
 */
public class DotLineSimple extends Mesh{

	/**dot line vertices**/
	private Vector3f[] vertices;
	
	/**dot line start and end vertices**/
	private Vector3f lineOri = new Vector3f(), lineEnd = new Vector3f();
	private Vector3f getLengthPosAux = new Vector3f();
	
	private Vector3f dashSeg1 = new Vector3f(), dashSeg2 = new Vector3f();
	
	/**number of segments**/
	private int numSeg;
	
	/**easing function**/
	private Ease easeDash;
	private float prevLength;
	
    public DotLineSimple() {

    }
	/**
	 * 
	 * @param numSeg number of segments
	 * @param from from position
	 * @param to to position
	 */
	public DotLineSimple(int numSeg, Vector3f from, Vector3f to) {
		if (numSeg < 1)
			this.numSeg = 1;
		else
			this.numSeg = numSeg;
		
		/**
		 * in this case, since it only uses segments, dot line contains an even number of visible markers
		 * the number of segments needs to be odd
		 */
		if (this.numSeg > 1 && this.numSeg % 2 == 0){
			// An odd segment count gives an even vertex count, e.g. 5 segments and 6 vertices, so
			// every vertex pairs into a line. A count of 1 stays 1 and gives one line.
			this.numSeg += 1;
		}
		
		// Each pair of indices is one line: segments 0-1, 2-3, ... are drawn and 1-2, 3-4, ... are
		// gaps. 5 segments show 3 dashes.
		this.setMode(Mode.Lines);
		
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
    protected void updateGeometry(Vector3f from, Vector3f to) {
    	VectorHelper.copy(from,lineOri);
    	VectorHelper.copy(to,lineEnd);
    	
    	VectorHelper.copy(to,dashSeg1);//use as auxiliar vector
    	dashSeg1 = dashSeg1.subtractLocal(from);
    	
    	vertices = new Vector3f[numSeg + 1];
    	
    	int i;
    	for (i = 0;i<vertices.length;i++){
    		vertices[i] = new Vector3f();
    	}
    	
    	if (dashSeg1.length() == 0){
    		//If the segment length is zero, all the vertices should be in the start
        	for (i = 0;i<vertices.length;i++){
	    		VectorHelper.copy(from,vertices[i]);
	    	}
    	} else {
    	
	    	// Per-segment step, e.g. a line of 10 along X with numSeg 5 gives (2,0,0).
	    	// updatePoints later reads its length as prevLength.
	    	dashSeg1.divideLocal(numSeg);
	    	
	    	VectorHelper.copy(from,vertices[0]);
	    	for (i = 1;i<vertices.length;i++){
	    		VectorHelper.copy(vertices[i - 1],vertices[i]);
	    		vertices[i] = vertices[i].addLocal(dashSeg1);
	    	}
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
        
        fb = new float[vertices.length * 2]; // allocate
        // Writes (0,0) and (1,1) per line. The step of 4 only fits because the vertex count is
        // even, e.g. 6 vertices give 12 floats in 3 passes.
        for (i = 0; i < fb.length; i += 4) {
        	fb[i] = 0;
        	fb[i + 1] = 0;
        	fb[i + 2] = 1;
        	fb[i + 3] = 1;
        }
        setBuffer(Type.TexCoord, 2, fb);
        
        fb = new float[vertices.length * 3]; // allocate
        for (i = 0; i < fb.length; i += 3) {
        	fb[i] = 0;
        	fb[i + 1] = 0;
        	fb[i + 2] = 1;
        }
        // Every normal is +Z, whatever the line direction.
        setBuffer(Type.Normal, 3, fb);

        // Indices are shorts, so the vertex count must stay at or below 32767.
        short[] sb = new short[vertices.length]; // allocate
        for (i = 0; i<sb.length;i++){
        	sb[i] = (short)i;
        }

        // Two components per index entry, matching Mode.Lines.
        setBuffer(Type.Index, 2, sb);

        updateBound();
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
     * @param easeInterpolation
     */
    public void addDashEaseFunction(final Ease easeInterpolation) {
    	easeDash = easeInterpolation;
    }
    
    /**
     * Update the position of this dot line.
     * 
     * @param from
     * @param to
     */
    public void updatePoints(Vector3f from, Vector3f to) {
    	
    	VectorHelper.copy(from,lineOri);
    	VectorHelper.copy(to,lineEnd);
    	
    	//prev segment length
    	prevLength = dashSeg1.length();

        //segments
    	dashSeg1 = VectorHelper.copy(to,dashSeg1);
    	dashSeg1.subtractLocal(from);
    	
    	int i;
    	
    	//if the length of the segment is zero, all the vertices should be in the start position
    	if (dashSeg1.length() == 0){
    		for (i = 0;i<vertices.length;i++){
	    		VectorHelper.copy(from,vertices[i]);
	    	}
    	} else {
    	
	    	dashSeg1.divideLocal(numSeg);
	    	// Both start equal. The ease function receives this mesh and may change them through
	    	// the getters, which return these same vectors.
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
	    	VectorHelper.copy(from,vertices[0]);
	    	for (i = 1;i<vertices.length;i++){
	    		VectorHelper.copy(vertices[i - 1],vertices[i]);
	    		
	    		// Odd steps add dashSeg1 and are the drawn lines; even steps add dashSeg2 and are
	    		// the gaps. With numSeg 5 the last point is from + 3 * dashSeg1 + 2 * dashSeg2.
	    		if (flag)
	    			vertices[i].addLocal(dashSeg1);
	    		else 
	    			vertices[i].addLocal(dashSeg2);
	    		
	    		//change the segment to be updated
	        	if (!flag)
	        		flag = true;
	        	else 
	        		flag = false;
	    	}
    	
    	}
    	
    	VertexBuffer posBuf = this.getBuffer(Type.Position);
        FloatBuffer fb = (FloatBuffer) posBuf.getData();
        ((Buffer) fb).rewind();
        // Overwrites the buffer built by updateGeometry in place, so the vertex count must match
        // it.
        for (i = 0; i < vertices.length; i++){
    	    fb.put(vertices[i].x)
    	    .put(vertices[i].y)
    	    .put(vertices[i].z);
        }
        
        posBuf.updateData(fb);
        updateBound();
    }
	
	/**
     * @return Vector3f of the first vertex of the line.
     */
    public Vector3f getEnd() {
        // vertices[0] is the point placed at from.
        return vertices[0];
    }

    /**
     * @return Vector3f of the last vertex of the line.
     */
    public Vector3f getStart() {
        return vertices[vertices.length - 1];
    }
    
    @Override
    public void write(JmeExporter ex) throws IOException {
        super.write(ex);
        OutputCapsule out = ex.getCapsule(this);
        // Stores vertices under the key startVertex, plus numSeg. read uses the same keys and
        // falls back to 1 segment.
        out.write(vertices, "startVertex", null);
        out.write(numSeg, "numSeg", 1);
    }

    @Override
    public void read(JmeImporter im) throws IOException {
        super.read(im);
        InputCapsule in = im.getCapsule(this);
        Savable[] saved = in.readSavableArray("startVertex", null);
        vertices = saved == null ? null : Arrays.copyOf(saved, saved.length, Vector3f[].class);
        numSeg = in.readInt("numSeg", 1);
    }
    
    private void easeDashFunction(float prevLength,Vector3f diff,Vector3f diff2){
    	if (easeDash != null)
    		easeDash.easeFunction(this,0);
    }

}
