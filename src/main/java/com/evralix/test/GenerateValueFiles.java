/*
 * Declares an empty public class with no fields or methods.
 */
package com.evralix.test;

public class GenerateValueFiles {

}
