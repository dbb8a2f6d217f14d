/*
 * Builds a closed track path by casting rays against the spatial given to setPathSpatial.
 * createTrack reads marker bounds, zigzags between the walls turning wall hits into marks, and
 * turns marks into cross-track segments with ends P1 and P2. It then thins near-straight runs,
 * adds segments at sharp bends, drops segments that fold back, pulls each end inward and links the
 * result into a ring. Results live on trackCollisionGroup: wall quads as children, and marker
 * bounds, segment list, round control, start vectors and circuit length as user data, which
 * getGridData and setPathTrack read back. Scratch Ray, CollisionResults and Vector3f fields are
 * shared between calls.
 */
package com.garbenia.games.core.path;

import com.garbenia.games.capsracing.handlers.GridVO;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.DrawLine;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.asset.AssetManager;
import com.jme3.bounding.BoundingBox;
import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Ray;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PathTrack {

	private final AssetManager assetManager;
	private final Node parentNode;

	private Collection<TrackSegmentVO> segList;
	/**
	 * Angle limit in radians for the scans: a hop whose angle to the new wall normal exceeds it is
	 * retried at a third of the previous turn angle; it is also the first turn angle.
	 */
	private float limitAng;
	/**
	 * Made from the first wall crossing of a scan; the value its setNewRotPos returns for each new
	 * midpoint ends the scan loop, and it is stored in and restored from the group's user data.
	 */
	private RotationControlXZVO roundControl;
	/**
	 * Receives the wall quads as children and all saved track data as user data; reset replaces it
	 * with a fresh Node and setPathTrack swaps in a loaded one.
	 */
	private Node trackCollisionGroup = new Node();

	/**
	 * Copies of the two wall hits of a scan's first crossing, index 0 on the first wall hit and
	 * index 1 on the opposite wall.
	 */
	private Vector3f[] startControlVector3f = new Vector3f[2];
	private Spatial target;

	private Vector3f target1Center = new Vector3f();
	private Vector3f target2Center = new Vector3f();
	private Vector3f target1Extents = new Vector3f();
	private Vector3f target2Extents = new Vector3f();
	private Vector3f finishLineCenter = new Vector3f();
	private Vector3f finishLineExtents = new Vector3f();
	
	/**
	 * One entry per grid_NN child found on the target, in suffix order from _01, filled or
	 * restored by getGridData.
	 */
	private List<GridVO> gridList = new ArrayList();
	
	/**
	 * getCircuitLength adds onto its current value; reset sets it back to 0.
	 */
	private float circuitLeng = 0f;
	
	private final Material matPath;
	
	/**
	 * Scratch objects reused by the method named in each field, so a vector written into one is
	 * overwritten by that method's next call.
	 */
	private Vector3f scanPathSimpleP1Aux = new Vector3f();
	private Vector3f scanPathSimpleP2Aux = new Vector3f();
	private Vector3f scanPathSimpleOriginAux = new Vector3f();
	private Vector3f scanPathAlternateP1Aux = new Vector3f();
	private Vector3f scanPathAlternateP2Aux = new Vector3f();
	private Vector3f scanPathAlternateOriginAux = new Vector3f();
	private CollisionResults resultsGetTerrainPointAux = new CollisionResults();
	private Ray rayGetTerrainPointAux = new Ray();
	private Vector3f getNextPointStartPointAux = new Vector3f();
	private Vector3f checkSobrepositionPosAux = new Vector3f();
	private Ray rayCreateSegMiddleAux = new Ray();
	private CollisionResults crCreateSegMiddleAux = new CollisionResults();
	private Vector3f dirCorrectionVectAux = new Vector3f();
	private Vector3f verificaInclinacaoDir1Aux = new Vector3f();
	private Vector3f verificaInclinacaoDir2Aux = new Vector3f();
	private Vector3f testeInclinacaoDirAux = new Vector3f();

	public PathTrack(AssetManager assetManager, Node parentNode) {

		this.assetManager = assetManager;
		this.parentNode = parentNode;
		
		// Unshaded material in PATH_CAP_COLOR shared by every segment line; front faces are
		// culled, so only back faces draw.
		matPath = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
		matPath.setColor("Color", Constants.PATH_CAP_COLOR);
		matPath.getAdditionalRenderState().setFaceCullMode(RenderState.FaceCullMode.Front);
	}

	/**
	 * createTrack and getGridData cast target to Node and read its children alvo1, alvo2,
	 * faixa_de_chegada and grid_NN, so this must be set to such a node first.
	 */
	public void setPathSpatial(Spatial target, float limitAng) {
		this.target = target;
		this.limitAng = limitAng;
	}
	
	public Spatial getPathSpatial() {
		return target;
	}

	/**
	 * Order matters: marker bounds must be read before scanning, segments are cleaned up before
	 * they are saved, and ring links and quads need the final list.
	 */
	public void createTrack() {

		getGridData();
		
		Collection<PathMarkVO> points = scanPathAlternate();
		segList = createSegmentsAlternate(points);

		optimization1(segList);
		// Each optimization2 pass relinks and rechecks the list the previous step left, the second
		// with a threshold one degree looser.
		optimization2(segList, 167);
		optimization2(segList, 168);
		segDirCorrection(segList);

		shrinkSeg(segList);
		
		// The cast holds because createSegmentsAlternate returns an ArrayList; list is the same
		// object as segList, so dropping the last segment here removes it from every later step
		// and from the saved data.
		ArrayList list = (ArrayList) segList;
		list.remove(list.size() - 1);
		
		// Stores the segments before the wall polygons and quads are built, so the saved node
		// holds the same segment objects those later steps fill in.
		saveTrackData(list);
		
		createLateralTracks(segList);
		
		createSideTracksQuads(segList);

		setSegMaterial(segList);

		getCircuitLength(list);
	}

	/**
	 * Gives each segment the wall polygons between itself and the next segment, with the last
	 * paired to the first so the ring closes; a single segment gets none.
	 */
	private void createLateralTracks(Collection segs) {

		ArrayList list = (ArrayList) segs;
		int num = list.size();

		for (int idx = 0; idx < num - 1; idx++) {
			TrackSegmentVO s1 = (TrackSegmentVO) list.get(idx);
			TrackSegmentVO s2 = (TrackSegmentVO) list.get(idx + 1);
			getSidePolys(s1, s2);
		}

		if (num > 1) {
			TrackSegmentVO s1 = (TrackSegmentVO) list.get(list.size() - 1);
			TrackSegmentVO s2 = (TrackSegmentVO) list.get(0);
			getSidePolys(s1, s2);
		}
	}

	/**
	 * Links each segment to its neighbours in list order, builds its two quads with one shared
	 * Quaternion and attaches both to trackCollisionGroup.
	 */
	private void createSideTracksQuads(Collection<TrackSegmentVO> segList) {

		Quaternion q = new Quaternion();
		Geometry geo;
		TrackSegmentVO prevSeg = null;

		for (TrackSegmentVO seg : segList) {
			if (prevSeg != null) {
				prevSeg.setNextSeg(seg);
				seg.setPrevSeg(prevSeg);
			}
			prevSeg = seg;
			seg.createTrackQuads(q);
			geo = seg.getGeo1();
			trackCollisionGroup.attachChild(geo);
			geo = seg.getGeo2();
			trackCollisionGroup.attachChild(geo);
		}

		if (segList.size() > 0) {
			// Closes the ring: the last segment's next is the first, and the first's previous is
			// the last.
			ArrayList list = (ArrayList) segList;
			((TrackSegmentVO) list.get(list.size() - 1)).setNextSeg((TrackSegmentVO) list.get(0));
			((TrackSegmentVO) list.get(0)).setPrevSeg((TrackSegmentVO) list.get(list.size() - 1));
		}
		
		// Runs only after every link, including the closing ones, is set, since each segment reads
		// its next neighbour here.
		for (TrackSegmentVO seg : segList) 
			seg.setNextMiddlePointDir();
	}
	
	/**
	 * Sweeps 36 rays from the first segment's middle against the built quads and draws a line to
	 * the contact point farthest from the world origin, at that segment's height.
	 */
	private void testeTrack(Collection<TrackSegmentVO> segList) {
		
		TrackSegmentVO seg = ((ArrayList<TrackSegmentVO>) segList).get(0);
		Vector3f p = seg.getMiddle();
		Ray ray = new Ray();
		CollisionResults cr = new CollisionResults();
		Vector3f dir = seg.getDirection();
		Vector3f dist;
		float maxLeng = 0f;
		Vector3f maxDist = null;
		
		// 10 degree steps around the Y axis
		Quaternion q = new Quaternion().fromAngleAxis(Constants.MAIS10, Vector3f.UNIT_Y);
		
		for (int i = 0; i < 36; i++) {
		
			getNextPoint(trackCollisionGroup, p, dir, dir, ray, cr);
			
			if (cr.size() > 0) {
				int id = Integer.parseInt((String) cr.getClosestCollision().getGeometry().getUserData("id"));
				dist = cr.getClosestCollision().getContactPoint();
				// Length of the contact point itself, its distance from the world origin rather
				// than from p.
				if (dist.length() > maxLeng) {
					maxLeng = dist.length();
					maxDist = dist;
				}
			}
			
			dir = q.mult(dir);
		}
		
		if (maxDist != null)
			DrawLine.createLine(parentNode, assetManager, p, maxDist, seg.getHeight());
	}
	
	public Node getTrackCollisionGroup() {
		return trackCollisionGroup;
	}

	/**
	 * Zigzags between the walls and keeps a mark on every second hit only; loops while the round
	 * control's value for the newest midpoint stays above -2π and returns the marks minus the last
	 * one.
	 */
	private Collection scanPathSimple() {

		ArrayList<PathMarkVO> list = new ArrayList();
		float ang = limitAng;
		Ray ray = new Ray();
		CollisionResults results = new CollisionResults();

		Vector3f p1 = VectorHelper.copy(getTarget1Center(), scanPathSimpleP1Aux);
		Vector3f p2 = VectorHelper.copy(getTarget2Center(), scanPathSimpleP2Aux);
		// Start heading: from the alvo2 centre toward the alvo1 centre, flattened to the XZ plane.
		Vector3f dir = p1.subtract(p2);
		dir.setY(0f);
		dir = dir.normalize();
		// The first ray leaves the alvo2 centre at SCAN_PATH_HEIGHT, so p1 is the first wall it
		// meets along that heading.
		Vector3f origin = VectorHelper.copy(getTarget2Center(), scanPathSimpleOriginAux);
		origin.setY(Constants.SCAN_PATH_HEIGHT);
		p1 = getNextPoint(target, origin, dir, dir, ray, results);
		// Crosses the track: the negated, flattened wall normal at p1 aims at the opposite wall,
		// whose hit is p2.
		dir = getNewNormal(results).negate();
		p2 = getNextPoint(target, p1, dir, dir, ray, results);

		Vector3f inter = p1.clone().interpolateLocal(p2, 0.5f);
		Vector3f normal = getNewNormal(results).negate();
		// Point hit by a ray cast straight up from the midpoint of the crossing; stored on each
		// mark as its height.
		Vector3f height = getNextPoint(target, inter, Vector3f.ZERO, Vector3f.UNIT_Y, ray, results);

		list.add(new PathMarkVO(p1, dir, height));

		startControlVector3f[0] = p1.clone();
		startControlVector3f[1] = p2.clone();

		// The round control is anchored on the first wall hit and starts from the first crossing's
		// midpoint.
		roundControl = new RotationControlXZVO(startControlVector3f[0]);
		roundControl.setInitRotPos(inter);

		boolean invNormalRot = false;
		float rate;
		float leng = p2.subtract(p1).length();
		float lastLeng = leng;
		// Starts at 1, since leng equals lastLeng here; it then gains each step's length ratio, so
		// relMed / (i + 1) is a running average of those ratios.
		float relMed = leng / lastLeng;
		int i;
		float lastAng;
		float angAux;
		Vector3f prevNormal;
		i = 0;

		do {

			// Rotates the current wall normal about Y by ang, with the sign flipping every step,
			// so successive rays zigzag from wall to wall.
			dir = applyDirQuarternion(invNormalRot, ang, normal);

			p1 = p2;
			p2 = getNextPoint(target, p1, dir, dir, ray, results);
			prevNormal = normal;
			normal = getNewNormal(results).negate();
			lastAng = ang;
			ang = p1.subtract(p2).normalize().angleBetween(normal);
			angAux = FastMath.abs(ang);
			// Keeps the hop angle in range: above limitAng it falls to a third of the previous
			// turn angle, below MAIS05 it grows by 0.17453292 over the previous one.
			if (angAux > limitAng)
				ang = lastAng / 3f;
			else if (angAux < Constants.MAIS05)
				ang = lastAng + 0.17453292f;

			// When the angle was adjusted, the hop is recast from p1 with the new angle applied to
			// the previous normal.
			if (angAux != FastMath.abs(ang)) {
				dir = applyDirQuarternion(invNormalRot, ang, prevNormal);

				p2 = getNextPoint(target, p1, dir, dir, ray, results);
				normal = getNewNormal(results).negate();
				ang = p1.subtract(p2).normalize().angleBetween(normal);
			}

			lastLeng = leng;
			rate = p2.subtract(p1).length() / lastLeng;

			// Hops much longer than usual are recast at a sixth of the previous angle. Example: on
			// the first step relMed is 1 and i is 0, so a hop over 1.5 times the previous length
			// triggers it when ang exceeds MAIS05.
			if (rate > 1.5f * relMed / (i + 1) && ang > Constants.MAIS05) {

				ang = lastAng / 6f;
				dir = applyDirQuarternion(invNormalRot, ang, prevNormal);
				p2 = getNextPoint(target, p1, dir, dir, ray, results);
				normal = getNewNormal(results).negate();
				ang = p1.subtract(p2).normalize().angleBetween(normal);
				rate = p2.subtract(p1).length() / lastLeng;
			}

			// Marks are taken only on steps where invNormalRot is false, one hit in every two.
			if (!invNormalRot)
				list.add(new PathMarkVO(p2, normal, height));
			relMed += rate;

			if (!invNormalRot)
				invNormalRot = true;
			else
				invNormalRot = false;

			leng = p2.subtract(p1).length();
			inter = p1.clone().interpolateLocal(p2, 0.5f);
			height = getNextPoint(target, inter, Vector3f.UNIT_Y, Vector3f.UNIT_Y, ray, results);
			i++;
		} while (checkFinish(roundControl, inter) > -FastMath.TWO_PI);

		// The final mark is dropped, so the list ends before the crossing that met the stop test.
		list.remove(list.size() - 1);

		return list;
	}

	/**
	 * Same zigzag as scanPathSimple, but the first mark is on the opposite wall (p2) and every hit
	 * becomes a mark; stops once the round control's value for the newest midpoint is -2π or
	 * lower, then drops the last mark.
	 */
	private Collection scanPathAlternate() {

		ArrayList<PathMarkVO> list = new ArrayList();
		float ang = limitAng;
		Ray ray = new Ray();
		CollisionResults results = new CollisionResults();

		Vector3f p1 = VectorHelper.copy(getTarget1Center(), scanPathAlternateP1Aux);
		Vector3f p2 = VectorHelper.copy(getTarget2Center(), scanPathAlternateP2Aux);
		Vector3f dir = p1.subtract(p2);
		dir.setY(0f);
		dir = dir.normalize();
		Vector3f origin = VectorHelper.copy(getTarget2Center(), scanPathAlternateOriginAux);
		origin.setY(Constants.SCAN_PATH_HEIGHT);
		p1 = getNextPoint(target, origin, dir, dir, ray, results);
		dir = getNewNormal(results).negate();
		p2 = getNextPoint(target, p1, dir, dir, ray, results);

		Vector3f inter = p1.clone().interpolateLocal(p2, 0.5f);
		Vector3f normal = getNewNormal(results).negate();
		Vector3f height = getNextPoint(target, inter, Vector3f.ZERO, Vector3f.UNIT_Y, ray, results);

		list.add(new PathMarkVO(p2, normal, height));

		startControlVector3f[0] = p1.clone();
		startControlVector3f[1] = p2.clone();

		roundControl = new RotationControlXZVO(startControlVector3f[0]);
		roundControl.setInitRotPos(inter);

		boolean invNormalRot = false;
		float rate;
		float leng = p2.subtract(p1).length();
		float lastLeng = leng;
		float relMed = leng / lastLeng;
		int i;
		float lastAng, angAux, rot;
		Vector3f prevNormal;

		i = 0;
		int idxTemp = 0;
		do {
			dir = applyDirQuarternion(invNormalRot, ang, normal);

			p1 = p2;
			p2 = getNextPoint(target, p1, dir, dir, ray, results);
			prevNormal = normal;
			normal = getNewNormal(results).negate();
			lastAng = ang;
			ang = p1.subtract(p2).normalize().angleBetween(normal);
			angAux = FastMath.abs(ang);
			if (angAux > limitAng)
				ang = lastAng / 3f;
			else if (angAux < Constants.MAIS05)
				ang = lastAng + 0.17453292f;

			if (angAux != FastMath.abs(ang)) {
				dir = applyDirQuarternion(invNormalRot, ang, prevNormal);

				p2 = getNextPoint(target, p1, dir, dir, ray, results);
				normal = getNewNormal(results).negate();
				ang = p1.subtract(p2).normalize().angleBetween(normal);
			}

			lastLeng = leng;
			rate = p2.subtract(p1).length() / lastLeng;

			if (rate > 1.5f * relMed / (i + 1) && ang > Constants.MAIS05) {

				ang = lastAng / 6f;
				dir = applyDirQuarternion(invNormalRot, ang, prevNormal);
				p2 = getNextPoint(target, p1, dir, dir, ray, results);
				normal = getNewNormal(results).negate();
				ang = p1.subtract(p2).normalize().angleBetween(normal);
				rate = p2.subtract(p1).length() / lastLeng;
			}

			list.add(new PathMarkVO(p2, normal, height));
			relMed += rate;

			if (!invNormalRot)
				invNormalRot = true;
			else
				invNormalRot = false;

			leng = p2.subtract(p1).length();
			inter = p1.clone().interpolateLocal(p2, 0.5f);
			height = getNextPoint(target, inter, Vector3f.UNIT_Y, Vector3f.UNIT_Y, ray, results);
			i++;
			rot = checkFinish(roundControl, inter);
			idxTemp++;
		} while (rot > -FastMath.TWO_PI);

		list.remove(list.size() - 1);

		return list;
	}

	public Vector3f[] getStartControlVector3f() {
		return startControlVector3f;
	}

	/**
	 * Passes the new midpoint to the round control and returns its value, which both scans compare
	 * with -2π.
	 */
	private float checkFinish(RotationControlXZVO rotControl, Vector3f rotPos) {
		return rotControl.setNewRotPos(rotPos);
	}

	/**
	 * Turns each mark into one segment: p1 is the mark, p2 the wall hit by a ray along the mark's
	 * normal, and the middle is their midpoint.
	 */
	private Collection<TrackSegmentVO> createSegmentsSimple(Collection<PathMarkVO> points) {

		Collection<TrackSegmentVO> ret = new ArrayList();
		Ray ray = new Ray();
		CollisionResults results = new CollisionResults();
		TrackSegmentVO seg;
		Vector3f p2, p1;
		int sequence = 0;
		Vector3f dir;
		// Fixed rotation about Y by -π/2 that turns a cross-track normal into the segment
		// direction.
		Quaternion q = new Quaternion().fromAngleAxis(-FastMath.HALF_PI, Vector3f.UNIT_Y);

		for (PathMarkVO mark : points) {

			p2 = getNextPoint(target, mark.getPoint(), mark.getNormal(), mark.getNormal(), ray, results);
			p1 = mark.getPoint();
			dir = q.mult(mark.getNormal());
			seg = new TrackSegmentVO(sequence, p1, p2, p1.clone().interpolateLocal(p2, 0.5f), dir, mark.getHeight());
			ret.add(seg);

			sequence++;
		}

		return ret;
	}

	/**
	 * Builds segments from every mark but the last, skipping any whose middle would overlap the
	 * last segment kept; sequence numbers count kept segments only.
	 */
	private Collection<TrackSegmentVO> createSegmentsAlternate(Collection<PathMarkVO> points) {

		TrackSegmentVO seg = null;
		Collection<TrackSegmentVO> ret = new ArrayList();
		Ray ray = new Ray();
		CollisionResults results = new CollisionResults();
		Vector3f p2, p1;
		int sequence = 0;
		Vector3f dir;
		Vector3f middle;
		Vector3f height;
		Quaternion q = new Quaternion().fromAngleAxis(-FastMath.HALF_PI, Vector3f.UNIT_Y);
		boolean inv = true;

		Iterator<PathMarkVO> it = points.iterator();
		while (it.hasNext()) {

			PathMarkVO mark = it.next();

			// the last mark is skipped
			if (!it.hasNext()) {
				break;
			}

			// marks alternate between the two sides of the track
			if (inv) {
				// On alternate marks the mark becomes P2 and the cast hit P1, then the reverse,
				// with the normal negated to match, so that with marks alternating sides P1 stays
				// on one wall and P2 on the other.
				p2 = mark.getPoint();
				p1 = getNextPoint(target, mark.getPoint(), mark.getNormal(), mark.getNormal(), ray, results);
				dir = q.mult(mark.getNormal().negate());
			} else {
				p2 = getNextPoint(target, mark.getPoint(), mark.getNormal(), mark.getNormal(), ray, results);
				p1 = mark.getPoint();
				dir = q.mult(mark.getNormal());
			}

			middle = p1.clone().interpolateLocal(p2, 0.5f);
			height = getNextPoint(target, middle, Vector3f.ZERO, Vector3f.UNIT_Y, ray, results);
			// seg is reassigned only when a segment is kept, so each middle is tested against the
			// last accepted segment.
			if (!checkSuperposition(seg, middle)) {
				seg = new TrackSegmentVO(sequence, p1, p2, middle, dir, height);
				ret.add(seg);
				sequence++;
			}

			if (!inv)
				inv = true;
			else
				inv = false;

		}

		return ret;
	}

	/**
	 * Builds two vertical quads for s1, one along the P1 edge and one along the P2 edge, each from
	 * y = 0 up to s2's height Y plus 30 and spanning the XZ step to s2. Example: s1.P1 (0,5,0),
	 * s2.P1 (4,7,3) and s2 height Y 2 give h 32 and the P1 quad (0,0,0), (4,0,3), (4,32,3),
	 * (0,32,0).
	 */
	private void getSidePolys(TrackSegmentVO s1, TrackSegmentVO s2) {

		float h = s2.getHeight().getY() + 30f;
		Vector3f dist1 = s2.getP1().subtract(s1.getP1());
		dist1.setY(0f);
		Vector3f dist2 = s2.getP2().subtract(s1.getP2());
		dist2.setY(0f);

		Vector3f p1 = s1.getP1().clone();
		p1.setY(0f);
		Vector3f p2 = p1.add(dist1);
		Vector3f p3 = p2.add(Vector3f.UNIT_Y.mult(h));
		Vector3f p4 = p3.subtract(dist1);

		s1.setPoly1(new Vector3f[] { p1, p2, p3, p4 });

		p1 = s1.getP2().clone();
		p1.setY(0f);
		p2 = p1.add(dist2);
		p3 = p2.add(Vector3f.UNIT_Y.mult(h));
		p4 = p3.subtract(dist2);

		s1.setPoly2(new Vector3f[] { p1, p2, p3, p4 });
	}

	/**
	 * Casts from xzPoint along dir against target with no shift, using the shared scratch ray and
	 * results; returns null on a miss.
	 */
	public Vector3f getTerrainPoint(Vector3f xzPoint, Vector3f dir) {

		CollisionResults results = resultsGetTerrainPointAux;
		Ray ray = rayGetTerrainPointAux;
		return getNextPoint(xzPoint, Vector3f.ZERO, dir, ray, results);
	}

	public Vector3f getNextPoint(Vector3f startPoint, Vector3f shift, Vector3f direction, Ray ray, CollisionResults cr) {
		return getNextPoint(target, startPoint, shift, direction, ray, cr);
	}
	
	/**
	 * Clears cr, builds the ray origin as startPoint plus shift in a reused field and casts it
	 * along direction against target; returns the closest contact point, or null when target is
	 * null or nothing is hit.
	 */
	public Vector3f getNextPoint(Spatial target, Vector3f startPoint, Vector3f shift, Vector3f direction, Ray ray, CollisionResults cr) {

		Vector3f endPoint = null;
		CollisionResults crAux = cr;
		crAux.clear();
		getNextPointStartPointAux = VectorHelper.copy(startPoint, getNextPointStartPointAux);
		ray.setOrigin(getNextPointStartPointAux.addLocal(shift));
		ray.setDirection(direction);

		if (target == null)
			endPoint = null;
		else {
			target.collideWith(ray, crAux);
			CollisionResult cc = crAux.getClosestCollision();
			if (cc != null)
				endPoint = cc.getContactPoint();
		}

		return endPoint;
	}

	/**
	 * Needs at least one collision in results. Flattens the closest collision's contact normal in
	 * place by zeroing Y and normalizing it, so wall normals are horizontal.
	 */
	public Vector3f getNewNormal(CollisionResults results) {

		Vector3f normal = results.getClosestCollision().getContactNormal();
		normal.setY(0f);
		normal = normal.normalizeLocal();

		return normal;
	}

	/**
	 * Rotates normal about the Y axis by ang, or by -ang when inv is true.
	 */
	public Vector3f applyDirQuarternion(boolean inv, float ang, Vector3f normal) {

		Vector3f ret;

		if (inv)
			ret = new Quaternion().fromAngleAxis(-ang, Vector3f.UNIT_Y).mult(normal);
		else
			ret = new Quaternion().fromAngleAxis(ang, Vector3f.UNIT_Y).mult(normal);
		return ret;
	}

	/**
	 * Disposes and clears the segments, resets the round control, and zeroes the marker vectors,
	 * grid list and length; trackCollisionGroup is replaced only when it has children, otherwise
	 * it keeps its user data.
	 */
	public void reset() {
		
		if (segList != null) {
			for (TrackSegmentVO s : segList)
				s.dispose();
			segList.clear();
		}

		if (roundControl != null)
			roundControl.reset();
		
		if ((trackCollisionGroup != null) && (trackCollisionGroup.getChildren().size() > 0)) {
			
			// Segments saved by saveTrackData are disposed too, before all user data and children
			// are dropped.
			Node trackList = trackCollisionGroup.getUserData(Constants.TRACK_SEG_LIST);
			
			if (trackList != null) {
				for (int idx = 0; idx < trackList.getChildren().size(); idx++) {
					TrackSegmentVO t = (TrackSegmentVO) trackList.getChild(idx);
					if (t != null)
						t.dispose();
				}
				trackList.detachAllChildren();
			}
			trackCollisionGroup.getUserDataKeys().clear();
			trackCollisionGroup.detachAllChildren();
			// A fresh node, so the next getGridData finds no stored centre and reads the markers
			// again.
			trackCollisionGroup = new Node();
		}

		if (startControlVector3f != null) {
			startControlVector3f[0] = Vector3f.ZERO;
			startControlVector3f[1] = Vector3f.ZERO;
		}

		VectorHelper.copy(Vector3f.ZERO, target1Center);
		VectorHelper.copy(Vector3f.ZERO, target2Center);
		VectorHelper.copy(Vector3f.ZERO, target1Extents);
		VectorHelper.copy(Vector3f.ZERO, target2Extents);
		VectorHelper.copy(Vector3f.ZERO, finishLineCenter);
		VectorHelper.copy(Vector3f.ZERO, finishLineExtents);
		gridList.clear();
		circuitLeng = 0f;
	}

	/**
	 * Resets, then drops every reference; after this the nulled fields leave the object unusable.
	 */
	public void dispose() {

		reset();

		segList = null;
		trackCollisionGroup = null;
		target = null;
		roundControl = null;
		startControlVector3f = null;

		target1Center = null;
		target2Center = null;
		target1Extents = null;
		target2Extents = null;
		finishLineCenter = null;
		finishLineExtents = null;
		
		gridList.clear();
		gridList = null;
		
		resultsGetTerrainPointAux.clear();
		resultsGetTerrainPointAux = null;
		rayGetTerrainPointAux = null;

		testeInclinacaoDirAux = null;
		verificaInclinacaoDir1Aux = null;
		verificaInclinacaoDir2Aux = null;
	}

	public Collection<TrackSegmentVO> getSegList() {
		return segList;
	}

	public Vector3f getTarget1Center() {
		return target1Center;
	}

	public Vector3f getTarget2Center() {
		return target2Center;
	}

	public Vector3f getTarget1Extents() {
		return target1Extents;
	}

	public Vector3f getTarget2Extents() {
		return target2Extents;
	}

	/**
	 * On a group without TRACK_TARGET_1_CENTER, reads the world bounding boxes of target's alvo1,
	 * alvo2, faixa_de_chegada and grid_NN children into the fields and stores them as user data;
	 * otherwise, as on a group from setPathTrack, reads the values back. The bounds must be
	 * BoundingBox instances.
	 */
	public void getGridData() {
		
		if (trackCollisionGroup.getUserData(Constants.TRACK_TARGET_1_CENTER) == null) {
			Node n = (Node) target;
			Spatial s = n.getChild("alvo1");
			BoundingBox bb = (BoundingBox) s.getWorldBound();
			bb.getCenter(target1Center);
			bb.getExtent(target1Extents);
			
			trackCollisionGroup.setUserData(Constants.TRACK_TARGET_1_CENTER, target1Center);
			trackCollisionGroup.setUserData(Constants.TRACK_TARGET_1_EXTENTS, target1Extents);

			BoundingBox bb1 = (BoundingBox) n.getChild("alvo2").getWorldBound();
			bb1.getCenter(target2Center);
			bb1.getExtent(target2Extents);
			
			trackCollisionGroup.setUserData(Constants.TRACK_TARGET_2_CENTER, target2Center);
			trackCollisionGroup.setUserData(Constants.TRACK_TARGET_2_EXTENTS, target2Extents);
			
			BoundingBox bb2 = (BoundingBox) n.getChild("faixa_de_chegada").getWorldBound();
			bb2.getCenter(finishLineCenter);
			bb2.getExtent(finishLineExtents);
			
			trackCollisionGroup.setUserData(Constants.TRACK_FINISH_LINE_CENTER, finishLineCenter);
			trackCollisionGroup.setUserData(Constants.TRACK_FINISH_LINE_EXTENTS, finishLineExtents);
			
			// Grid children are read as grid_01, grid_02 and so on until a suffix has no child, so
			// a gap ends the list.
			int idx = 1;
			String sufix = getGridStringSufix(idx);
			BoundingBox bb3;
			s = n.getChild("grid" + sufix);
			gridList.clear();
			if (s != null) {
				do {
					GridVO gVO = new GridVO();
					gridList.add(gVO);

					bb3 = (BoundingBox) s.getWorldBound();
					bb3.getCenter(gVO.getCenter());
					bb3.getExtent(gVO.getExtents());

					trackCollisionGroup.setUserData(Constants.TRACK_GRID_INFO + sufix, gVO);

					idx++;
					sufix = getGridStringSufix(idx);
					s = n.getChild("grid" + sufix);
				} while (s != null);
			}
		} else {
			// Restores the fields from the stored objects and rebuilds gridList from
			// TRACK_GRID_INFO keys, stopping at the first missing suffix.
			target1Center = (Vector3f) trackCollisionGroup.getUserData(Constants.TRACK_TARGET_1_CENTER);
			target2Center = (Vector3f) trackCollisionGroup.getUserData(Constants.TRACK_TARGET_2_CENTER);
			finishLineCenter = (Vector3f) trackCollisionGroup.getUserData(Constants.TRACK_FINISH_LINE_CENTER);
			target1Extents = (Vector3f) trackCollisionGroup.getUserData(Constants.TRACK_TARGET_1_EXTENTS);
			target2Extents = (Vector3f) trackCollisionGroup.getUserData(Constants.TRACK_TARGET_2_EXTENTS);
			finishLineExtents = (Vector3f) trackCollisionGroup.getUserData(Constants.TRACK_FINISH_LINE_EXTENTS);
			int idx = 1;
			String sufix = getGridStringSufix(idx);
			GridVO gVO = ((GridVO) trackCollisionGroup.getUserData(Constants.TRACK_GRID_INFO + sufix));
			gridList.clear();
			if (gVO != null) {
				do {
					gridList.add(gVO);
					idx++;
					sufix = getGridStringSufix(idx);
					gVO = (GridVO) trackCollisionGroup.getUserData(Constants.TRACK_GRID_INFO + sufix);
				} while (gVO != null);
			}
		}
	}

	/**
	 * Zero-padded to two digits: 1 gives _01, 12 gives _12 and 100 gives _100.
	 */
	private String getGridStringSufix(int i) {

		String ret = String.valueOf(i);
		if (ret.length() == 1)
			ret = "_0" + ret;
		else
			ret = "_" + ret;

		return ret;
	}

	public List<GridVO> getGridList() {
		return gridList;
	}

	/**
	 * Every segment line shares the one matPath instance.
	 */
	private void setSegMaterial(Collection<TrackSegmentVO> segList) {
		for (TrackSegmentVO t : segList) {
			t.getLine().setMaterial(matPath);
		}
	}

	/**
	 * Passes the width on to each segment.
	 */
	private void setSegLineWidth(Collection<TrackSegmentVO> segList, float w) {
		for (TrackSegmentVO t : segList)
			t.updateLineWidth(w);
	}

	/**
	 * Adopts a node built by createTrack, which must carry TRACK_SEG_LIST, read here without a
	 * null check. Segments are taken in child order and linked into a ring; with three children,
	 * child 0's previous is child 2 and child 2's next is child 0. Needs startControlVector3f, so
	 * it cannot follow dispose.
	 */
	public void setPathTrack(Node pathTrack) {
		
		trackCollisionGroup = pathTrack;
		Node trackList = trackCollisionGroup.getUserData(Constants.TRACK_SEG_LIST);
		 
		if (segList != null)
			segList.clear();
		else
			segList = new ArrayList();

		for (int idx = 0; idx < trackList.getChildren().size(); idx++) {
			TrackSegmentVO t = (TrackSegmentVO) trackList.getChild(idx);
			segList.add(t);
			if (idx > 0) {
				t.setPrevSeg((TrackSegmentVO) trackList.getChild(idx - 1));
			} else if (idx == 0) {
				t.setPrevSeg((TrackSegmentVO) trackList.getChild(trackList.getChildren().size() - 1));
			}
			if (idx < trackList.getChildren().size() - 1) {
				t.setNextSeg((TrackSegmentVO) trackList.getChild(idx + 1));
			} else if (idx == trackList.getChildren().size() - 1) {
				t.setNextSeg((TrackSegmentVO) trackList.getChild(0));
			}
		}

		setSegMaterial(segList);

		// Round control and start vectors are restored so the saved scan state travels with the
		// track.
		roundControl = trackCollisionGroup.getUserData(Constants.TRACK_ROUND_CONTROL);
		startControlVector3f[0] = trackCollisionGroup.getUserData(Constants.TRACK_START_CONTROL_VETOR_1);
		startControlVector3f[1] = trackCollisionGroup.getUserData(Constants.TRACK_START_CONTROL_VETOR_2);
	}

	public Node getPathTrack() {
		return trackCollisionGroup;
	}

	/**
	 * Sums distances between consecutive segment middles plus the closing edge, and gives each
	 * segment from index 1 its cumulative distance; segment 0's is not set here. Example: middles
	 * at x 0, 3 and 7 give distances 3 and 7, and the closing edge adds 7 for a total of 14.
	 */
	private void getCircuitLength(ArrayList<TrackSegmentVO> list) {
		
		if (list.size() > 1) {
			TrackSegmentVO s1, s2;
			Vector3f vAux = new Vector3f();
			for (int idx = 1; idx < list.size(); idx++) {
				s1 = list.get(idx - 1);
				s2 = list.get(idx);
				VectorHelper.copy(s2.getMiddle(), vAux);
				vAux.subtractLocal(s1.getMiddle());
				circuitLeng += vAux.length();
				s2.setDistToOrig(circuitLeng);
			}
			s1 = list.get(list.size() - 1);
			s2 = list.get(0);
			VectorHelper.copy(s2.getMiddle(), vAux);
			vAux.subtractLocal(s1.getMiddle());
			circuitLeng += vAux.length();
		}
		
		trackCollisionGroup.setUserData(Constants.TRACK_CIRCUIT_LENGTH, circuitLeng);
	}

	/**
	 * Attaches the segments as children of a new node stored under TRACK_SEG_LIST, along with the
	 * round control and start vectors, for setPathTrack to read back.
	 */
	private void saveTrackData(ArrayList<TrackSegmentVO> list) {
		
		Node trackList = new Node();
		trackCollisionGroup.setUserData(Constants.TRACK_SEG_LIST, trackList);
		
		for (TrackSegmentVO t : list) 
			trackList.attachChild(t);
		
		trackCollisionGroup.setUserData(Constants.TRACK_ROUND_CONTROL, roundControl);
		trackCollisionGroup.setUserData(Constants.TRACK_START_CONTROL_VETOR_1, startControlVector3f[0]);
		trackCollisionGroup.setUserData(Constants.TRACK_START_CONTROL_VETOR_2, startControlVector3f[1]);		
	}
	
	/**
	 * True when middle equals seg's middle or lies more than 90 degrees off seg's direction,
	 * behind it. Example: direction (1,0,0) and an offset of (-1,0,0.2) form about 169 degrees, so
	 * it overlaps. A null seg never overlaps.
	 */
	private boolean checkSuperposition(TrackSegmentVO seg, Vector3f middle) {

		boolean sobreposition = false;
		if (seg != null) {
			Vector3f dir = checkSobrepositionPosAux;
			VectorHelper.copy(middle, dir);
			dir.subtractLocal(seg.getMiddle());
			if (dir.length() == 0f)
				sobreposition = true;
			else {
				dir.normalizeLocal();
				float ang = dir.angleBetween(seg.getDirection());

				if (FastMath.RAD_TO_DEG * ang > 90)
					sobreposition = true;
			}
		}

		return sobreposition;
	}
	/**
	 * Links the list into a ring, then walks it: where three consecutive middles are nearly
	 * collinear and the heights pass verificaInclinacao, the middle one of the three is removed.
	 * Example: middles (0,0,0), (5,0,0), (10,0,0.3) form about 176.6 degrees. Sequences are then
	 * renumbered from 0.
	 */
	private void optimization1(Collection<TrackSegmentVO> segList) {

		if (segList.size() > 2) {

			TrackSegmentVO vo = ((ArrayList<TrackSegmentVO>) segList).get(0);
			TrackSegmentVO vo1 = ((ArrayList<TrackSegmentVO>) segList).get(segList.size() - 1);
			setLinkedList(segList);

			Vector3f v1 = new Vector3f();
			Vector3f v2 = new Vector3f();
			Iterator<TrackSegmentVO> it = segList.iterator();

			TrackSegmentVO seg1, seg2, seg3;

			float ang;

			// size() > 2 keeps at least three segments.
			while (it.hasNext() && segList.size() > 2) {
				seg1 = it.next();
				seg2 = seg1.getNextSeg();
				seg3 = seg2.getNextSeg();

				VectorHelper.copy(seg1.getMiddle(), v1);
				v1.subtractLocal(seg2.getMiddle());
				VectorHelper.copy(seg3.getMiddle(), v2);
				v2.subtractLocal(seg2.getMiddle());
				v1.normalizeLocal();
				v2.normalizeLocal();

				// Angle at seg2 between the directions to seg1 and seg3; 180 degrees means the
				// three middles lie on a line.
				ang = v1.angleBetween(v2);

				// nearly straight: drop the middle segment
				if (FastMath.RAD_TO_DEG * ang > 175.0f) {
					if (it.hasNext()) {
						if (verificaInclinacao(seg1.getHeight(), seg2.getHeight(), seg3.getHeight())) {
							// Removes the element after seg1 through the iterator.
							seg2 = it.next();
							it.remove();
						}
					}
				}
			}
			it = segList.iterator();
			int idx = 0;
			while (it.hasNext()) {
				seg1 = it.next();
				seg1.setSequence(idx);
				idx++;
			}
		}
	}

	/**
	 * Rebuilds the list with each segment followed, when the angle at its next segment is below
	 * angOpt degrees, by a new segment halfway between the two; sequences are renumbered
	 * afterwards. Example: middles (0,0,0), (5,0,0), (10,0,2) form about 158.2 degrees, under 167,
	 * so a segment is added between the first two.
	 */
	private void optimization2(Collection<TrackSegmentVO> segList, float angOpt) {

		if (segList.size() > 2) {

			TrackSegmentVO vo = ((ArrayList<TrackSegmentVO>) segList).get(0);
			TrackSegmentVO vo1 = ((ArrayList<TrackSegmentVO>) segList).get(segList.size() - 1);
			setLinkedList(segList);

			Vector3f v1 = new Vector3f();
			Vector3f v2 = new Vector3f();
			Iterator<TrackSegmentVO> it = segList.iterator();
			TrackSegmentVO seg1, seg2, seg3;
			float ang;
			int idx;
			ArrayList<TrackSegmentVO> segListAux = new ArrayList();

			int count = 0;

			// seg2 and seg3 come from the ring links, so the last segments look across to the
			// start.
			while (it.hasNext() && segList.size() > 2) {
				seg1 = it.next();
				seg2 = seg1.getNextSeg();
				seg3 = seg2.getNextSeg();

				VectorHelper.copy(seg1.getMiddle(), v1);
				v1.subtractLocal(seg2.getMiddle());
				VectorHelper.copy(seg3.getMiddle(), v2);
				v2.subtractLocal(seg2.getMiddle());
				v1.normalizeLocal();
				v2.normalizeLocal();

				ang = v1.angleBetween(v2);

				// sharp bend: insert an extra segment between seg1 and seg2
				segListAux.add(seg1);
				if (FastMath.RAD_TO_DEG * ang < angOpt) {
					segListAux.add(createSegMiddle(seg1, seg2));
					count++;
				}
			}

			// Replacing the contents in place keeps segList the same ArrayList object createTrack
			// holds.
			segList.clear();
			segList.addAll(segListAux);
			segListAux.clear();

			it = segList.iterator();
			idx = 0;
			while (it.hasNext()) {
				seg1 = it.next();
				seg1.setSequence(idx);
				idx++;
			}
		}
	}

	/**
	 * Sets each segment's next link in list order and closes the ring from last to first; previous
	 * links are left as they were.
	 */
	private void setLinkedList(Collection<TrackSegmentVO> segList) {

		TrackSegmentVO segInit = ((ArrayList<TrackSegmentVO>) segList).get(0);
		TrackSegmentVO prev = null;
		TrackSegmentVO seg1;
		TrackSegmentVO segEnd = ((ArrayList<TrackSegmentVO>) segList).get(segList.size() - 1);

		Iterator<TrackSegmentVO> it = segList.iterator();

		while (it.hasNext()) {
			seg1 = it.next();
			if (prev != null)
				prev.setNextSeg(seg1);
			prev = seg1;
		}

		segEnd.setNextSeg(segInit);
	}

	/**
	 * Makes a segment halfway between two middles: rays from that point both ways across the
	 * track, perpendicular to the seg1-to-seg2 heading, find the walls for P1 and P2, the middle
	 * becomes their midpoint and the height comes from an upward ray. Its sequence is 0 until the
	 * caller renumbers.
	 */
	private TrackSegmentVO createSegMiddle(TrackSegmentVO seg1, TrackSegmentVO seg2) {

		TrackSegmentVO ret = new TrackSegmentVO();

		Vector3f p1, p2;

		Vector3f middle = new Vector3f();
		VectorHelper.copy(seg1.getMiddle(), middle);
		middle.interpolateLocal(middle, seg2.getMiddle().clone(), 0.5f);

		p1 = new Vector3f();
		VectorHelper.copy(seg2.getMiddle(), p1);
		p1.subtractLocal(seg1.getMiddle());
		p1.setY(0f);
		p1.normalizeLocal();

		// QUATERNION_MENOS90Y turns the flattened heading across the track; p2 points the opposite
		// way.
		Constants.QUATERNION_MENOS90Y.multLocal(p1);

		p2 = p1.negate();

		p1 = getNextPoint(middle, Vector3f.ZERO, p1, rayGetTerrainPointAux, crCreateSegMiddleAux);
		p2 = getNextPoint(middle, Vector3f.ZERO, p2, rayGetTerrainPointAux, crCreateSegMiddleAux);

		VectorHelper.copy(p1, middle);
		middle.interpolateLocal(p2, 0.5f);
		Vector3f h = getNextPoint(middle, Vector3f.ZERO, Vector3f.UNIT_Y, rayGetTerrainPointAux, crCreateSegMiddleAux);
		Vector3f dir = p2.subtract(p1);
		dir.setY(0f);
		dir.normalizeLocal();
		// Direction derived from the P1-to-P2 vector with the same rotation.
		Constants.QUATERNION_MENOS90Y.multLocal(dir);

		ret = new TrackSegmentVO(0, p1, p2, middle, dir, h);

		return ret;
	}

	/**
	 * Removes each segment whose middle overlaps its previous segment, then renumbers sequences
	 * from 0.
	 */
	private void checkSuperposition() {

		Iterator<TrackSegmentVO> it = segList.iterator();

		while (it.hasNext()) {
			TrackSegmentVO seg = it.next();
			if (checkSuperposition(seg.getPrevSeg(), seg.getMiddle())) {
				it.remove();
			}
		}
		int count = 0;
		it = segList.iterator();
		while (it.hasNext()) {
			TrackSegmentVO seg = it.next();
			seg.setSequence(count);
			count++;
		}
	}

	/**
	 * Looks at consecutive triples without wrapping; when dirCorrection asks for it, the middle
	 * one is unlinked, removed and disposed, and idx steps back so the same s1 is tested against
	 * its new neighbour. Sequences are renumbered from 0 afterwards, whatever the size.
	 */
	private void segDirCorrection(Collection segs) {

		ArrayList<TrackSegmentVO> list = (ArrayList) segs;
		TrackSegmentVO s1, s2, s3;
		Iterator it;
		int idx = 0;

		if (segs.size() > 2) {
			int num = list.size();

			for (idx = 0; idx < num - 2; idx++) {
				s1 = list.get(idx);
				s2 = list.get(idx + 1);
				s3 = list.get(idx + 2);

				if (dirCorrection(s1, s2, s3)) {
					s1.setNextSeg(s3);
					s3.setPrevSeg(s1);
					list.remove(idx + 1);
					num = list.size();
					s2.dispose();
					idx--;
				}
			}
		}
		
		it = list.iterator();
		idx = 0;
		while (it.hasNext()) {
			s1 = (TrackSegmentVO) it.next();
			s1.setSequence(idx);
			idx++;
		}
	
	}

	/**
	 * Returns true, asking for s2's removal, unless both ends of s3 lie ahead of s1 along s1's
	 * direction (positive dot products). When s3 is ahead but an end of s2 is not, s2's ends are
	 * moved instead and false is returned.
	 */
	private boolean dirCorrection(TrackSegmentVO s1, TrackSegmentVO s2, TrackSegmentVO s3) {

		boolean ret, removeNextSegment = false;
		Vector3f dir = dirCorrectionVectAux;
		VectorHelper.copy(s3.getP1(), dir);
		dir.subtractLocal(s1.getP1()).normalizeLocal();
		float dotProd1 = dir.dot(s1.getDirection());
		VectorHelper.copy(s3.getP2(), dir);
		dir.subtractLocal(s1.getP2()).normalizeLocal();
		float dotProd2 = dir.dot(s1.getDirection());

		if (dotProd1 > 0 && dotProd2 > 0) {

			VectorHelper.copy(s2.getP1(), dir);
			dir.subtractLocal(s1.getP1()).normalizeLocal();

			dotProd1 = dir.dot(s1.getDirection());
			VectorHelper.copy(s2.getP2(), dir);
			dir.subtractLocal(s1.getP2()).normalizeLocal();
			dotProd2 = dir.dot(s1.getDirection());

			if (!((dotProd1 > 0) && (dotProd2 > 0))) {

				VectorHelper.copy(s3.getMiddle(), dir);
				dir.subtractLocal(s1.getMiddle());
				float dirBaseLeng = dir.length();
				VectorHelper.copy(s3.getP1(), dir);
				dir.subtractLocal(s1.getP1());
				float dirLeng = dir.length();
				// Scales s2's middle offset by how far s3's P1 moved relative to the middles.
				// Example: middles 10 apart and s3.P1 12 from s1.P1 give perc 1.2, so an offset of
				// (5,0,0) places the vector from s2.getP1() at s1.P1 plus (6,0,0).
				float perc = dirLeng / dirBaseLeng;
				Vector3f pos = s2.getP1();
				VectorHelper.copy(s2.getMiddle(), pos);
				pos.subtractLocal(s1.getMiddle());
				pos.multLocal(perc).addLocal(s1.getP1());

				VectorHelper.copy(s3.getP2(), dir);
				dir.subtractLocal(s1.getP2());
				perc = dir.length() / dirBaseLeng;
				pos = s2.getP2();
				VectorHelper.copy(s2.getMiddle(), pos);
				pos.subtractLocal(s1.getMiddle());
				pos.multLocal(perc).addLocal(s1.getP2());

				dir = dirCorrectionVectAux;
				VectorHelper.copy(s2.getP2(), dir);
				dir.subtractLocal(s2.getP1()).normalizeLocal();
				// New direction is the P1-to-P2 unit vector crossed with +Y: P1-to-P2 along
				// (1,0,0) gives (0,0,1); it is written into the vector from s2.getDirection().
				dir.crossLocal(Vector3f.UNIT_Y);
				VectorHelper.copy(dir, s2.getDirection());
			}
		} else {
			removeNextSegment = true;
		}

		ret = removeNextSegment;
		return ret;
	}

	/**
	 * Moves the vectors from getP1 and getP2 1.25 units toward each other. Example: P1 (0,0,0) and
	 * P2 (10,0,0) become (1.25,0,0) and (8.75,0,0), so each segment loses 2.5 units of width.
	 */
	private void shrinkSeg(Collection<TrackSegmentVO> segList) {

		Vector3f v = new Vector3f();
		
		for (TrackSegmentVO s : segList) {
			VectorHelper.copy(s.getP2(), v);
			v.subtractLocal(s.getP1()).normalizeLocal().multLocal(1.25f);
			s.getP2().subtractLocal(v);
			s.getP1().addLocal(v);
		}
	}

	/**
	 * Height check for optimization1: false when exactly one of the steps h1-h2 and h2-h3 is near
	 * level, or when both slope and their directions differ by 10 degrees or more; true otherwise.
	 * Example: (0,0,0), (10,0,0), (20,5,0) has a level first step and a second about 63 degrees
	 * from +Y, so it returns false and the middle segment stays.
	 */
	private boolean verificaInclinacao(Vector3f h1, Vector3f h2, Vector3f h3) {

		boolean ret = true;

		boolean tst1, tst2, tst3 = false;

		tst1 = testeInclinacao(h1, h2, verificaInclinacaoDir1Aux);
		tst2 = testeInclinacao(h2, h3, verificaInclinacaoDir2Aux);

		float ang = verificaInclinacaoDir1Aux.angleBetween(verificaInclinacaoDir2Aux) * FastMath.RAD_TO_DEG;

		if (ang < 10f && ang > -10f)
			tst3 = true;

		if (!tst1 && tst2 || tst1 && !tst2)
			ret = false;
		else if (!tst1 && !tst2 && !tst3)
			ret = false;

		return ret;
	}

	/**
	 * True when the h1-to-h2 direction is within 10 degrees of horizontal, strictly between 80 and
	 * 100 degrees from +Y; the unit direction is written into dirStore either way.
	 */
	private boolean testeInclinacao(Vector3f h1, Vector3f h2, Vector3f dirStore) {

		boolean ret = false;
		Vector3f dir = testeInclinacaoDirAux;
		
		VectorHelper.copy(h2, dir);
		dir.subtractLocal(h1);
		dir.normalizeLocal();
		VectorHelper.copy(dir, dirStore);
		
		float ang = dir.angleBetween(Vector3f.UNIT_Y) * FastMath.RAD_TO_DEG;
		if (ang > 80f && ang < 100f)
			ret = true;

		return ret;
	}
}
