/*
 * Lets one BudgetItem sit in a mixed list. getTransaction, getItem and getBudgetItem all read the
 * single transaction field, and setTransaction and setItem both write it; it is null until set.
 */
package com.soltarex.jombudget.model;

/**
 * List row holding one transaction.
 */
public class TransactionItem extends ListEntry {

    private BudgetItem transaction;

    public BudgetItem getTransaction() {
        return transaction;
    }

    public void setTransaction(BudgetItem transaction) {
        this.transaction = transaction;
    }

    public void setItem(BudgetItem transaction) {
        this.transaction = transaction;
    }

    public BudgetItem getItem() {
        return transaction;
    }

    public BudgetItem getBudgetItem() {
        return transaction;
    }
}
