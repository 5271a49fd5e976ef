/*
 * Style id goes unchanged to the base dialog builder; the builder holds no state of its own.
 */
package com.branotro.main;

import com.rey.material.app.Dialog;

/**
 * Builder of the free-text search dialog; its buttons get their listeners after build.
 */
class Search$14 extends Dialog.Builder {

    public Search$14(int styleId) {
        super(styleId);
    }
}
