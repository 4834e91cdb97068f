package com.belrevan.sw;

/**
 * The photo menu that the report and detail screens declare; nothing creates it.
 */
public class BottomMenu {
}
