package com.dravaren.basesdk.recognize.alg;

/**
 * 算法上下文: the algContext the server sends back with a book result.
 */
public class AlgContext {
    private int state;

    public int getState() {
        return state;
    }
}
