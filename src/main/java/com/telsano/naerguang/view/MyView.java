/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.telsano.naerguang.view;

public class MyView {
}
