/*
 * Keeps two scene markers over a terrain: navGuide, which moves to a requested position, and
 * camGuide, which follows it in X and Z while its height comes from upward ray casts against the
 * terrain. Callers queue a change with moveGuide, a relative offset that selects mode 1, or with
 * setNextGuidePos, an absolute target that selects mode 2; both enable the state. The next update
 * moves navGuide, sets camGuide's height from ground samples, copies X and Z onto camGuide, then
 * disables itself, so each request yields one step. Nothing moves until setTerrainNode has been
 * called.
 */
package com.garbenia.games.capsracing.handlers;

import com.garbenia.games.core.jmonkey.extents.node.Guide;
import com.garbenia.games.core.level.GameAppState;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.app.Application;
import com.jme3.app.SimpleApplication;
import com.jme3.app.state.AppStateManager;
import com.jme3.bullet.BulletAppState;
import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.input.event.TouchEvent;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Ray;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

public class NavGuideHandler extends GameAppState {

  private SimpleApplication app;
  private BulletAppState bulletAppState;
  private float elapsedCheckGuideHight;
  private Node terrainNode;
  /**
   * Chooses how checkGuideHeight treats the height: 0 for none, 1 after a relative moveGuide, 2
   * after setNextGuidePos. changeCamGuidePos resets it to 0.
   */
  private int reposCamGuideAlgorithm = 0;
  /**
   * Target position for navGuide. moveGuide adds to it, and after each update it is overwritten
   * with navGuide's actual position, so later offsets start from there.
   */
  private Vector3f nextGuidPos = new Vector3f();
  /**
   * Clearance kept between camGuide and the ground under navGuide in mode 1. A value of -1 marks
   * it unset, and getSensor3GroundPos1 returns zero while it is negative.
   */
  private float hDiff = -1;
  /**
   * Per-call buffers for the sensor ray casts, reused on every call instead of allocated each
   * frame.
   */
  private Ray getSensor1GroundPosRayAux = new Ray();
  private CollisionResults getSensor1GroundCrAux = new CollisionResults();
  private Vector3f getSensor1GroundPosAux = new Vector3f();
  private Ray checkCamHeightRayAux = new Ray();
  private CollisionResults checkCamHeightCrAux = new CollisionResults();
  private Vector3f checkCamHeightDirAux = new Vector3f();

  /**
   * Construtor principal
   */
  @SuppressWarnings("OverridableMethodCallInConstructor")
  public NavGuideHandler() {
    // camGuide is already built by its field initializer, which runs before this body even though
    // it is declared further down.
    this.camGuide.setName("camGuide");
    this.navGuide = new Guide();
    this.navGuide.setName("navGuide");
  }

  public void setTerrainNode(Node terrainNode) {
    this.terrainNode = terrainNode;
  }

  @Override
  public void initialize(AppStateManager stateManager, Application app) {
    super.initialize(stateManager, app);
    this.app = (SimpleApplication) app;
    this.bulletAppState = this.app.getStateManager().getState(BulletAppState.class);
    // This needs the root node, so it can only run after app is set.
    createNavGuide();
  }

  @Override
  public void cleanup() {
    super.cleanup();
    this.app = null;
    this.bulletAppState = null;
    this.camGuide = null;
    this.navGuide = null;
    this.terrainNode = null;
  }

  /**
   * Update the GameAppState.
   *
   * @param tpf - number of seconds since the last frame
   */
  @Override
  public void update(float tpf) {
    // Without a terrain there is nothing to cast rays against, so the state stays enabled and
    // waits.
    if (terrainNode != null) {
      // Order matters here. navGuide must move first because the sensors cast from its new
      // position. changeCamGuidePos must run last because it resets the mode to 0.
      changeNavGuidePos();
      checkGuideHeight(tpf);
      changeCamGuidePos();
      // Only one step runs per request; moveGuide and setNextGuidePos enable the state again.
      setEnabled(false);
    }
  }

