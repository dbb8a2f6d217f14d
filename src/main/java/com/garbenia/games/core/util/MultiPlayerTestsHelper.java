/*
 * Singleton created on the first getInstance call that opens "msg.dat" in the working directory
 * twice: a PrintWriter that appends to it and a BufferedReader that reads it from the start.
 * dispose() flushes the writer and then closes both streams, but the same instance is still
 * returned by later getInstance calls.
 */
package com.garbenia.games.core.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Classe para auxiliar nos testes do Multiplayer.
 * 
 */
public class MultiPlayerTestsHelper {
    
    private static MultiPlayerTestsHelper instance;
    
    private PrintWriter tx;
    private BufferedReader rx;
    
    private MultiPlayerTestsHelper(){
        try {
            // The file is opened in append mode so earlier content is kept. Opening the writer
            // first creates the file if it is missing, so the reader can then open it.
            tx = new PrintWriter(new FileOutputStream("msg.dat",true));
            rx = new BufferedReader(new FileReader(new File("msg.dat")));
        } catch (FileNotFoundException ex) {
            Logger.getLogger(MultiPlayerTestsHelper.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public static MultiPlayerTestsHelper getInstance(){
        if(instance==null)
            instance = new MultiPlayerTestsHelper();
        return instance;
    }
    
    public void dispose(){
        try {
            tx.flush();
            tx.close();
            rx.close();
        } catch (IOException ex) {
            Logger.getLogger(MultiPlayerTestsHelper.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
}
