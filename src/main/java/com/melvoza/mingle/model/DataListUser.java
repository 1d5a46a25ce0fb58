/*
 * Wraps a list of UsersData in one Serializable object, so the whole list can travel as a single
 * value.
 */
package com.melvoza.mingle.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DataListUser implements Serializable {

    /**
     * Holds the caller's list itself, so changes made through getDataList show in every holder of
     * that list.
     */
    private ArrayList<UsersData> dataList;

    public DataListUser(ArrayList<UsersData> dataList) {
        this.dataList = dataList;
    }

    public ArrayList<UsersData> getDataList() {
        return dataList;
    }
}
