/*
 * Serializable TypedRecord with no fields whose type code is 3.
 */
package com.soltarex.jombudget.model;

import java.io.Serializable;

public class Adjustment extends TypedRecord implements Serializable {

    @Override
    public int getTypeCode() {
        return 3;
    }
}
