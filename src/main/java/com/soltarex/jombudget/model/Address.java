/*
 * Plain holder of street, city and zip strings with getters and setters; nothing is validated, and
 * each value stays null until its setter is called.
 */
package com.soltarex.jombudget.model;

public class Address {

    private String street;
    private String city;
    private String zip;

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
