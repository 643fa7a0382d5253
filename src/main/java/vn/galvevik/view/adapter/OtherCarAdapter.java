package vn.galvevik.view.adapter;

/**
 * Type of the adapter fields of MLMapFragment and MapActivity, which are declared but never set
 * or used.
 */
public class OtherCarAdapter {
}