  public void checkGuideHeight(float tpf) {
    elapsedCheckGuideHight += tpf;
    if (reposCamGuideAlgorithm > 0) {
      Vector3f camGuidePos = camGuide.getLocalTranslation();
      // cálculos da altura do ponto guia da câmera
      Vector3f p1 = getSensor1GroundPos2();
      Vector3f p2 = getSensor2GroundPos2();
      Vector3f p3 = getSensor3GroundPos1(p1, p2);
      float y = Math.max(p1.getY(), p2.getY());
      y = Math.max(y, p3.getY());
      // A non-finite height leaves camGuide where it is.
      if (Float.isInfinite(y) || Float.isNaN(y)) {
        return;
      }
      if (reposCamGuideAlgorithm == 1) {
        // While not positive, the clearance is measured as camGuide's height above the ground
        // under navGuide, clamped at 0. It is then kept, so camGuide rides at that distance above
        // the highest sample. Example: camGuide at 6 over ground at 2 gives hDiff 4, and a later y
        // of 3 puts camGuide at 7.
        if (hDiff <= 0) {
          hDiff = camGuidePos.getY() - p1.getY();
          if (hDiff < 0) {
            hDiff = 0;
          }
        }
        if (Math.abs(y) >= 0) {// conferir esta validação
          camGuidePos.setY(hDiff + y);
        }
      } else {
        // An absolute move drops the stored clearance and the previous height of
        // getSensor3GroundPos1, so both are rebuilt on the next relative move.
        hDiff = -1;
        pRefPrevMaxH = 0;
        if (reposCamGuideAlgorithm == 2) { // posição n mais de 4 metros acima do nível do terreno
          // When the terrain rises more than 4 above navGuide, camGuide climbs a twentieth of the
          // gap per update. For example, y 10 with camGuide at 2 moves it to 2.4.
          if (y - navGuide.getLocalTranslation().getY() > 4) {
            float diff = (y - camGuidePos.getY()) / 20;
            camGuidePos.setY(camGuidePos.getY() + diff);
          } else { // posição deve conter mesma altura do nível do terreno
            // Otherwise camGuide is set to navGuide's height; when the two already match, nothing
            // is added.
            float navH = navGuide.getLocalTranslation().getY();
            // se posição anterior for igual a posição nova - aguardar a câmera atualizar a
            // suas novas coordenadas
            float camH = camGuidePos.getY();
            if (camH == navH) {
              camH = 0;
            } else {
              camH = navH - camH;
            }
            camGuidePos.setY(camGuidePos.getY() + camH);
          }
        }
      }
      // The position vector was changed in place; setting it again lets the spatial refresh its
      // transform.
      camGuide.setLocalTranslation(camGuidePos);
    }
    elapsedCheckGuideHight = 0;
  }

  private void createNavGuide() {
    // camGuide keeps its X and Z and starts at height 1, and navGuide is then placed at the same
    // point.
    app.getRootNode().attachChild(this.camGuide);
    Vector3f camGuidePos = this.camGuide.getLocalTranslation();
    camGuidePos.setY(1f);
    this.camGuide.setLocalTranslation(camGuidePos);

    app.getRootNode().attachChild(this.navGuide);
    Vector3f guidePos = this.navGuide.getLocalTranslation();
    VectorHelper.copy(this.camGuide.getLocalTranslation(), guidePos);
    this.navGuide.setLocalTranslation(guidePos);
  }
  /**
   * Guide Cap of map
   */
  private Guide camGuide = new Guide();
  /**
   * Guide Cap of map - Tracking
   */
  private Guide navGuide;

  /**
   * Casts a ray straight up from height -1 under navGuide and takes the farthest hit, which is the
   * highest terrain crossing above that point. With no hit it returns the shared Vector3f.ZERO.
   */
  private Vector3f getSensor1GroundPos2() {
    Vector3f ret = Vector3f.ZERO;
    CollisionResults results = getSensor1GroundCrAux;
    results.clear();

    // get the starting point for the ray
    Vector3f startPoint = VectorHelper.copy(navGuide.getLocalTranslation(), getSensor1GroundPosAux);
    startPoint.setY(-1f);

    // user view direction
    Ray ray = getSensor1GroundPosRayAux;
    VectorHelper.resetRay(ray);
    ray.setOrigin(startPoint);
    ray.setDirection(Vector3f.UNIT_Y);

    // search collision
    terrainNode.collideWith(ray, results);

    if (results.size() > 0) {
      CollisionResult r = results.getFarthestCollision();
      ret = r.getContactPoint();
    }

    // return results
    return ret;
  }

