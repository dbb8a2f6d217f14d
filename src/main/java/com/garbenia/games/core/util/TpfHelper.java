/*
 * Static running mean of frame time (tpf) that is used to replace unusable frame times. testeTpf
 * feeds samples, getAverageTpf averages them, and validateTpf swaps a zero value or one above 0.15
 * for that average. The fallback for an empty or unusable average is 0.02.
 */
package com.garbenia.games.core.util;

/**
 * Helper para reconhecimento do tpf. 
 * utilizacao indicada: tpf recebido apenas o updateLogicalState()
 * 
 * Necessario executar a funcao testeTpf no heart beat.
 * 
 */
public class TpfHelper {
    
    private static long averageCount = 0;
    private static float averageTpf = 0;
    private static float MAX_TPF = 0.15f;
    private static float GENERIC_TPF = 0.02f;
    
    public static void testeTpf(float tpf){
        // Despite its name, this field accumulates the sum of samples. getAverageTpf divides it by
        // the count.
        averageTpf += tpf;
        averageCount++;        
    }
    
    public static float getAverageTpf(){
        float ret = GENERIC_TPF;
        if(averageCount!=0)
            ret = averageTpf/averageCount;
        
        // Example: a sum of 0.5 over 25 samples gives 0.02. An average above 0.15, or a zero
        // average, falls back to 0.02.
        if(ret  > MAX_TPF || ret == 0){
            ret = GENERIC_TPF;
        }
        
        return ret;
    }
    
    public static void reset(){
        averageTpf = 0;
        averageCount = 0;
    }
    
    public static long getCount(){
        return averageCount;
    }
    
    /**
     * Example: a 0.4 s hitch returns the running average instead. Negative values pass through
     * unchanged.
     */
    public static float validateTpf(float tpf){
        float ret = tpf;
        if(ret  > MAX_TPF || ret == 0){
            ret = getAverageTpf();
        }
        return ret;
    }
    
}
