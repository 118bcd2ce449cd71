package com.milatec.pf.util;

/**
 * Stand-in for the platform's general data transfer object: a DTO that holds whatever values it
 * is given (copy) and gives them back (toXMLData).
 */
public class FBaseDTO extends DTO {
}
