/*
 * TypedBase subclass with no fields whose getTypeCode returns 0.
 */
package com.soltarex.jombudget.model;

public class Placeholder extends TypedBase {

    @Override
    public int getTypeCode() {
        return 0;
    }
}
