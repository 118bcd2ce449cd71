package com.milatec.pf.framework.systemmanager;

/**
 * Stand-in for the platform's module contract: the desktop builds a module's screen by calling
 * initize() once it has handed the module its menu entry.
 */
public interface IModule {

	void initize();
}
