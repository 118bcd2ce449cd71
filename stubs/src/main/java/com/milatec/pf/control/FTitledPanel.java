package com.milatec.pf.control;

/**
 * Stand-in for the platform's titled panel: a panel whose title (setTitle) is drawn as its border.
 */
public class FTitledPanel extends FPanel {
}
