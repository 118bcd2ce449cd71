package com.milatec.pf.gl.configure;

/**
 * Stand-in for the platform's GL engine configuration service; the project only declares a field
 * of this type.
 */
public class EngineConfigurationService {
}
