package com.cydevan.abclassickakaotalk;

/**
 * Empty holder. The permission constant lives in Manifest$permission.
 */
public final class Manifest {
}
