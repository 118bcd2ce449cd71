package com.milatec.pf.dictionary.interfaces;

/**
 * Stand-in for the platform's account-system (COA) service; the project only holds and hands on
 * a reference to it and calls none of its members.
 */
public interface ICoa {
}
