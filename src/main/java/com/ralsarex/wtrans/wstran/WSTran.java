/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralsarex.wtrans.wstran;

public class WSTran {
}
