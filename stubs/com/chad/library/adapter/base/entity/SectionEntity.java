// Stand-in for BaseRecyclerViewAdapterHelper 2.x's SectionEntity (not served): the members the app uses.
package com.chad.library.adapter.base.entity;

/**
 * A list row that is either a section header or an item t.
 */
public abstract class SectionEntity<T> {
    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public SectionEntity(T t) {
        this.t = t;
    }
}
