/*
 * Empty abstract base class with no members, which Budget extends.
 */
package com.soltarex.jombudget.model;

public abstract class AbstractRecord {
}
