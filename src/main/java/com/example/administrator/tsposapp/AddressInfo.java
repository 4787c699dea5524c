/*
 * Plain holder for one address. Every field starts as an empty string, and isEmpty returns true if
 * address, name, phone or city is empty.
 */
package com.example.administrator.tsposapp;

public class AddressInfo {
    public String address = "";
    public String createphone = "";
    public String no = "";
    public String username = "";
    public String isf = "";
    public String city = "";
    public String name = "";
    public String phone = "";

    public boolean isEmpty(){
        return address.isEmpty()||name.isEmpty()||phone.isEmpty()||city.isEmpty();
    }
}
