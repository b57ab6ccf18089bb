/*
 * Declares three public constant arrays of attribute resource ids; the class holds only these
 * values and has no behavior.
 */
package com.landeza.emotionmake;

public final class AttrIds {
    public static final int[] styleableFirst = {
            2130968673, 2130968712, 2130968754, 2130968827, 2130969076, 2130969525, 2130969634};
    public static final int[] styleableSecond = {
            16842976, 16843049, 16843685, 2130968826};
    public static final int[] styleableThird = {
            2130968690, 2130969539, 2130969541};
}
