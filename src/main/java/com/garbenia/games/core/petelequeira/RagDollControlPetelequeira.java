/*
 * Bullet kinematic ragdoll control whose only addition is public access to the inherited base
 * rigid body and skeleton fields.
 */
package com.garbenia.games.core.petelequeira;

import com.jme3.animation.Skeleton;
import com.jme3.bullet.control.KinematicRagdollControl;
import com.jme3.bullet.objects.PhysicsRigidBody;

public class RagDollControlPetelequeira  extends KinematicRagdollControl{
    
    public PhysicsRigidBody getBaseRigidBody(){
        return baseRigidBody;
    }
    
    public Skeleton getSkeleton(){
        return skeleton;
    }
    
}
