package com.garbenia.games.core.jmonkey.extents.shape;

import com.garbenia.games.core.util.VectorHelper;
import com.jme3.export.JmeExporter;
import com.jme3.export.JmeImporter;
import com.jme3.math.Vector3f;
import com.jme3.scene.Mesh;
import com.jme3.scene.VertexBuffer;
import com.jme3.scene.VertexBuffer.Type;
import com.jme3.scene.shape.Line;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * This class wraps a line class, the class transform the line to a mesh, the line
 * might be treated as a normal line if it is inside this wrapper/converter
 * updatePoints and updateGeometry get overridden since the calculations behind
 * these functions are different now
 */
public class LineConverterToMeshWrapper extends Line{

	/**line vertices**/
	private Vector3f[] vertices1;
	private Vector3f[] vertices2;
	
	private Vector3f seg = new Vector3f();
	private Vector3f updateGeometryAuxDir = new Vector3f();
	
	/**line width**/
	private float lineWidth;
	
	/**
	 * Held weakly. Once the wrapped line is collected, every method does nothing and the getters
	 * return null.
	 */
	private final WeakReference<Line> lineRef;
	 
	/**
	 * 
	 * @param line object that it will be converted to a mesh
	 * @param lineWidth line width
	 */
	public LineConverterToMeshWrapper(Line line, float lineWidth) {
		lineRef	= new WeakReference<Line>(line);
		
		if (line != null){
			// The wrapped line is switched to triangles and marked dynamic, because updatePoints
			// rewrites its position buffer.
			line.setMode(Mesh.Mode.Triangles);
			line.setDynamic();
			
			// Width is set only when a line is given.
			this.lineWidth = lineWidth;
	
			// Built from the wrapped line's own endpoints. updatePoints reuses the vertices1 and
			// vertices2 created here.
			this.updateGeometry(line.getStart(), line.getEnd());
		}
	}
    
    /**
     * Update the position of this line.
     * 
     * @param from
     * @param to
     */
	@Override
    protected void updateGeometry(Vector3f from, Vector3f to) {
		Line line = lineRef.get();
		if (line != null){
			VectorHelper.copy(to,seg);
			seg = seg.subtractLocal(from);
			
			vertices1 = new Vector3f[2];
			vertices2 = new Vector3f[2];
		
			int i;
			for (i = 0;i<vertices1.length;i++){
				vertices1[i] = new Vector3f();
				vertices2[i] = new Vector3f();
			}
		
			if (seg.length() != 0){

				VectorHelper.copy(from,vertices1[0]);
				VectorHelper.copy(from,vertices2[0]);
				
				VectorHelper.copy(to,vertices1[1]);
				VectorHelper.copy(to,vertices2[1]);
				
				Vector3f dir = updateGeometryAuxDir;
				VectorHelper.copy(vertices1[vertices1.length - 1],dir);
				dir.subtractLocal(vertices1[0]).normalizeLocal();
				// Half-width offset perpendicular to the line in the plane normal to Y. A line
				// parallel to Y gets no width.
				dir = dir.crossLocal(Vector3f.UNIT_Y).multLocal(this.lineWidth / 2);
				
				//vertices1 and vertices2 need to be displaced a little to give width to the line
				for (i = 0;i<vertices1.length;i++){
					// Both ends, index 0 included, are displaced, so the quad is a full rectangle
					// of width lineWidth.
					vertices1[i].subtractLocal(dir);
					vertices2[i].addLocal(dir);
				}
			}
		
			// One quad, corner order: end of rail 1, end of rail 2, start of rail 1, start of rail
			// 2.
			Vector3f[] vertices = new Vector3f[4];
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
			for (i = 0; i < fb.length; i += 3) {
				fb[i] = vertices[vIdx].x;
				fb[i + 1] = vertices[vIdx].y;
				fb[i + 2] = vertices[vIdx].z;
				vIdx++;
			}
			// Cleared first so the new buffers replace the line's own instead of being fitted into
			// them. The index layout changes from pairs for lines to triples for triangles.
			line.clearBuffer(Type.Position);
			line.setBuffer(Type.Position, 3, fb);
		
			fb = new float[8]; // allocate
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
			line.clearBuffer(Type.TexCoord);
			line.setBuffer(Type.TexCoord, 2, fb);
			// Triangles (2,0,1) and (1,3,2). The loop runs once.
			short[] sb = new short[6]; // allocate
			int startIdx = 0;
			for (i = 0; i<sb.length;i+=6){
				sb[i] = (short)(startIdx + 2);
				sb[i + 1] = (short)startIdx;
				sb[i + 2] = (short)(startIdx + 1);
				sb[i + 3] = (short)(startIdx + 1);
				sb[i + 4] = (short)(startIdx + 1 + 2);
				sb[i + 5] = (short)(startIdx + 2);
				startIdx+=2;
			}
	
			line.clearBuffer(Type.Index);
			line.setBuffer(Type.Index, 3, sb);
	
			line.updateBound();
		}
    }
    
    /**
     * Update the position of this line.
     * 
     * @param from
     * @param to
     */
    @Override
    public void updatePoints(Vector3f from, Vector3f to) {
    	Line line = lineRef.get();
    	if (line != null){
	    	VectorHelper.copy(to,seg);
			seg = seg.subtractLocal(from);
	
			if (seg.length() == 0){
				for (int i = 0;i<vertices1.length;i++){
					VectorHelper.copy(from,vertices1[i]);
					VectorHelper.copy(from,vertices2[i]);
				}
			} else {
				VectorHelper.copy(from,vertices1[0]);
				VectorHelper.copy(from,vertices2[0]);
				
				VectorHelper.copy(to,vertices1[1]);
				VectorHelper.copy(to,vertices2[1]);
			
				Vector3f dir = updateGeometryAuxDir;
				VectorHelper.copy(vertices1[vertices1.length - 1],dir);
				dir.subtractLocal(vertices1[0]).normalizeLocal();
				dir = dir.crossLocal(Vector3f.UNIT_Y).multLocal(this.lineWidth / 2);
			
				//vertices1 and vertices2 need to be displaced a little to give width to the line
				for (int i = 0;i<vertices1.length;i++){
					vertices1[i].subtractLocal(dir);
					vertices2[i].addLocal(dir);
				}
	    	}
	    	
			VertexBuffer posBuf = line.getBuffer(Type.Position);
			FloatBuffer fb = (FloatBuffer) posBuf.getData();
			((Buffer) fb).rewind();
			// Rewrites the four corners in place in the same order, so the index buffer stays
			// valid.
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
	    	line.updateBound();
    	}
    }
	
	/**
	 * Returns the wrapped line's own end. updatePoints here writes only its buffers, not its start
	 * and end.
	 */
	@Override
	public Vector3f getEnd() {
		Line line = lineRef.get();
		return line != null? line.getEnd():null;
	}
	
	@Override
	public Vector3f getStart() {
		Line line = lineRef.get();
		return line != null? line.getStart():null;
	}
    
	@Override
    public void write(JmeExporter ex) throws IOException {
		// Serializes the wrapped line in place of this wrapper. Nothing is written once it is
		// collected.
		Line line = lineRef.get();
		if (line != null)
			line.write(ex);
    }

    @Override
    public void read(JmeImporter im) throws IOException {
    	Line line = lineRef.get();
    	if (line != null)
    		line.read(im);
    }

}
