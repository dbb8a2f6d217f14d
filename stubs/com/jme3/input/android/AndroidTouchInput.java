/*
 * Stand-in for jME's Android touch input (jme3-android is not served here): the game view's touches
 * become jME TouchEvents (DOWN, MOVE, UP per pointer, y counted from the bottom as jME does) and its
 * Back key a KEY_DOWN/KEY_UP TouchEvent; they are handed to the app on its own thread in update().
 */
package com.jme3.input.android;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.jme3.input.RawInputListener;
import com.jme3.input.TouchInput;
import com.jme3.input.event.TouchEvent;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Queues touches (DOWN or UP for the acting pointer, MOVE for every pointer, y flipped by view
 * height) and Back key presses from Android's UI thread; update() drains the queue to the listener
 * on the app thread, discarding events while no listener is set.
 */
public class AndroidTouchInput implements TouchInput, View.OnTouchListener, View.OnKeyListener {

    private final ConcurrentLinkedQueue<TouchEvent> events = new ConcurrentLinkedQueue<TouchEvent>();
    private RawInputListener listener;
    private boolean initialized = false;
    private boolean simulateMouse = false;
    private boolean simulateKeyboard = false;
    private volatile int height;

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        height = v.getHeight();
        int action = event.getActionMasked();
        TouchEvent.Type type;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                type = TouchEvent.Type.DOWN;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                type = TouchEvent.Type.UP;
                break;
            case MotionEvent.ACTION_MOVE:
                type = TouchEvent.Type.MOVE;
                break;
            default:
                return false;
        }
        if (type == TouchEvent.Type.MOVE) {
            for (int i = 0; i < event.getPointerCount(); i++) {
                add(type, event, i);
            }
        } else {
            add(type, event, event.getActionIndex());
        }
        return true;
    }

    private void add(TouchEvent.Type type, MotionEvent event, int index) {
        TouchEvent evt = new TouchEvent(type, event.getX(index), height - event.getY(index), 0, 0);
        evt.setPointerId(event.getPointerId(index));
        evt.setPressure(event.getPressure(index));
        evt.setTime(event.getEventTime() * 1000000L);
        events.add(evt);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        TouchEvent evt = new TouchEvent();
        evt.set(event.getAction() == KeyEvent.ACTION_DOWN ? TouchEvent.Type.KEY_DOWN : TouchEvent.Type.KEY_UP);
        evt.setKeyCode(keyCode);
        evt.setTime(event.getEventTime() * 1000000L);
        events.add(evt);
        return true;
    }

    @Override
    public void initialize() {
        initialized = true;
    }

    @Override
    public void update() {
        TouchEvent evt;
        while ((evt = events.poll()) != null) {
            if (listener != null) {
                listener.onTouchEvent(evt);
            }
        }
    }

    @Override
    public void destroy() {
        initialized = false;
        events.clear();
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setInputListener(RawInputListener listener) {
        this.listener = listener;
    }

    @Override
    public long getInputTimeNanos() {
        return System.nanoTime();
    }

    @Override
    public void setSimulateMouse(boolean simulate) {
        // The mouse and keyboard flags are only stored; no simulated mouse or key events are ever
        // produced from touches.
        simulateMouse = simulate;
    }

    @Override
    public boolean isSimulateMouse() {
        return simulateMouse;
    }

    @Override
    public void setSimulateKeyboard(boolean simulate) {
        simulateKeyboard = simulate;
    }

    @Override
    public boolean isSimulateKeyboard() {
        return simulateKeyboard;
    }

    @Override
    public void setOmitHistoricEvents(boolean dontSendHistory) {
    }
}
