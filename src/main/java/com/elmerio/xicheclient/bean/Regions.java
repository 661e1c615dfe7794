/*
 * One row of the xUtils Regions table, keyed by an _id that is supplied rather than generated.
 * Only the id has a getter.
 */
package com.elmerio.xicheclient.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 省市区
 */
@Table(name = "Regions")
public class Regions {
    @Column(name = "_id", isId = true, autoGen = false)
    private String _id;
    @Column(name = "name")
    private String name;
    @Column(name = "level")
    private int level;  // 1 省, 2 市, 3 区县

    public String get_id() {
        return _id;
    }
}
