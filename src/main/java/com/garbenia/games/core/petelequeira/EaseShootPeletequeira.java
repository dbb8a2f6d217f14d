/*
 * Plays a cinematic as a damped swing around a rest time, one frame per call. The first call after
 * a reset takes exp(-time) as a damping factor, scales the speed by it and derives a frequency.
 * Nothing else happens until the time passes INIT_POS. Then one step back by speed*tpf either
 * pauses the control (past LIMIT_POS, or play is off) or fixes the amplitude and rest point. Later
 * calls move along the decaying curve until it settles just above rest, when the state is cleared,
 * the speed restored and the listeners notified.
 */
package com.garbenia.games.core.petelequeira;

import com.garbenia.games.core.jmonkey.extents.cinematic.CinematicPlayControl;
import com.garbenia.games.core.util.Ease;
import com.jme3.animation.LoopMode;
import com.jme3.math.FastMath;

import java.util.List;

/**
 * Easing that plays the shoot cinematic back and forth as a damped oscillation.
 */
public class EaseShootPeletequeira  implements Ease<CinematicPlayControl> {
    
    private float oriSpeed;
    private Boolean start = false;
    private final Float SPEED=20f;
    private final Float VISCOSIDADE=0.1f;
    private final Float ELASTICIDADE=0.5f;
    private final Float INIT_POS=1.399999f;
    private final Float LIMIT_POS=1.8821466f;
    private Float frequencia=0f;
    private Float amplitude=0f;
    private Float t=0f;
    private Float inc=100f;
    private Float repouso=0f;
    private float fatorDeAmplitude=0f;
    
    @Override
    public void easeFunction(CinematicPlayControl ref, float tpf) {
        if (ref.getLoopMode() != LoopMode.Cycle) {
            ref.setLoopMode(LoopMode.Cycle);
        }        
        float time = ref.getTime();
        if (frequencia == 0) {
            fatorDeAmplitude = FastMath.exp(-time);
            oriSpeed = ref.getSpeed();
            ref.setSpeed(SPEED * fatorDeAmplitude);
            // Damped-oscillator frequency sqrt(k^2 - c^2/4); at time 0 the factor is 1, giving
            // sqrt(0.25 - 0.0025) ≈ 0.497.
            frequencia = FastMath.sqrt(FastMath.pow(ELASTICIDADE * fatorDeAmplitude, 2) - FastMath.pow(VISCOSIDADE, 2) * 1f / 4f);
        }
        if (time > INIT_POS) {
            if (!start) {
                time -= ref.getSpeed() * tpf;
                if(time>=LIMIT_POS || !ref.canPlay()){
                    ref.setTime(time);
                    ref.pause();
                    return;
                }
                amplitude=((ref.getInitialDuration()-time)/2f)*fatorDeAmplitude;
                repouso=amplitude+time;
                start = true;
                t=0f;
            }
            // cos(x - π/2) equals sin(x), so the swing starts at the rest point.
            time = repouso+amplitude * FastMath.exp(-VISCOSIDADE * t / 2f) * FastMath.cos((frequencia * t) - (FastMath.HALF_PI));            
            ref.setTime(time);
            float dif=time-repouso;
            if (dif <= 0.001f && dif>0) {
                start=false;
                amplitude = 0f;
                repouso = 0f;
                t = 0f;
                frequencia=0f;
                ref.setSpeed(oriSpeed);
                ref.pause();
                ref.setCanPlay(false);
                onFinishEaseFunction(ref, tpf);
            }else{
                t=t+(inc*tpf);
            }
        }                       
    }

    @Override
    public void onFinishEaseFunction(CinematicPlayControl ref, float tpf) {
        List<Ease> list = ref.getEaseListener();
        for (Ease e : list) {
            e.onFinishEaseFunction(ref, tpf);
        }
    }
}
