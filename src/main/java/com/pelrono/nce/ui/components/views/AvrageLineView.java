/*
 * Empty public class with no fields, constructors or methods.
 */
package com.pelrono.nce.ui.components.views;

public class AvrageLineView {

}