  private Vector3f checkCamHeight() {
    Vector3f ret = Vector3f.ZERO;
    CollisionResults results = checkCamHeightCrAux;
    results.clear();

    // obtain "view" ray
    // get the starting point for the ray
    Vector3f dir = VectorHelper.copy(app.getCamera().getLocation(), checkCamHeightDirAux);
    dir.subtractLocal(camGuide.getLocalTranslation());
    float limit = dir.length();
    dir.normalizeLocal();
    Vector3f startPoint = navGuide.getLocalTranslation();

    // user view direction
    Ray ray = checkCamHeightRayAux;
    VectorHelper.resetRay(ray);
    ray.setOrigin(startPoint);
    ray.setLimit(limit);
    ray.setDirection(dir);

    // search collision
    terrainNode.collideWith(ray, results);

    // return result
    if (results.size() > 0) {
      CollisionResult cr = results.getFarthestCollision();
      Vector3f cp = cr.getContactPoint();
      if (cp != null) {
        dir = VectorHelper.copy(cp, dir);
        dir.subtractLocal(startPoint);
        if (dir.length() <= limit) {
          ret = cp;
        }
      }
    }
    return ret;
  }
  private Vector3f getSensor2GroundPosCamLocAux = new Vector3f();
  private Ray getSensor2GroundPosRayAux = new Ray();
  private CollisionResults getSensor2GroundCrAux = new CollisionResults();
  private Vector3f getSensor2GroundPosAux = new Vector3f();

  /**
   * Samples the ground a little past the camera, on the side away from navGuide. The horizontal
   * offset from navGuide to the camera is scaled to a fiftieth of its length and added to the
   * camera position. Example: navGuide at (0,0,0) and the camera at (50,10,0) give (51,10,0); the
   * ray then starts at height -1 and goes up.
   */
  private Vector3f getSensor2GroundPos2() {
    Vector3f ret = Vector3f.ZERO;
    CollisionResults results = getSensor2GroundCrAux;
    results.clear();

    // get the starting point for the ray
    Vector3f startPoint = VectorHelper.copy(navGuide.getLocalTranslation(), getSensor2GroundPosAux);
    Vector3f camLoc = app.getCamera().getLocation();

    // user view direction
    VectorHelper.copy(camLoc, getSensor2GroundPosCamLocAux);
    Vector3f dir =
        getSensor2GroundPosCamLocAux.subtractLocal(startPoint);
    dir.setY(0f);// projeta no eixo horizontal
    float dist = dir.length();
    dir = dir.normalizeLocal().multLocal(dist / 50);
    dir.addLocal(camLoc);
    startPoint = dir.setY(-1f);
    // user view direction

    Ray ray = getSensor2GroundPosRayAux;
    VectorHelper.resetRay(ray);
    ray.setOrigin(startPoint);
    ray.setDirection(Vector3f.UNIT_Y);

    // search collision
    terrainNode.collideWith(ray, results);

    if (results.size() > 0) {
      CollisionResult r = results.getFarthestCollision();
      ret = r.getContactPoint();
    } else {
      // recalcula o contato com o solo
      getSensor2GroundPosCamLocAux = VectorHelper.copy(camLoc, getSensor2GroundPosCamLocAux);
      getSensor2GroundPosCamLocAux.setY(-1f);
      startPoint = getSensor2GroundPosCamLocAux;
      results.clear();

      // user view direction
      VectorHelper.resetRay(ray);
      ray.setOrigin(startPoint);
      ray.setDirection(Vector3f.UNIT_Y);

      // search collision
      terrainNode.collideWith(ray, results);
      if (results.size() > 0) {
        CollisionResult r = results.getFarthestCollision();
        ret = r.getContactPoint();
      }
    }

    // return results
    return ret;
  }

