/*
 * Comparator that orders BeanItemChoice objects by label with case-sensitive String.compareTo; any
 * argument of another type fails the cast with ClassCastException.
 */
package com.branotro.handler;

import com.branotro.models.BeanItemChoice;

import java.util.Comparator;

class SingleChoiceListforRegisterDialog$4 implements Comparator {
    @Override
    public int compare(Object o, Object t1) {
        BeanItemChoice p1 = (BeanItemChoice) o;
        BeanItemChoice p2 = (BeanItemChoice) t1;
        return p1.label.compareTo(p2.label);
    }
}
