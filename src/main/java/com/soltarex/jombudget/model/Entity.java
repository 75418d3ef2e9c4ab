/*
 * Serializable subclass of BaseEntity that declares no members of its own.
 */
package com.soltarex.jombudget.model;

import java.io.Serializable;

public class Entity extends BaseEntity implements Serializable {

}
