package com.soltarex.jombudget.model;

/**
 * Base type of the rows in the app's mixed RecyclerView lists; adapters tell the rows apart with instanceof.
 */
public abstract class ListEntry {
}