  /**
   * Method for obtain contact point of another terrain.
   *
   * @param terrainNode - another terrain of the same map.
   * @return point of contact of the terrain.
   */
  public static Vector3f getGroundPos(Node terrainNode, Vector3f loc) {
    Vector3f ret = Vector3f.ZERO;
    CollisionResults results = new CollisionResults();

    Vector3f startPoint = loc;
    // loc is used directly as the ray origin, so the caller's vector ends with Y set to -1000. The
    // farthest hit along the upward ray is the highest contact point, and a miss returns
    // Vector3f.ZERO.
    startPoint.setY(-1000f);

    // user view direction
    Ray ray = new Ray(startPoint, Vector3f.UNIT_Y);

    // search collision
    terrainNode.collideWith(ray, results);

    if (results.size() > 0) {
      CollisionResult r = results.getFarthestCollision();
      ret = r.getContactPoint();
    }

    // return results
    return ret;
  }

  public Guide getCamGuide() {
    return camGuide;
  }

  public void moveGuide(TouchEvent event, Float tpf) {
    event.setScaleFactor(1f);
    // vx is the camera's right vector and vy is vx turned a quarter turn about Y. With the default
    // camera facing -Z, right (1,0,0) becomes (0,0,-1), the view direction.
    Vector3f vx = app.getCamera().getLeft().negate();
    Quaternion q90 = new Quaternion().fromAngleAxis(FastMath.HALF_PI, Vector3f.UNIT_Y);
    Vector3f vy = q90.mult(vx);
    // The drag deltas, scaled by tpf, move along these two axes. The result is flattened to the
    // ground plane and capped at length 2; for example, deltaX 300 at tpf 0.016 gives 4.8, which
    // is cut to 2.
    Vector3f v = vx.mult(event.getDeltaX() * tpf).add(vy.mult(event.getDeltaY() * tpf));
    v.setY(0f);
    float deslocamento = v.length();
    if (deslocamento > 2) {
      v = v.normalizeLocal().multLocal(2);
    }
    moveGuide(v.getX(), v.getY(), v.getZ());
  }

  public void moveGuide(float x, float y, float z) {
    // Offsets add up until the next update, which rebases nextGuidPos on navGuide's real position.
    nextGuidPos.setX(nextGuidPos.getX() + x);
    nextGuidPos.setY(nextGuidPos.getY() + y);
    nextGuidPos.setZ(nextGuidPos.getZ() + z);
    reposCamGuideAlgorithm = 1;
    setEnabled(true);
  }

  public void moveGuide(Vector3f diffPos) {
    moveGuide(diffPos.getX(), diffPos.getY(), diffPos.getZ());
  }

  public void setNextGuidePos(Vector3f pos) {
    VectorHelper.copy(pos, nextGuidPos);
    reposCamGuideAlgorithm = 2;
    setEnabled(true);
  }

  public Vector3f getNavGuidePos() {
    return navGuide.getLocalTranslation();
  }

  public Vector3f getCamGuidePos() {
    return camGuide.getLocalTranslation();
  }
  private Ray getSensor3GroundPosRayAux = new Ray();
  private CollisionResults getSensor3GroundPosCrAux = new CollisionResults();

  /**
   * Casts from startPoint along dir and returns the closest hit, or null when there is none or
   * when it lies beyond limit; a limit of 0 or below means no limit. When limit is positive, dir
   * is overwritten as scratch space, so a caller that reuses it must pass a clone.
   */
  private Vector3f getContactPoint(Vector3f startPoint, Vector3f dir, float limit) {
    Vector3f ret = null;
    CollisionResults results = getSensor3GroundPosCrAux;
    results.clear();

    // obtain "view" ray
    // get the starting point for the ray
    // user view direction
    Ray ray = getSensor3GroundPosRayAux;
    VectorHelper.resetRay(ray);
    ray.setOrigin(startPoint);
    ray.setDirection(dir);
    if (limit > 0) {
      ray.setLimit(limit);
    }

    // search collision
    terrainNode.collideWith(ray, results);

    // return result
    if (results.size() > 0) {
      CollisionResult cr = results.getClosestCollision();
      if (cr != null) {
        Vector3f cp = cr.getContactPoint();
        if (cp != null) {
          if (limit > 0) {
            dir = VectorHelper.copy(cp, dir);
            dir.subtractLocal(startPoint);
            if (dir.length() <= limit) {
              ret = cp;
            }
          } else {
            ret = cp;
          }
        }
      }
    }
    return ret;
  }
  private Vector3f getSensor3GroundPosP1 = new Vector3f();
  private Vector3f getSensor3GroundPosDir = new Vector3f();

