/*
 * Seven positions, covering four sides, front, back and center.
 */
package com.evlalio.layout;

public enum Placement {
     TOP
    ,LEFT
    ,BOTTOM
    ,RIGHT
    ,FRONT
    ,BACK
    ,CENTER
};
