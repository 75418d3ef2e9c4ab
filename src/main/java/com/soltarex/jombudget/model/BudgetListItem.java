/*
 * Wraps one Product as a list row. budget stays null until setBudget is called.
 */
package com.soltarex.jombudget.model;

/**
 * List row holding one budget.
 */
public class BudgetListItem extends ListEntry {

    private Product budget;

    public Product getBudget() {
        return budget;
    }

    public void setBudget(Product budget) {
        this.budget = budget;
    }
}
