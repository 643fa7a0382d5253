package vn.galvevik.common.json;

/**
 * Element type of MapActivity.arrItem, a list that is declared but never filled or read.
 */
public class OtherCarObj {
}
