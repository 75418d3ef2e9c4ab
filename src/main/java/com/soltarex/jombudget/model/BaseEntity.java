package com.soltarex.jombudget.model;

/**
 * Base of the list rows that carry no data of their own, such as the trailing spacer row (Entity).
 */
public class BaseEntity extends ListEntry {
}
