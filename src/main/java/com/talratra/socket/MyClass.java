/*
 * Declares an empty public class with no fields or methods.
 */
package com.talratra.socket;

public class MyClass {
}
