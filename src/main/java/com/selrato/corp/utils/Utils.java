/*
 * Declares an empty class with no members.
 */
package com.selrato.corp.utils;

public class Utils {

}
