/*
 * Carries the eight image URLs of the float button, one for each side (left or right), state
 * (expand or stop) and red-point variant. DownloadImage reads all eight getters and fetches each
 * non-empty URL.
 */
package com.seldalor.base_api.float_window;

/**
 * URLs of the float button's images: full ("expand") and half-hidden ("stop") on each side, plain
 * and with the red point.
 */
public class FloatImageBean {
    /**
     * Set only in the constructor; any of them may be null or empty, which DownloadImage skips.
     */
    private String left_expand;
    private String left_stop;
    private String right_expand;
    private String right_stop;
    private String left_expand_red_point;
    private String left_stop_red_point;
    private String right_expand_red_point;
    private String right_stop_red_point;

    /**
     * Order is left before right, expand before stop, and the four plain URLs before the four
     * red-point ones; swapping two of these same-typed arguments still compiles but stores the
     * URLs under the wrong getters.
     */
    public FloatImageBean(String leftExpand, String leftStop, String rightExpand, String rightStop,
                          String leftExpandRedPoint, String leftStopRedPoint, String rightExpandRedPoint, String rightStopRedPoint) {
        this.left_expand = leftExpand;
        this.left_stop = leftStop;
        this.right_expand = rightExpand;
        this.right_stop = rightStop;
        this.left_expand_red_point = leftExpandRedPoint;
        this.left_stop_red_point = leftStopRedPoint;
        this.right_expand_red_point = rightExpandRedPoint;
        this.right_stop_red_point = rightStopRedPoint;
    }

    public String getLeft_expand() {
        return left_expand;
    }

    public String getLeft_stop() {
        return left_stop;
    }

    public String getRight_expand() {
        return right_expand;
    }

    public String getRight_stop() {
        return right_stop;
    }

    public String getLeft_expand_red_point() {
        return left_expand_red_point;
    }

    public String getLeft_stop_red_point() {
        return left_stop_red_point;
    }

    public String getRight_expand_red_point() {
        return right_expand_red_point;
    }

    public String getRight_stop_red_point() {
        return right_stop_red_point;
    }
}
