/*
 * Holds a goods category's _id and name in private fields, with no methods.
 */
package com.elmerio.xicheclient.bean;

/**
 * 商品分类
 */
public class Categorie {
    private String _id;
    private String name;
}