  /**
   * Last height produced by getSensor3GroundPos1; 0 means there is none yet.
   */
  private float pRefPrevMaxH = 0;

  /**
   * Smooths the height between p1Ref and p2Ref. Two horizontal rays go from above p1Ref toward
   * p2Ref, one at the ground-relative guide height and one half a unit lower, to test whether
   * terrain between the points reaches that level. The result is the guide height, a climb of 0.5,
   * or a drop of at most 0.5 from the previous value. It returns the shared ZERO while hDiff is
   * negative, and also on the first call, which only stores a reference height.
   */
  private Vector3f getSensor3GroundPos1(Vector3f p1Ref, Vector3f p2Ref) {
    Vector3f ret = Vector3f.ZERO;
    if (!(hDiff < 0)) {
      float maxH = Math.max(p1Ref.getY(), p2Ref.getY());
      if (pRefPrevMaxH <= 0) {
        pRefPrevMaxH = maxH;
      } else {
        float hInc = .5f;
        Vector3f p1 = VectorHelper.copy(p1Ref, getSensor3GroundPosP1);
        Vector3f dir = VectorHelper.copy(p2Ref, getSensor3GroundPosDir);
        // This is camGuide's height minus the clearance, the ground level being tracked. The rays
        // are skipped unless it exceeds 0.5.
        float guideH = camGuide.getLocalTranslation().getY() - hDiff;
        if (guideH - hInc > 0) {
          p1.setY(guideH);
          dir.setY(p1.getY());
          dir.subtractLocal(p1);
          float dist = dir.length();
          dir.normalizeLocal();
          // A clone is passed because the next call reuses dir, and getContactPoint overwrites its
          // direction argument.
          Vector3f cp1 = getContactPoint(p1, dir.clone(), dist);
          p1.setY(p1.getY() - hInc);
          Vector3f cp2 = getContactPoint(p1, dir, dist);
          // Only the lower ray hits, so the terrain tops out between the two levels and the guide
          // height is kept.
          if (cp1 == null && cp2 != null) {
            maxH = p1.getY() + hInc;
          } else if (cp1 != null && cp2 != null) {
            if (pRefPrevMaxH < maxH) {
              pRefPrevMaxH = maxH + hInc;
            } else {
              maxH = pRefPrevMaxH + hInc;
            }
          } else if (cp1 == null && cp2 == null) {
            if (pRefPrevMaxH - hInc < maxH) {
              pRefPrevMaxH = maxH;
            } else {
              maxH = pRefPrevMaxH - hInc;
            }
          }
        }
        // The returned vector is the reused buffer and stays valid only until the next call.
        ret = p1.setY(maxH);
        pRefPrevMaxH = maxH;
      }
    }
    return ret;
  }

  private void changeNavGuidePos() {
    // Whatever position navGuide ends at becomes the new nextGuidPos.
    navGuide.moveToPos(nextGuidPos);
    Vector3f guidePos = this.navGuide.getLocalTranslation();
    VectorHelper.copy(guidePos, nextGuidPos);
  }

  private void changeCamGuidePos() {
    Vector3f guidePos = camGuide.getLocalTranslation();
    // Mode 0 copies the whole target. In the other modes the height stays as checkGuideHeight set
    // it, only X and Z follow, and the mode is then cleared.
    if (reposCamGuideAlgorithm == 0) {
      VectorHelper.copy(nextGuidPos, guidePos);
    } else {
      guidePos.setX(nextGuidPos.getX());
      guidePos.setZ(nextGuidPos.getZ());
      reposCamGuideAlgorithm = 0;
    }
    camGuide.setLocalTranslation(guidePos);
  }
}
