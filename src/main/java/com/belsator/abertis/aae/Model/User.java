/*
 * Holds only a user id, readable through getId; no code in the class sets it.
 */
package com.belsator.abertis.aae.Model;

import java.io.Serializable;

public class User implements Serializable{
    Long id;

    public Long getId() {
        return id;
    }
}
