package com.mi.dlabs.vr.sdk;

/**
 * The black overlay for a process whose name ends in gmenu.
 */
public class GMenuBlackActivity extends BlackActivity {
}
