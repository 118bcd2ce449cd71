/*
 * Provides a program entry point whose main method ignores its arguments and returns immediately.
 */
package com.milatec.untax.test;

public class Test {
    public static void main(String[] args) {
    }
}
