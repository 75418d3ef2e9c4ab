package com.soltarex.jombudget.info;

/**
 * <h1>ExtendedInfo</h1>
 * The ExtendedInfo Class provides a Model for storing some more
 * set of Information like BasicInfo.<br>
 * It is the extension of {@link BasicInfo}  class for storing some more
 * set of Information.
 *
 */

public class ExtendedInfo extends BasicInfo {
    /**
     * Eight free-form text slots on top of the inherited label and value. None is validated, and
     * each stays null until its setter runs. The slots carry no meaning of their own, so keep the
     * numbering stable when adding more.
     */
    private String text1;
    private String text2;
    private String text3;
    private String text4;
    private String text5;
    private String text6;
    private String text7;
    private String text8;


    public String getNoLabel() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public String getAmountLabel() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public String getAccountLabel() {
        return text3;
    }

    public void setText3(String text3) {
        this.text3 = text3;
    }

    public String getCategoryLabel() {
        return text4;
    }

    public void setText4(String text4) {
        this.text4 = text4;
    }

    public String getTypeLabel() {
        return text5;
    }

    public void setText5(String text5) {
        this.text5 = text5;
    }

    public String getNotesLabel() {
        return text6;
    }

    public void setText6(String text6) {
        this.text6 = text6;
    }

    public String getCreatedOnLabel() {
        return text7;
    }

    public void setText7(String text7) {
        this.text7 = text7;
    }

    public String getModifiedOnLabel() {
        return text8;
    }

    public void setText8(String text8) {
        this.text8 = text8;
    }

    // The report column labels, in column order, under the names the callers use.
    public void setNoLabel(String label) {
        this.text1 = label;
    }

    public void setAmountLabel(String label) {
        this.text2 = label;
    }

    public void setAccountLabel(String label) {
        this.text3 = label;
    }

    public void setCategoryLabel(String label) {
        this.text4 = label;
    }

    public void setTypeLabel(String label) {
        this.text5 = label;
    }

    public void setNotesLabel(String label) {
        this.text6 = label;
    }

    public void setCreatedOnLabel(String label) {
        this.text7 = label;
    }

    public void setModifiedOnLabel(String label) {
        this.text8 = label;
    }
}
