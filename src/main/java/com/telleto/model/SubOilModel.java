/*
 * Subtype of AddOliModel that adds no state or behavior, only its own fixed serialVersionUID.
 */
package com.telleto.model;

public class SubOilModel extends AddOliModel {
    private static final long serialVersionUID = 1L;

}
